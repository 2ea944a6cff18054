/*
 * Shows a running stopwatch in a TextView. start() posts a tick that repaints the time elapsed
 * since the base every 10 ms, and stop() cancels it and paints the final value once. The base must
 * be set before start(), because elapsed time is measured against SystemClock.elapsedRealtime().
 */
package com.projects.pelayo.speedcubetimer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Cronómetro que muestra el tiempo transcurrido desde setBase() como "mm:ss:SSS" mientras corre
 * y que, al pararlo, deja en pantalla el tiempo exacto transcurrido.
 */
public class Cronometro extends TextView {

    private long base;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                showElapsedTime();
                postDelayed(this, 10);
            }
        }
    };

    public Cronometro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
    }

    public void start() {
        running = true;
        // Dropping any pending tick first keeps a second start() from running two repaint loops at
        // once.
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        if (running) {
            running = false;
            removeCallbacks(tick);
            showElapsedTime();
        }
    }

    private void showElapsedTime() {
        long milis = SystemClock.elapsedRealtime() - base;
        // Below one hour (3600000 ms) the hour field is left out, so 12345 ms shows as
        // "00:12:345". UTC keeps any zone offset out of the formatted duration.
        SimpleDateFormat sdf = new SimpleDateFormat(milis < 3600000 ? "mm:ss:SSS" : "HH:mm:ss:SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        setText(sdf.format(new Date(milis)));
    }
}
