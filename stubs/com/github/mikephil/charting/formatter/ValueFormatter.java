// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members
// that ChartFragment and the formatters call. It keeps what it is given and draws no chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
