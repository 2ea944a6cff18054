package com.projects.pelayo.speedcubetimer;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Formatea los valores del eje Y de la gráfica (milisegundos) como tiempos de cronómetro,
 * igual que DataValueFormatter hace con los valores del dataset.
 */
public class ChartValueFormatter implements ValueFormatter {

    /**
     * Delegates to DataValueFormatter, so axis labels and dataset values always share one time
     * format.
     */
    private final DataValueFormatter dataValueFormatter = new DataValueFormatter();

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return dataValueFormatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
    }
}
