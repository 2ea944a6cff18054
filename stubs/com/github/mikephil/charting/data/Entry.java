// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members
// that ChartFragment and the formatters call. It keeps what it is given and draws no chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
