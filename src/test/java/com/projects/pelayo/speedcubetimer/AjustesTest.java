/*
 * Drives the settings screen through the real menu and checks what it changes elsewhere. The
 * stopwatch picks up the edited values when it opens. A backup written to a document URI brings
 * deleted cubes back. Deleting all data needs confirmation. The rating entry starts a view intent.
 * The helpers open settings in the cube-list container, click a preference by key, and type into
 * an EditTextPreference one key at a time so its input filters apply.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** La pantalla de ajustes: valores que lee el cronómetro, copia de seguridad, borrar datos y enlace web. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    /**
     * Settings replaces the cube list, so the fragment is looked up in that container once idle()
     * has run the pending transaction.
     */
    static SettingsFragment ajustes(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.ajustes);
        Ayuda.idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.contenedor_cubos);
    }

    static void pulsar(SettingsFragment ajustes, String clave) {
        ajustes.findPreference(clave).performClick(ajustes.getPreferenceScreen());
        Ayuda.idle();
    }

    /** Escribe tecla a tecla en el diálogo de la preferencia (con sus filtros) y lo acepta; devuelve lo escrito. */
    static String escribir(SettingsFragment ajustes, String clave, String teclas) {
        pulsar(ajustes, clave);
        EditText texto = ((EditTextPreference) ajustes.findPreference(clave)).getEditText();
        // Clearing first makes each call start from an empty field. The returned text is what the
        // filters let through, not what was typed.
        texto.setText("");
        for (char tecla : teclas.toCharArray()) {
            texto.getText().append(tecla);
        }
        Ayuda.aceptar();
        return texto.getText().toString();
    }

    @Test
    public void losAjustesLosLeeElCronoAlAbrirse() {
        List<ShadowMediaPlayer> pitidos = new ArrayList<>();
        // Gives every data source a 100 ms duration so the shadow media player can prepare the
        // inspection beep. The create listener collects each player so its state can be checked
        // later.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> pitidos.add(shadow));
        MainActivity activity = Ayuda.principal();
        SettingsFragment ajustes = ajustes(activity);
        // Sets the light time to 1 s and inspection to 5 s, toggles the sound and scroll options,
        // and picks the third theme. Its white button text is checked once the stopwatch opens.
        escribir(ajustes, "tiempo_semaforo", "1.000");
        escribir(ajustes, "tiempo_inspeccion", "5");
        pulsar(ajustes, "inspection_sound");
        pulsar(ajustes, "scroll_setting");
        pulsar(ajustes, "chrono_theme");
        Ayuda.elegir(2);

        ShadowChoreographer.setPaused(true);
        Activity crono = CronoTest.cronoRapido();
        assertEquals(crono.getString(R.string.crono_rapido), ShadowToast.getTextOfLatestToast());
        assertEquals(CronoTest.color(R.color.white), ((Button) crono.findViewById(R.id.cronoButton1)).getCurrentTextColor());
        crono.findViewById(R.id.inspection_time_button).performClick();
        CronoTest.esperar(1000);
        // With a 5 s inspection, the display 1 s after starting reads "IN+04:...".
        assertTrue(CronoTest.pantalla(crono), CronoTest.pantalla(crono).startsWith("IN+04:"));
        CronoTest.esperar(3000);
        assertEquals(ShadowMediaPlayer.State.PREPARED, pitidos.get(pitidos.size() - 1).getState());
        CronoTest.esperar(4000);
        // At 8 s, past the 5 s inspection, the display reads DNF.
        assertEquals("DNF", CronoTest.pantalla(crono));

        crono.findViewById(R.id.reset_button).performClick();
        CronoTest.tocar(crono, R.id.cronoButton1, MotionEvent.ACTION_DOWN);
        CronoTest.tocar(crono, R.id.cronoButton2, MotionEvent.ACTION_DOWN);
        CronoTest.esperar(1000);
        // Holding both buttons for only 1 s already turns the second light green, because the
        // light time is now 1.000 s.
        assertEquals(CronoTest.color(R.color.green), CronoTest.luz(crono, R.id.semaforo2));
    }

    @Test
    public void elTiempoDelSemaforoAdmiteDosCifrasOTresDecimales() {
        SettingsFragment ajustes = ajustes(Ayuda.principal());
        // "1.2345" keeps three decimals and becomes "1.234". "123" keeps two whole digits and
        // becomes "12".
        assertEquals("1.234", escribir(ajustes, "tiempo_semaforo", "1.2345"));
        assertEquals("12", escribir(ajustes, "tiempo_semaforo", "123"));
    }

    @Test
    public void copiaDeSeguridadYRestauracionDevuelvenLosCubosBorrados() throws Exception {
        Ayuda.cubo("Guardado", "3x3x3");
        MainActivity activity = Ayuda.principal();
        SettingsFragment ajustes = ajustes(activity);
        File copia = new File(activity.getCacheDir(), "SpeedCubeTimer.bak");

        pulsar(ajustes, "create_backup");
        Intent crear = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, crear.getAction());
        Uri documento = Uri.parse("content://documentos/SpeedCubeTimer.bak");
        boolean[] cerrada = {false};
        // The document URI is backed by a real file in the cache directory, and the overridden
        // close() records whether the fragment closed the stream.
        shadowOf(activity.getContentResolver()).registerOutputStream(documento, new FileOutputStream(copia) {
            @Override
            public void close() throws IOException {
                cerrada[0] = true;
                super.close();
            }
        });
        PrintStream salida = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream())); //readFileBytes escribe la base de datos en la salida
        // No document picker runs, so the picked URI is handed straight to onActivityResult.
        // Request code 1000 answers the create-backup request and 2000 the restore one.
        ajustes.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(documento));
        // Standard output is restored at once so later test output is not lost.
        System.setOut(salida);
        assertEquals(activity.getString(R.string.copia_creada), ShadowToast.getTextOfLatestToast());
        assertTrue(cerrada[0]);
        Ayuda.cubo("Nuevo", "2x2x2");
        DbAdapter db = new DbAdapter(activity);
        db.open();
        // "Nuevo" is added after the backup and then every cube is deleted. After the restore only
        // "Guardado" must exist, which proves the backup contents came back.
        db.deleteAllCubos();
        db.close();

        pulsar(ajustes, "restore_backup");
        Intent abrir = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, abrir.getAction());
        ajustes.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copia)));
        assertEquals(activity.getString(R.string.restauracion_correcta), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Guardado|3x3x3"), Ayuda.cubos());
    }

    @Test
    public void borrarTodosLosDatosSoloSiSeAcepta() {
        Ayuda.tiempos(Ayuda.cubo("Mi cubo", "3x3x3"), "00:10:000");
        SettingsFragment ajustes = ajustes(Ayuda.principal());
        pulsar(ajustes, "borrar_datos");
        // Cancelling the confirmation must leave the cube in place.
        Ayuda.dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ayuda.idle();
        assertEquals(1, Ayuda.cubos().size());

        pulsar(ajustes, "borrar_datos");
        Ayuda.aceptar();
        // Accepting empties both the cube and the time tables.
        assertEquals(Collections.emptyList(), Ayuda.cubos());
        assertEquals(Collections.emptyList(), Ayuda.tiempos());
    }

    @Test
    public void elEnlaceWebAbreSuDireccion() {
        MainActivity activity = Ayuda.principal();
        pulsar(ajustes(activity), "valorar");
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The rating entry must start a view intent for the fixed web address built from the
        // package name.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.projects.pelayo.speedcubetimer", web.getDataString());
    }
}
