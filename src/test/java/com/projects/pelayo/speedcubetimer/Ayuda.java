package com.projects.pelayo.speedcubetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Ayudas comunes de los tests: base de datos, looper principal, listas y diálogos. */
final class Ayuda {

    private Ayuda() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the id from the last row of fetchAllCubos, so it expects the new cube to come last.
     * Column 0 is the id.
     */
    static int cubo(String nombre, String tipo) {
        DbAdapter db = new DbAdapter(app());
        db.open();
        db.createCubo(nombre, tipo);
        Cursor c = db.fetchAllCubos();
        c.moveToLast();
        int id = c.getInt(0);
        c.close();
        db.close();
        return id;
    }

    /** Guarda los tiempos del cubo; un tiempo que acaba en " DNF" se guarda como DNF. */
    static void tiempos(int cubo, String... tiempos) {
        DbAdapter db = new DbAdapter(app());
        db.open();
        for (String t : tiempos) {
            // Name and type are always "Mi cubo" and "3x3x3". A trailing " DNF" is stripped and
            // stored as dnf 1.
            db.createTiempo(t.replace(" DNF", ""), cubo, "Mi cubo", "3x3x3", t.endsWith("DNF") ? 1 : 0, 0);
        }
        db.close();
    }

    /** Filas de la tabla de tiempos como "tiempo|cubo|nombre|tipo|dnf|plustwo". */
    static List<String> tiempos() {
        DbAdapter db = new DbAdapter(app());
        db.open();
        List<String> filas = filas(db.fetchAllTiempos());
        db.close();
        return filas;
    }

    /** Filas de la tabla de cubos como "nombre|tipo". */
    static List<String> cubos() {
        DbAdapter db = new DbAdapter(app());
        db.open();
        List<String> filas = filas(db.fetchAllCubos());
        db.close();
        return filas;
    }

    /**
     * Skips column 0 (the id) and joins the rest with '|'. Closes the cursor.
     */
    private static List<String> filas(Cursor c) {
        List<String> filas = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            StringBuilder fila = new StringBuilder(c.getString(1));
            for (int i = 2; i < c.getColumnCount(); i++) {
                fila.append('|').append(c.getString(i));
            }
            filas.add(fila.toString());
        }
        c.close();
        return filas;
    }

    /** La pantalla principal, con la bienvenida ya vista. */
    static MainActivity principal() {
        // Marks the welcome as seen so no welcome dialog opens.
        MainActivity.saveBooleanPreferenceInDatabase("welcome_dialog_showed", true, app());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** Los paneles de tiempos y cronómetro de un cubo (CubeContentActivity, modo teléfono). */
    static Activity contenido(int cubo) {
        return arrancar(CubeContentActivity.class, alContenido(cubo));
    }

    static Intent alContenido(int cubo) {
        // Put as a long because CubeContentActivity reads getLongExtra; an int extra would read as
        // -1.
        return new Intent(app(), CubeContentActivity.class).putExtra("id", (long) cubo);
    }

    static Activity arrancar(Class<? extends Activity> clase, Intent intent) {
        // setup() runs create, start and resume before the looper is idled.
        Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs pending main looper tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View view) {
        // Lists create their rows only after measure and layout; 1000x2000 px fits the rows these
        // tests use.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** Los textos de la vista de id dado en cada fila visible de la lista. */
    static List<String> textos(ListView lista, int id) {
        layout(lista);
        List<String> textos = new ArrayList<>();
        // Only rows laid out on screen, not every item in the adapter.
        for (int i = 0; i < lista.getChildCount(); i++) {
            textos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        }
        return textos;
    }

    /** La lista de tiempos del panel del cubo, medida y colocada. */
    static RecyclerView tiemposDelCubo(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        layout(recycler);
        return recycler;
    }

    /** Cada fila de la lista de tiempos del cubo: el tiempo y su penalización. */
    static List<String> filas(Activity activity) {
        RecyclerView recycler = tiemposDelCubo(activity);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Time and penalty are joined with no separator, e.g. "00:12:345" when there is no
            // penalty.
            filas.add(texto(recycler.getChildAt(i), R.id.contenido_row_text)
                    + texto(recycler.getChildAt(i), R.id.contenid_row_penalti));
        }
        return filas;
    }

    static void pulsarLargo(ListView lista, int posicion) {
        layout(lista);
        // Calls the listener directly instead of simulating a long press.
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(posicion), posicion,
                lista.getItemIdAtPosition(posicion));
        idle();
    }

    static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String mensaje(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Elige la opción de la lista del último diálogo. */
    static void elegir(int opcion) {
        shadowOf(dialogo()).clickOnItem(opcion);
        idle();
    }

    static void aceptar() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
