/*
 * Runs the stopwatch end to end with touch events on its two buttons, under a clock that moves
 * only when the test waits. resolver() does a full solve: hold both buttons through the 2 s light,
 * release one to start, wait, then touch it again to stop. The tests read the display, the light
 * colours through their colour filters, the stored rows and the cube's time list. They cover
 * penalties, inspection and its beep, cleanup on exit, scrambles, the three themes, and the quick
 * stopwatch, which stores nothing, against the full-screen one opened from a cube.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** El cronómetro: resolver con los dos botones y el semáforo, penalizaciones, inspección, scrambles y temas. */
@RunWith(RobolectricTestRunner.class)
public class CronoTest {

    /** Sin los fotogramas que avanzan el reloj por su cuenta: el reloj solo avanza cuando el test espera. El pitido dura 100 ms. */
    @Before
    public void pausarFotogramas() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Deja pasar el tiempo a pasos cortos, como en el dispositivo (idleFor salta el reloj de golpe). */
    static void esperar(long milis) {
        // Steps of 10 ms, with a shorter last step: esperar(25) idles for 10, 10 and 5 ms. This
        // lets the stopwatch's 10 ms ticks run in order.
        for (long t = 0; t < milis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, milis - t)));
        }
    }

    static void tocar(Activity activity, int boton, int accion) {
        long ahora = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (10,10) stamped with the current uptime and dispatches
        // it to the view, so its touch handling runs. idle() then runs whatever that handling
        // posted.
        MotionEvent evento = MotionEvent.obtain(ahora, ahora, accion, 10, 10, 0);
        activity.findViewById(boton).dispatchTouchEvent(evento);
        evento.recycle();
        Ayuda.idle();
    }

    /** Mantiene los dos botones el tiempo del semáforo, suelta uno, cronometra y vuelve a tocarlo para parar. */
    static void resolver(Activity activity, long milis) {
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_DOWN);
        tocar(activity, R.id.cronoButton2, MotionEvent.ACTION_DOWN);
        // Two seconds is the default light time; the first test sees the second light turn green
        // at 2 s.
        esperar(2000);
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_UP);
        esperar(milis);
        // Touching the released button again stops the clock. Releasing both afterwards leaves
        // them up for the next solve, and the 3 s wait lets work posted after the stop run.
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_DOWN);
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_UP);
        tocar(activity, R.id.cronoButton2, MotionEvent.ACTION_UP);
        esperar(3000);
    }

    static Activity cronoRapido() {
        return Ayuda.arrancar(CronoActivity.class, new Intent(Ayuda.app(), CronoActivity.class).putExtra("id", "NoID"));
    }

    static String pantalla(Activity activity) {
        return Ayuda.texto(activity.getWindow().getDecorView(), R.id.cronometro);
    }

    static int luz(Activity activity, int semaforo) {
        return ((PorterDuffColorFilter) ((ImageView) activity.findViewById(semaforo)).getColorFilter()).getColor();
    }

    static int color(int id) {
        return Ayuda.app().getResources().getColor(id);
    }

    @Test
    public void resolverConElSemaforoGuardaElTiempoExactoDelCubo() {
        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        Activity activity = Ayuda.contenido(cubo);

        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_DOWN);
        tocar(activity, R.id.cronoButton2, MotionEvent.ACTION_DOWN);
        esperar(500);
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_UP);
        // Both buttons are released after only 500 ms, before the light turns green, so nothing
        // starts: the second light stays dark grey and the display stays at zero.
        tocar(activity, R.id.cronoButton2, MotionEvent.ACTION_UP);
        esperar(3000);
        assertEquals(color(R.color.dark_grey), luz(activity, R.id.semaforo2));
        assertEquals("00:00:000", pantalla(activity));

        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_DOWN);
        tocar(activity, R.id.cronoButton2, MotionEvent.ACTION_DOWN);
        esperar(1000);
        // At 1 s the first light is red and the second still dark. At 2 s the second turns green.
        assertEquals(color(R.color.red), luz(activity, R.id.semaforo1));
        assertEquals(color(R.color.dark_grey), luz(activity, R.id.semaforo2));
        esperar(1000);
        assertEquals(color(R.color.green), luz(activity, R.id.semaforo2));
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_UP);
        // The clock advances only in esperar(), so the solve lasts exactly 12345 ms. The result is
        // stored as one row with no penalties.
        esperar(12345);
        tocar(activity, R.id.cronoButton1, MotionEvent.ACTION_DOWN);

        assertEquals("00:12:345", pantalla(activity));
        assertEquals(Arrays.asList("00:12:345|" + cubo + "|Mi cubo|4x4x4|0|0"), Ayuda.tiempos());
        // A short wait lets the cube's time list refresh. Its first row is the time followed by an
        // empty penalty text.
        esperar(10);
        assertEquals("00:12:345", Ayuda.filas(activity).get(0));
    }

    @Test
    public void masDosYDnfSobreElUltimoTiempoGuardado() {
        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        Activity activity = Ayuda.contenido(cubo);
        resolver(activity, 10000);
        activity.findViewById(R.id.plus_two_button).performClick();
        Ayuda.idle();
        // +2 applies to the last stored time. The 10 s solve is stored as "00:12:000" with plustwo
        // 1, so the saved text already includes the two seconds.
        assertEquals("00:12:000|" + cubo + "|Mi cubo|4x4x4|0|1", Ayuda.tiempos().get(0));

        resolver(activity, 11000);
        activity.findViewById(R.id.dnf_button).performClick();
        Ayuda.idle();
        // DNF keeps the measured text "00:11:000" and only sets dnf to 1.
        assertEquals("00:11:000|" + cubo + "|Mi cubo|4x4x4|1|0", Ayuda.tiempos().get(1));

        resolver(activity, 9000);
        // The third row, the 9 s solve, is removed by choosing the first option and confirming.
        // The +2 pressed afterwards then changes no row, and two rows remain.
        Ayuda.tiemposDelCubo(activity).getChildAt(2).performLongClick();
        Ayuda.elegir(0);
        Ayuda.aceptar();
        esperar(100); //con los fotogramas parados el diálogo responde un poco después
        activity.findViewById(R.id.plus_two_button).performClick(); //el tiempo ya borrado no se penaliza
        Ayuda.idle();
        assertEquals(2, Ayuda.tiempos().size());
    }

    @Test
    public void inspeccionPasadaSumaDosSegundosYAcabadaGuardaDnf() {
        List<ShadowMediaPlayer> pitidos = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> pitidos.add(shadow));
        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        Activity activity = Ayuda.contenido(cubo);

        activity.findViewById(R.id.inspection_time_button).performClick();
        esperar(5000);
        // The default inspection counts down from 15 s, so 5 s in the display reads "IN+10:...".
        // At 15.5 s it reads "IN-00:...", which is overtime.
        assertTrue(pantalla(activity), pantalla(activity).startsWith("IN+10:"));
        esperar(10500);
        assertTrue(pantalla(activity), pantalla(activity).startsWith("IN-00:"));
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, pitidos.get(0).getState());
        // A solve during overtime is stored with the two-second penalty: 10 s becomes "00:12:000"
        // with plustwo 1.
        resolver(activity, 10000);
        assertEquals("00:12:000|" + cubo + "|Mi cubo|4x4x4|0|1", Ayuda.tiempos().get(0));

        activity.findViewById(R.id.reset_button).performClick();
        activity.findViewById(R.id.inspection_time_button).performClick();
        esperar(18000);
        // Letting 18 s pass without solving shows DNF, stores "00:00:000" with dnf 1, and leaves
        // the beep player in END.
        assertEquals("DNF", pantalla(activity));
        assertEquals("00:00:000|" + cubo + "|Mi cubo|4x4x4|1|0", Ayuda.tiempos().get(1));
        assertEquals(ShadowMediaPlayer.State.END, pitidos.get(0).getState());
    }

    @Test
    public void alSalirDelCronoRapidoSeParaElScrollYSeSueltaElPitido() {
        List<ShadowMediaPlayer> pitidos = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> pitidos.add(shadow));
        ActivityController<CronoActivity> rapido = Robolectric.buildActivity(CronoActivity.class,
                new Intent(Ayuda.app(), CronoActivity.class).putExtra("id", "NoID")).setup();
        TextView pantalla = rapido.get().findViewById(R.id.cronometro);
        esperar(500);
        // After the activity is destroyed, the display text stays the same over the next second
        // and the beep player reaches END.
        rapido.pause().stop().destroy();
        esperar(300);
        String texto = pantalla.getText().toString();
        esperar(1000);
        assertEquals(texto, pantalla.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, pitidos.get(0).getState());
    }

    @Test
    public void elBotonDeScrambleMuestraUnScrambleDelTipoDelCuboYNingunoSinTipo() {
        Activity activity = Ayuda.contenido(Ayuda.cubo("Mi cubo", "3x3x3"));
        activity.findViewById(R.id.scramble_tablet_button).performClick();
        Ayuda.idle();
        String scramble = Ayuda.texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        // Expects at least 16 moves, each a face letter with an optional 2 or apostrophe,
        // separated by single spaces.
        assertTrue(scramble, scramble.trim().matches("([RUFLDB][2']? ){15,}[RUFLDB][2']?"));

        activity = Ayuda.contenido(Ayuda.cubo("Reloj", "Clock"));
        // A cube of type "Clock" and the quick stopwatch both hide the scramble button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scramble_tablet_button).getVisibility());
        activity = cronoRapido();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scramble_tablet_button).getVisibility());
    }

    @Test
    public void losTresTemasCambianElAspectoDelCrono() {
        String[] temas = Ayuda.app().getResources().getStringArray(R.array.temas);
        int[] colores = {R.color.orange, R.color.yellow_500, R.color.white};
        for (int i = 0; i < temas.length; i++) {
            // commit() writes synchronously, so the activity started next reads the theme just
            // set.
            PreferenceManager.getDefaultSharedPreferences(Ayuda.app()).edit().putString("chrono_theme", temas[i]).commit();
            Activity activity = cronoRapido();
            assertEquals(temas[i], color(colores[i]), ((Button) activity.findViewById(R.id.cronoButton1)).getCurrentTextColor());
            assertEquals(temas[i], color(colores[i]), ((Button) activity.findViewById(R.id.scramble_tablet_button)).getCurrentTextColor());
            int fondo = ((GradientDrawable) activity.findViewById(R.id.chrono_layout).getBackground()).getColor().getDefaultColor();
            int digitos = ((TextView) activity.findViewById(R.id.cronometro)).getCurrentTextColor();
            // Checks the contrast between digits and background: exactly one of the two has a
            // luminance above 0.5.
            assertNotEquals(temas[i], Color.luminance(fondo) > 0.5, Color.luminance(digitos) > 0.5);
        }
    }

    @Test
    public void elCronoRapidoNoGuardaYLaPantallaCompletaGuardaParaElCubo() {
        MainActivity principal = Ayuda.principal();
        shadowOf(principal).clickMenuItem(R.id.crono_sin_cubo);
        Activity rapido = Ayuda.arrancar(CronoActivity.class, shadowOf(principal).getNextStartedActivity());
        esperar(250);
        // The quick stopwatch shows its label in the display right after it opens.
        assertEquals("Crono ráp", pantalla(rapido));
        resolver(rapido, 9876);
        assertEquals("00:09:876", pantalla(rapido));
        // A quick solve shows its time but stores no row.
        assertEquals(Collections.emptyList(), Ayuda.tiempos());
        rapido.findViewById(R.id.reset_button).performClick();
        rapido.findViewById(R.id.inspection_time_button).performClick();
        esperar(18000);
        assertEquals("DNF", pantalla(rapido));
        rapido.findViewById(R.id.reset_button).performClick();
        rapido.findViewById(R.id.inspection_time_button).performClick();
        esperar(1000);
        // After a reset, inspection starts a fresh count instead of staying at DNF.
        assertTrue(pantalla(rapido), pantalla(rapido).startsWith("IN+"));

        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        ActivityController<CubeContentActivity> contenido = Robolectric.buildActivity(CubeContentActivity.class, Ayuda.alContenido(cubo)).setup();
        contenido.get().findViewById(R.id.fullscreen_button).performClick();
        // The cube screen is paused, saved and stopped as real navigation would do, then restarted
        // after the full-screen solve. onRestart() rebuilds its times panel, which then lists the
        // new 8 s time.
        contenido.pause().saveInstanceState(new Bundle()).stop();
        Activity completa = Ayuda.arrancar(CronoActivity.class, shadowOf(contenido.get()).getNextStartedActivity());
        resolver(completa, 8000);
        assertEquals(Arrays.asList("00:08:000|" + cubo + "|Mi cubo|4x4x4|0|0"), Ayuda.tiempos());
        contenido.restart().start().resume();
        Ayuda.idle();
        assertEquals(Arrays.asList("00:08:000"), Ayuda.filas(contenido.get()));
    }
}
