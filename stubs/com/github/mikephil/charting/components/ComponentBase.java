// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members
// that ChartFragment and the formatters call. It keeps what it is given and draws no chart.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
