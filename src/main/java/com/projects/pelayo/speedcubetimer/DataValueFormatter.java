package com.projects.pelayo.speedcubetimer;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clase que se encarga de formatear los valores de entrada y salida del dataset
 * en los charts para que muestren el valor dado a través de la función formatTime()
 *
 */
public class DataValueFormatter implements ValueFormatter {

    /**
     * Formats a duration in milliseconds. UTC keeps the local zone offset out, so the value prints
     * as elapsed time from the epoch. For example, 83456 gives "01:23:456".
     */
    private String formatTime(int milliseconds){
        String formattedTimer;

        // 3600000 ms is one hour. Below it the hour field is left out; from one hour on it is
        // shown as HH.
        if(milliseconds < 3600000) {
            SimpleDateFormat timerFormat = new SimpleDateFormat("mm:ss:SSS");
            timerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedTimer = timerFormat.format(new Date(milliseconds));
        } else {
            DateFormat timerFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            timerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedTimer = timerFormat.format(new Date(milliseconds));
        }

        return formattedTimer;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The chart supplies a float; the cast drops any fraction of a millisecond.
        return formatTime((int)value);
    }

}
