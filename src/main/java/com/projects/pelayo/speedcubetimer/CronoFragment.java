/*
 * Runs a two-button speedcubing timer inside a Fragment and records each solve through DbAdapter.
 * onCreateView reads the "id" argument: a numeric id selects a cube whose times are stored, while
 * any other value switches to free mode, where nothing is written. It then loads theme, sound and
 * hold-delay preferences, starts a scrolling text animation in the Cronometro view, and calls
 * resetChrono to wire every listener and clear the per-solve flags. A solve starts when both big
 * buttons are held long enough for scheduleSemaforo to light red and then green, and one button is
 * released. Pressing both again stops the clock, and saveTime stores the displayed text, after
 * which the +2 and DNF buttons edit that stored row. An optional inspection countdown, with a
 * two-second grace period, can add +2 or end in a DNF.
 */
package com.projects.pelayo.speedcubetimer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.projects.pelayo.speedcubetimer.models.Cube;
import com.projects.pelayo.speedcubetimer.models.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class CronoFragment extends Fragment {

    private long cubeId;
    /**
     * Milliseconds both buttons must be held before the green light, parsed in onCreateView from
     * the "tiempo_semaforo" preference in seconds; the red light is checked at half this delay.
     */
    private int semaforoTime;
    /**
     * Holds seconds after resetChrono, but startInspection overwrites it in place with
     * milliseconds plus a 2000 ms grace, so resetChrono must re-read the preference before every
     * solve.
     */
    private int inspectionSeconds;

    /**
     * elapsedRealtime of the latest primary press; scheduleSemaforo uses it for the green check,
     * and the secondary press time for the red check.
     */
    private long button1StartTime;
    private long button2StartTime;
    private boolean primaryPressed;
    private boolean secondaryPressed;
    /**
     * timerRunning is cleared when the clock stops, while timerStarted stays true until
     * resetChrono, so startOrStopTimer cannot start a second run in the same round.
     */
    private boolean timerRunning;
    private boolean timerStarted;
    /**
     * Set by saveTime; while true, presses no longer record start times or light the lights, and
     * the reset button only acts when it is true.
     */
    private boolean timeSaved;
    private boolean freeMode;
    private boolean inspecting;
    /**
     * Set while an inspection tick is inside the grace period; resetPenaltyButtons then adds 2000
     * ms to the saved row.
     */
    private boolean plusTwoPending;
    private boolean inspectionSound;
    private boolean beep9sPlayed;
    private boolean beep5sPlayed;
    /**
     * Becomes true on any button press; the inspection callbacks then stop updating the display
     * and never save a DNF.
     */
    private boolean touchActive;
    private boolean lightTheme;
    private boolean alternateTheme;
    private boolean redLit;
    private boolean greenLit;
    private boolean cuboxisTheme;
    /**
     * Ensures only the first array passed to animateScramble is kept in scrambleMoves, so a
     * looping animation restarts from the full text rather than from a shortened tail.
     */
    private boolean scrambleCached;
    private boolean scrambleReady;
    /**
     * Set by a button press, by inspection and by onDestroy; the pending animateScramble callback
     * then stops the chain instead of scheduling another frame.
     */
    private boolean stopScramble;

    private String scramble;
    private String cubeType;

    private Button primaryButton; //CronoButton1
    private Button secondaryButton; //CronoButton2
    private Button resetButton; //CronoResetButton
    private Button scrambleButton;
    private Button fullscreenButton;
    private Button dnfButton;
    private Button plusTwoButton;
    private Button inspectionButton;
    private Cronometro chronometer;

    private Typeface handFont;
    private Typeface digitalFont;
    private Typeface eyeFont;

    private MediaPlayer beepPlayer;
    private CountDownTimer inspectionTimer;

    private DbAdapter dbAdapter;
    private SharedPreferences preferences;
    private Context context;

    private ImageView redLightView;
    private ImageView greenLightView;
    private RelativeLayout chronoLayout;

    /**
     * Row id of the time most recently inserted by saveTime; the +2, DNF and automatic +2 updates
     * all target this row.
     */
    private int lastTimeId;

    /**
     * Nine display slots filled by animateScramble; in the seven-slot mode only digit0 to digit6
     * are shown.
     */
    private String digit0;
    private String digit1;
    private String digit2;
    private String digit3;
    private String digit4;
    private String digit5;
    private String digit6;
    private String digit7;
    private String digit8;
    private String displayText;
    /**
     * Window size (9 or 7) minus the remaining text length; values of zero or less mean the text
     * fills the window.
     */
    private int missingCount;
    private String[] scrambleMoves;


    /**
     * Formats milliseconds as mm:ss:SSS, or HH:mm:ss:SSS from one hour on, e.g. 83456 gives
     * "01:23:456" and 3723004 gives "01:02:03:004". The UTC zone keeps the local offset from
     * shifting the epoch-based Date.
     */
    private String formatTime(int time) {
        String displayTime;
        if (time < 3600000) {
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(time);
            displayTime = formatter.format(date);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(time);
            displayTime = formatter.format(date);
        }
        return displayTime;
    }

    /**
     * Each listener reloads the row lastTimeId, changes it, writes it back, resets the chrono if a
     * time is already saved, and refreshes the times list.
     */
    private void bindPenaltyButtons() {
        plusTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbAdapter.open();
                Time time = dbAdapter.fetchTiempoById(lastTimeId);
                // +2 raises the flag and also rewrites the stored text, e.g. "00:12:345" becomes
                // 12345 + 2000 = 14345, stored as "00:14:345".
                time.setPlusTwo(1);
                time.setTiempo(
                        formatTime(parseTimeMillis(time.getTiempo()) + 2000));
                dbAdapter.updateTiempos(time);
                dbAdapter.close();
                if (timeSaved) {
                    resetChrono();
                }
                loadTimesFragment();
            }
        });

        dnfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbAdapter.open();
                Time time = dbAdapter.fetchTiempoById(lastTimeId);
                // DNF only sets the flag; the stored time text is left as it was.
                time.setDnf(1);
                dbAdapter.updateTiempos(time);
                dbAdapter.close();
                if (timeSaved) {
                    resetChrono();
                }
                loadTimesFragment();
            }
        });
    }

    /**
     * Returns a copy without the first element; callers must pass at least one element, and
     * animateScramble calls this only when the array is non-empty.
     */
    private String[] dropFirst(String[] input) {
        ArrayList<String> outputArray = new ArrayList<String>(input.length - 1);
        outputArray.addAll(Arrays.asList(input).subList(1, input.length));
        return outputArray.toArray(new String[outputArray.size()]);
    }

    /**
     * Each call blanks the slots, waits 250 ms, draws one frame and schedules itself with the
     * first element dropped, so the text scrolls left one character per 250 ms. For example,
     * "ABCDEFGHIJK" in full mode shows "ABCDEFGHI", then "BCDEFGHIJ", then "CDEFGHIJK", then
     * "DEFGHIJK " with trailing blanks, until nothing is left. After that it either restarts from
     * scrambleMoves when loop is set or shows "00:00:000". isFull picks a nine-slot display
     * instead of the seven-slot "dd:dd:ddd" layout.
     */
    private void animateScramble(final String[] scramble, final boolean loop, final boolean isFull) {
        if (!scrambleCached) {
            scrambleCached = true;
            scrambleMoves = scramble;
        }

        digit0 = " ";
        digit1 = " ";
        digit2 = " ";
        digit3 = " ";
        digit4 = " ";
        digit5 = " ";
        digit6 = " ";
        digit7 = " ";
        digit8 = " ";

        // The Handler is created on the calling thread, which is the main thread when called from
        // onCreateView, so the callback may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean scrambleNotReady;
                if (isFull) {
                    // With nine slots, a 3-element array gives missingCount 6, so slots 0 to 2 are
                    // filled and the rest stay blank.
                    missingCount = 9 - scramble.length;
                } else {
                    missingCount = 7 - scramble.length;
                }

                // Once any frame has filled the whole window, scrambleReady stays true, so later
                // shorter frames keep scrolling.
                if(missingCount <= 0) {
                    scrambleNotReady = false;
                    scrambleReady = true;
                    digit0 = scramble[0];
                    digit1 = scramble[1];
                    digit2 = scramble[2];
                    digit3 = scramble[3];
                    digit4 = scramble[4];
                    digit5 = scramble[5];
                    digit6 = scramble[6];
                    if(isFull) {
                        digit7 = scramble[7];
                        digit8 = scramble[8];
                    }
                } else {
                    // If the first text was already shorter than the window, scrambleReady is
                    // still false, so the frame is drawn once and the chain stops.
                    scrambleNotReady = !scrambleReady;
                    // In each case the remaining elements go into the leftmost slots; with seven
                    // slots the same counts apply minus two, e.g. missingCount 5 fills slots 0 and
                    // 1. An empty array (missingCount 9 or 7) matches no case and leaves all slots
                    // blank.
                    switch (missingCount) {
                        case 8:
                            if(isFull) {
                                digit0 = scramble[0];
                            }
                            break;
                        case 7:
                            if(isFull) {
                                digit0 = scramble[0];
                                digit1 = scramble[1];
                            }
                            break;
                        case 6:
                            digit0 = scramble[0];
                            if (isFull) {
                                digit1 = scramble[1];
                                digit2 = scramble[2];
                            }
                            break;
                        case 5:
                            digit0 = scramble[0];
                            digit1 = scramble[1];
                            if (isFull) {
                                digit2 = scramble[2];
                                digit3 = scramble[3];
                            }
                            break;
                        case 4:
                            digit0 = scramble[0];
                            digit1 = scramble[1];
                            digit2 = scramble[2];
                            if (isFull) {
                                digit3 = scramble[3];
                                digit4 = scramble[4];
                            }
                            break;
                        case 3:
                            digit0 = scramble[0];
                            digit1 = scramble[1];
                            digit2 = scramble[2];
                            digit3 = scramble[3];
                            if (isFull) {
                                digit4 = scramble[4];
                                digit5 = scramble[5];
                            }
                            break;
                        case 2:
                            digit0 = scramble[0];
                            digit1 = scramble[1];
                            digit2 = scramble[2];
                            digit3 = scramble[3];
                            digit4 = scramble[4];
                            if (isFull) {
                                digit5 = scramble[5];
                                digit6 = scramble[6];
                            }
                            break;
                        case 1:
                            digit0 = scramble[0];
                            digit1 = scramble[1];
                            digit2 = scramble[2];
                            digit3 = scramble[3];
                            digit4 = scramble[4];
                            digit5 = scramble[5];
                            if(isFull) {
                                digit6 = scramble[6];
                                digit7 = scramble[7];
                            }
                            break;
                    }
                }
                if (isFull) {
                    displayText = digit0 + digit1 + digit2 + digit3 + digit4 + digit5 + digit6 + digit7 + digit8;
                } else {
                    // The seven-slot mode mimics the timer display shape, e.g. elements a to g
                    // render as "ab:cd:efg".
                    displayText = digit0 + digit1 + ":" + digit2 + digit3 + ":" + digit4 + digit5 + digit6;
                }
                chronometer.setText(displayText);

                if (!scrambleNotReady) {
                    if (scramble.length != 0) {
                        String[] newScramble = dropFirst(scramble);
                        // A press or inspection during the animation lands here at the next tick
                        // and leaves the zero time on screen.
                        if (!stopScramble) {
                            animateScramble(newScramble, loop, isFull);
                        } else {
                            chronometer.setText("00:00:000");
                        }
                    } else {
                        // An empty array ends a one-shot animation with the zero time; a looping
                        // one starts over with the cached full text.
                        if(!loop) {
                            chronometer.setText("00:00:000");
                        }
                        if (loop) {
                            animateScramble(scrambleMoves, true, isFull);
                        }
                    }
                }
            }
        }, 250);
    }

    /**
     * Only sets the flag; the animation actually stops at its next 250 ms tick.
     */
    private void flagReset() {
        stopScramble = true;
    }

    /**
     * Runs after a save, unless the save came from an inspection DNF. It shows the penalty buttons
     * outside free mode and applies the automatic +2 when inspection went into the grace period.
     */
    private void resetPenaltyButtons() {
        if(!freeMode) {
            dnfButton.setVisibility(View.VISIBLE);
            plusTwoButton.setVisibility(View.VISIBLE);
        }
        if (plusTwoPending && !freeMode) {
            dbAdapter.open();
            Time time = dbAdapter.fetchTiempoById(lastTimeId);
            time.setPlusTwo(1);
            // Same text rewrite as the +2 button: the stored time plus 2000 ms, reformatted by
            // formatTime.
            time.setTiempo(
                    formatTime(parseTimeMillis(time.getTiempo()) + 2000));
            dbAdapter.updateTiempos(time);
            dbAdapter.close();
        }
    }

    /**
     * Turns a string into one-character strings so each character can occupy one animateScramble
     * slot.
     */
    private String[] splitCharacters(String input) {
        return input.split("");
    }

    /**
     * Inverse of formatTime: "01:23:456" gives 1*60000 + 23*1000 + 456 = 83456, and four fields
     * add an hours term. Any other field count, such as "DNF", gives 0, and a non-numeric field
     * throws NumberFormatException.
     */
    private int parseTimeMillis(String timeText) {
        int time = 0;
        String timeString[] = timeText.split(":");
        if (timeString.length == 3) {
            time = Integer.parseInt(timeString[0]) * 60 * 1000
                    + Integer.parseInt(timeString[1]) * 1000
                    + Integer.parseInt(timeString[2]);
        } else if (timeString.length > 3) {
            time = Integer.parseInt(timeString[0]) * 60 * 60 * 1000
                    + Integer.parseInt(timeString[1]) * 60 * 1000
                    + Integer.parseInt(timeString[2]) * 1000
                    + Integer.parseInt(timeString[3]);
        }
        return time;
    }

    /**
     * The cast requires the fragment to be hosted by MainActivity.
     */
    private void loadTimesFragment() {
        //Se carga el fragmento que contiene la lista de tiempos
        ((MainActivity) getActivity()).cargarFragmentoTiempos(String.valueOf(cubeId));
    }

    /**
     * Turns both lights back to the theme's off colour and clears their flags. Any exception is
     * swallowed, e.g. getResources throwing when a delayed callback runs after the fragment is
     * detached, and the flags then keep their old values.
     */
    private void resetSemaforoColors() {
        try {
            if (!lightTheme) {
                redLightView.setColorFilter(getResources().getColor(R.color.dark_grey));
                greenLightView.setColorFilter(getResources().getColor(R.color.dark_grey));
            } else {
                redLightView.setColorFilter(getResources().getColor(R.color.white));
                greenLightView.setColorFilter(getResources().getColor(R.color.white));
            }
            redLit = false;
            greenLit = false;
        } catch(Exception e) {
        }
    }

    /**
     * Prepares a new solve: it restores theme and fonts, replaces the beep player, hides the
     * penalty buttons, rebinds every listener, draws a new scramble unless in free mode, and
     * clears all per-solve flags. Fields such as cubeType and preferences must already be set by
     * onCreateView.
     */
    private void resetChrono() {
        applyTheme();
        secondaryButton.setText(" ");
        primaryButton.setText("¡");
        primaryButton.setTypeface(handFont);
        secondaryButton.setTypeface(handFont);
        resetButton.setTypeface(handFont);
        fullscreenButton.setTypeface(handFont);
        scrambleButton.setTypeface(handFont);
        inspectionButton.setTypeface(eyeFont);

        // The old player is released before a new one is created; startInspection's onFinish may
        // already have released it.
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        beepPlayer = MediaPlayer.create(getActivity(), R.raw.beep);

        hideButtons();
        bindPenaltyButtons();

        inspectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInspection();
            }
        });
        inspectionButton.setVisibility(View.VISIBLE);

        // cubeType comes from the cube row, and free mode has no scramble, which hides the
        // scramble button in onCreateView.
        if (!freeMode) {
            Scrambler scrambler = new Scrambler(cubeType);
            scramble = scrambler.getScramble();
        } else {
            scramble = "";
        }
        scrambleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Scramble")
                        .setMessage(scramble)
                        .show();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCronoActivity();
            }
        });

        resetSemaforoColors();
        chronometer.setTypeface(digitalFont);
        chronometer.setText(getText(R.string.cero));

        button1StartTime = 0;
        button2StartTime = 0;
        timerRunning = false;
        timerStarted = false;
        timeSaved = false;
        touchActive = false;
        plusTwoPending = false;
        inspecting = false;
        beep9sPlayed = false;
        beep5sPlayed = false;

        // An empty preference falls back to 15 seconds; a non-numeric value would make
        // Integer.valueOf throw.
        String inspectionTime = preferences.getString("tiempo_inspeccion", "15");
        if (inspectionTime.equals("") ) {
            inspectionSeconds = 15;
        } else {
            inspectionSeconds = Integer.valueOf(inspectionTime);
        }

        primaryButton.setOnTouchListener(
                (view, motionEvent) -> onPrimaryTouch(view, motionEvent));

        secondaryButton.setOnTouchListener(
                (view, motionEvent) -> onSecondaryTouch(view, motionEvent));

        // The reset button does nothing until a time has been saved, so it cannot clear a run in
        // progress.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSaved) {
                    resetChrono();
                }
            }
        });
    }

    /**
     * Picks one of three looks: light, default, or the cuboxis variant. Each sets the layout
     * background and the background and text colour of all eight buttons; the cuboxis branch
     * leaves the chronometer text colour unchanged. It also runs on every button release to undo
     * the white text set on press.
     */
    private void applyTheme() {
        if (lightTheme) {
            //Cambiamos el drawable de fondo del fragment
            chronoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.side_nav_bar));

            //Cambiamos el drawable de los botones
            primaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            secondaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            dnfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            plusTwoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            scrambleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            fullscreenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));
            inspectionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_light));

            //Cambiamos el color de los textos de los botones
            primaryButton.setTextColor(getResources().getColor(R.color.yellow_500));
            secondaryButton.setTextColor(getResources().getColor(R.color.yellow_500));
            resetButton.setTextColor(getResources().getColor(R.color.yellow_500));
            dnfButton.setTextColor(getResources().getColor(R.color.yellow_500));
            plusTwoButton.setTextColor(getResources().getColor(R.color.yellow_500));
            scrambleButton.setTextColor(getResources().getColor(R.color.yellow_500));
            fullscreenButton.setTextColor(getResources().getColor(R.color.yellow_500));
            inspectionButton.setTextColor(getResources().getColor(R.color.yellow_500));

            //Cambiamos el color del cronómetro
            chronometer.setTextColor(getResources().getColor(R.color.black_semi_transparent));
        } else {
            if (!cuboxisTheme) {
                //Cambiamos el color del fondo del fragment
                chronoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.chrono_background));

                //Cambiamos el drawable y el color de los botones
                primaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                secondaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                scrambleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                dnfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                plusTwoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                fullscreenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));
                inspectionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style));

                //Cambiamos el color de los textos de los botones
                primaryButton.setTextColor(getResources().getColor(R.color.orange));
                secondaryButton.setTextColor(getResources().getColor(R.color.orange));
                resetButton.setTextColor(getResources().getColor(R.color.orange));
                scrambleButton.setTextColor(getResources().getColor(R.color.orange));
                dnfButton.setTextColor(getResources().getColor(R.color.orange));
                plusTwoButton.setTextColor(getResources().getColor(R.color.orange));
                fullscreenButton.setTextColor(getResources().getColor(R.color.orange));
                inspectionButton.setTextColor(getResources().getColor(R.color.orange));

                //Cambiamos el color del cronómetro
                chronometer.setTextColor(getResources().getColor(R.color.black_overlay));
            } else {
                //Cambiamos el color del fondo del fragment
                chronoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cuboxis_nav_background));

                //Cambiamos el drawable de los botones
                primaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                secondaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));

                dnfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                plusTwoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                scrambleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                fullscreenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));
                inspectionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style_cuboxis));

                //Cambiamos el color de los textos de los botones
                primaryButton.setTextColor(getResources().getColor(R.color.white));
                secondaryButton.setTextColor(getResources().getColor(R.color.white));
                dnfButton.setTextColor(getResources().getColor(R.color.white));
                plusTwoButton.setTextColor(getResources().getColor(R.color.white));
                resetButton.setTextColor(getResources().getColor(R.color.white));
                fullscreenButton.setTextColor(getResources().getColor(R.color.white));
                inspectionButton.setTextColor(getResources().getColor(R.color.white));
                scrambleButton.setTextColor(getResources().getColor(R.color.white));

            }
        }
    }

    /**
     * Starts the clock only when both lights are lit and no run has started this round; every
     * other call stops the clock and saves its current text. For example, holding both buttons
     * until green and releasing one starts it, and a later press of both while running stops and
     * saves it.
     */
    private void startOrStopTimer() {
        // Once the button is hidden, inspection cannot be started during or after the run.
        inspectionButton.setVisibility(View.INVISIBLE);
        if (timerRunning || timerStarted || !greenLit || !redLit) {
            chronometer.stop();
            timerRunning = false;
            saveTime(chronometer.getText().toString(), cubeId, 0, 0, false);
        } else {
            //El semáforo está completo, arrancamos el cronómetro
            resetSemaforoColors();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            timerRunning = true;
            timerStarted = true;
        }
    }

    /**
     * The cubeId parameter is what gets stored, while the cube lookup uses the field; every call
     * here passes the field, so both match. plusTwo and dnf become the new row's flags, and
     * resetFromSave skips the penalty-button step.
     */
    private void saveTime(String displayTime, long cubeId, int plusTwo, int dnf, boolean resetFromSave) {
        if (!freeMode) {
            dbAdapter.open();
            Cube cube = dbAdapter.fetchCuboById((int) this.cubeId);
            dbAdapter.close();
            // Only the first save of a round writes a row; lastTimeId is taken from the newest row
            // right after the insert.
            if (!timeSaved) {
                String name = cube.getNombre();
                String type = cube.getTipo();
                Time time = new Time(displayTime, (int) cubeId, name, type, dnf, plusTwo);
                dbAdapter.open();
                dbAdapter.createTiempo(time);
                lastTimeId = dbAdapter.fetchLastTiempo().getId();
                dbAdapter.close();
                loadTimesFragment();
            }
        }
        // Set even in free mode, where nothing is written, so presses stop arming the lights until
        // resetChrono.
        timeSaved = true;
        if(!resetFromSave) {
            resetPenaltyButtons();
        }
    }

    private void hideButtons() {
        dnfButton.setVisibility(View.INVISIBLE);
        plusTwoButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The inspecting guard stops a second tap from starting another countdown. The duration gets a
     * 2000 ms grace, e.g. 15 becomes 17000 ms.
     */
    private void startInspection() {
        if (!inspecting) {
            inspecting = true;
            stopScramble = true;
            inspectionSeconds = (inspectionSeconds + 2) * 1000;
            inspectionTimer = new CountDownTimer(inspectionSeconds, 1) {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTick(long millis) {
                    // millis is the time left including the grace, so the shown value is millis -
                    // 2000. For example, 12345 ms left shows "IN+10:345", and 1500 ms left gives
                    // -500, negated to 500 and shown as "IN-00:500" with +2 pending.
                    if (!touchActive) {
                        int inspectionMillis = (int) (millis - 2000);
                        if (millis < 1999) {
                            inspectionMillis = inspectionMillis * -1;
                        }
                        String inspectionText = String.format("%05d", inspectionMillis);
                        char inspectionTextArray[] = inspectionText.toCharArray();
                        if (millis < 1999) {
                            chronometer.setText("IN-" + inspectionTextArray[0] + inspectionTextArray[1] + ":"
                                    + inspectionTextArray[2] + inspectionTextArray[3] + inspectionTextArray[4]);
                            plusTwoPending = true;
                        } else {
                            chronometer.setText("IN+" + inspectionTextArray[0] + inspectionTextArray[1] + ":"
                                    + inspectionTextArray[2] + inspectionTextArray[3] + inspectionTextArray[4]);
                            plusTwoPending = false;
                        }
                        // The two beeps fire once each, when 7 s and then 3 s of regular
                        // inspection remain, and only if the inspection_sound preference is on.
                        if (millis < 9000 && !beep9sPlayed && inspectionSound) {
                            beepPlayer.start();
                            beep9sPlayed = true;
                        }
                        if (millis < 5000 && !beep5sPlayed && inspectionSound) {
                            beepPlayer.start();
                            beep5sPlayed = true;
                        }
                    }
                }

                @Override
                @SuppressLint("SetTextI18n")
                public void onFinish() {
                    // If no button was touched before the grace ended, a DNF with a zero time is
                    // saved without showing penalty buttons, and the player is released.
                    if (!touchActive) {
                        chronometer.setText("DNF");
                        beepPlayer.release();
                        saveTime("00:00:000", cubeId, 0, 1, true);
                    }
                }
            }.start();
        }
    }

    /**
     * Decides between cube mode and free mode; a null or non-numeric id throws
     * NumberFormatException inside and counts as not an integer.
     */
    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * On press, it marks the button held, cancels any inspection, stops the animation, records the
     * press time unless a time is saved, and arms the lights; if the clock is running and the
     * other button is held, it stops the run. On release, it starts the clock if the other button
     * is still held and both lights are lit, otherwise it turns the lights off. Returning false
     * lets the Button keep its own touch handling.
     */
    private boolean onPrimaryTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            primaryButton.setTextColor(getResources().getColor(R.color.white));
            primaryPressed = true;
            touchActive = true;
            if(inspecting) {
                inspectionTimer.cancel();
            }
            flagReset();
            if (!timeSaved) {
                button1StartTime = SystemClock.elapsedRealtime();
            }
            scheduleSemaforo();
            //Si ambos botones están presionados y el cronómetro está corriendo lo paramos
            if (timerRunning && secondaryPressed) {
                startOrStopTimer();
            }
        } else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE || event.getAction() == MotionEvent.ACTION_UP) {
            applyTheme();
            primaryPressed = false;
            //Si el otro botón sigue presionado y el semáforo está completo comenzamos el cronómetro
            if (secondaryPressed && redLit && greenLit) {
                startOrStopTimer();
            } else {
                resetSemaforoColors();
            }
        }
        return false;
    }

    /**
     * Mirror of onPrimaryTouch for the secondary button, with the roles of the two buttons
     * swapped.
     */
    private boolean onSecondaryTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            secondaryButton.setTextColor(getResources().getColor(R.color.white));
            touchActive = true;
            if(inspecting) {
                inspectionTimer.cancel();
            }
            secondaryPressed = true;
            flagReset();
            if (!timeSaved) {
                button2StartTime = SystemClock.elapsedRealtime();
            }
            scheduleSemaforo();
            //Si ambos botones están presionados y el cronómetro está corriendo lo paramos
            if (timerRunning && primaryPressed) {
                startOrStopTimer();
            }
        } else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE || event.getAction() == MotionEvent.ACTION_UP) {
            applyTheme();
            secondaryPressed = false;
            //Si el otro botón sigue presionado y el semáforo está completo comenzamos el cronómetro
            if (primaryPressed && redLit && greenLit) {
                startOrStopTimer();
            } else {
                resetSemaforoColors();
            }
        }
        return false;
    }

    /**
     * Only the press that completes the pair schedules anything. Each callback re-checks that both
     * buttons are still held and no time is saved, then allows a 200 ms tolerance on the hold. For
     * example, with semaforoTime 2000, red lights at 1000 ms if the secondary was pressed over 800
     * ms earlier, and green lights at 2000 ms if the primary was pressed over 1800 ms earlier and
     * red is lit. A callback left over from an earlier press pair sees the newer, recent press
     * time and turns the lights off instead.
     */
    private void scheduleSemaforo() {
        if (primaryPressed && secondaryPressed) {
            //Programamos el semáforo rojo
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (primaryPressed && secondaryPressed && !redLit && !timeSaved) {
                        if (SystemClock.elapsedRealtime() - button2StartTime > (semaforoTime / 2) - 200) {
                            //Los botones se han presionado el tiempo suficiente
                            redLightView.setColorFilter(getResources().getColor(R.color.red));
                            redLit = true;
                        } else {
                            resetSemaforoColors();
                        }
                    } else {
                        resetSemaforoColors();
                    }
                }
            }, (semaforoTime / 2));
            //Programamos el semáforo verde
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (primaryPressed && secondaryPressed && redLit && !greenLit && !timeSaved) {
                        if (SystemClock.elapsedRealtime() - button1StartTime > semaforoTime - 200) {
                            //Los botones se han presionado el tiempo suficiente
                            greenLightView.setColorFilter(getResources().getColor(R.color.green));
                            greenLit = true;
                        } else {
                            resetSemaforoColors();
                        }
                    } else {
                        resetSemaforoColors();
                    }
                }
            }, semaforoTime);
        }
    }

    /**
     * Passes the cube id as text, or "NoID" in free mode; in this fragment's own parsing a
     * non-numeric id selects free mode.
     */
    private void openCronoActivity() {
        Intent intent = new Intent(context, CronoActivity.class);
        if (!freeMode) {
            intent.putExtra("id", String.valueOf(cubeId));
        } else {
            intent.putExtra("id", "NoID");
        }
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.content_crono_tablet, container, false);

        // The arguments must contain "id"; isInteger below decides the mode from it.
        String idString = getArguments().getString("id");
        boolean scrambleBar;

        if (isInteger(idString)) {
            cubeId = Integer.parseInt(idString);
            freeMode = false;
        } else {
            cubeId = 0;
            freeMode = true; //Si no se pasa un id de cubo válido
        }

        // context and dbAdapter must be set before the animation and resetChrono run, since both
        // use them.
        context = getActivity();
        dbAdapter = new DbAdapter(getActivity());

        primaryButton = (Button) fragmentLayout.findViewById(R.id.cronoButton1);
        secondaryButton = (Button) fragmentLayout.findViewById(R.id.cronoButton2);
        scrambleButton = (Button) fragmentLayout.findViewById(R.id.scramble_tablet_button);
        resetButton = (Button) fragmentLayout.findViewById(R.id.reset_button);
        dnfButton = (Button) fragmentLayout.findViewById(R.id.dnf_button);
        plusTwoButton = (Button) fragmentLayout.findViewById(R.id.plus_two_button);
        inspectionButton = (Button) fragmentLayout.findViewById(R.id.inspection_time_button);
        chronometer = (Cronometro) fragmentLayout.findViewById(R.id.cronometro);
        fullscreenButton = (Button) fragmentLayout.findViewById(R.id.fullscreen_button);

        redLightView = (ImageView) fragmentLayout.findViewById(R.id.semaforo1);
        greenLightView = (ImageView) fragmentLayout.findViewById(R.id.semaforo2);
        chronoLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.chrono_layout);


        lightTheme = false;
        String theme;

        //Obtenemos la instancia a las preferencias
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        //Se obtiene el valor guardado en la preferencia "chrono_theme"
        theme = preferences.getString("chrono_theme", getText(R.string.tema_defecto).toString());
        //Obtener del array de string la configuración de las preferencias
        String[] temas = getResources().getStringArray(R.array.temas);
        //Obtenemos el valor de scroll_bar para ver si se debe de mostrar
        scrambleBar = preferences.getBoolean("scroll_setting", true);
        //Se obtiene el valor guardado en la preferencia
        inspectionSound = preferences.getBoolean("inspection_sound", true);
        //Valor del semaforo
        String fireTime = preferences.getString("tiempo_semaforo", "2.000F");
        // An empty value gives no hold delay, and negative values are made positive, e.g. "-1.5"
        // gives 1500. The default "2.000F" parses with its float suffix to 2000 ms.
        if (fireTime.equals("") ) {
                semaforoTime = 0;
            } else {
                semaforoTime = (int)(Float.parseFloat(fireTime) * 1000);
            }
            if(semaforoTime < 0) {
                semaforoTime = semaforoTime * -1;
            }
        //Mediante estructuras condicionales se cambia el tema al seleccionado
        if (theme.equals(temas[0])) {
            //Activar el tema normal del Chrono
        } else if (theme.equals(temas[1])) {
            //Activar el tema alternativo del Chrono
            lightTheme = true;
        } else if (theme.equals(temas[2])) {
            cuboxisTheme = true;
        }
        // The three typefaces must be loaded before resetChrono, which applies them.
        digitalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");
        handFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hand.ttf");
        eyeFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/eye_font.ttf");
        // Free mode loops the crono_rapido text, or shows it as a toast when the scroll_setting
        // preference is off.
        if (freeMode) {
            if (scrambleBar) {
                animateScramble(splitCharacters(context.getText(R.string.crono_rapido).toString()), true, true);
            } else {
                Toast.makeText(context, context.getText(R.string.crono_rapido), Toast.LENGTH_SHORT).show();
            }
        }

        // cubeType has to be set before resetChrono, because resetChrono builds the Scrambler from
        // it; the name and type text scrolls once.
        if (!freeMode) {
            dbAdapter.open();
            Cube cube = dbAdapter.fetchCuboById((int) cubeId);
            if (scrambleBar ) {
                animateScramble(splitCharacters(cube.getNombre() + " - " + cube.getTipo()), false, true);
            }
            dbAdapter.close();
            cubeType = cube.getTipo();
        } else {
            cubeType = "";
        }
        resetChrono();

        // Relies on resetChrono having just set scramble; later resets do not re-evaluate this
        // visibility.
        if(!scramble.equals("")) {
            scrambleButton.setVisibility(View.VISIBLE);
        } else {
            scrambleButton.setVisibility(View.INVISIBLE);
        }

        return fragmentLayout;
    }

    /**
     * Cancels a running inspection, ends the scroll chain at its next tick, and releases the beep
     * player.
     */
    @Override
    public void onDestroy() {
        if (inspecting) {
            inspectionTimer.cancel();
        }
        stopScramble = true;
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        super.onDestroy();
    }

}
