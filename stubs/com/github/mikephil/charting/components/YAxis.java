// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members
// that ChartFragment and the formatters call. It keeps what it is given and draws no chart.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends ComponentBase {

    private ValueFormatter valueFormatter;

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
