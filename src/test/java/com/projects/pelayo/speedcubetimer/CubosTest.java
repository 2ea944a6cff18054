/*
 * Robolectric tests that drive the cube list in MainActivity, a cube's times screen and its chart
 * view through menu items, long presses, option lists and dialogs. They check both the rows on
 * screen and what Ayuda reads back from storage. Each test first stores cubes and times with
 * Ayuda.cubo and Ayuda.tiempos and only then opens a screen, so what the screen shows comes from
 * those rows. Stored time rows read as time, cube id, cube name, type, a flag that is 1 for a DNF,
 * then one more field.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** La lista de cubos, los tiempos de un cubo y las gráficas. */
@RunWith(RobolectricTestRunner.class)
public class CubosTest {

    /**
     * Adds a cube the way a user does: opens the new-cube menu item, fills the name, the type
     * spinner position and the free-text type field in the dialog, then accepts it.
     */
    private static void nuevoCubo(MainActivity activity, String nombre, int tipo, String otroTipo) {
        shadowOf(activity).clickMenuItem(R.id.nuevo_cubo);
        AlertDialog dialog = Ayuda.dialogo();
        ((EditText) dialog.findViewById(R.id.nombreCuboET)).setText(nombre);
        ((Spinner) dialog.findViewById(R.id.tipoCuboSpinner)).setSelection(tipo);
        ((EditText) dialog.findViewById(R.id.tipo_otro_cubo_EditText)).setText(otroTipo);
        Ayuda.aceptar();
    }

    /**
     * Searches the whole window, so it also finds labels inside fragments such as the chart panel.
     */
    private static String texto(Activity activity, int id) {
        return Ayuda.texto(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void anadirUnCuboDesdeElMenuConUnTipoDeLaListaYConOtroTipo() {
        MainActivity activity = Ayuda.principal();
        nuevoCubo(activity, "Rubik", 1, "");
        // Spinner position 1 with the text field empty stores 3x3x3, while position 10 stores the
        // text written there, so this row becomes Reloj|Clock.
        nuevoCubo(activity, "Reloj", 10, "Clock");

        // Stored cubes come back as name|type in the order they were added, and the list shows
        // only the names, in the same order.
        assertEquals(Arrays.asList("Rubik|3x3x3", "Reloj|Clock"), Ayuda.cubos());
        ListView lista = activity.findViewById(R.id.cubos_listView);
        assertEquals(Arrays.asList("Rubik", "Reloj"), Ayuda.textos(lista, R.id.row_text));
    }

    @Test
    public void opcionesDelCuboBorrarRenombrarYCambiarTipoConSusTiempos() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        Ayuda.tiempos(cubo, "00:10:000", "00:11:200 DNF");
        Ayuda.tiempos(Ayuda.cubo("Otro cubo", "2x2x2"), "00:05:000");
        MainActivity activity = Ayuda.principal();
        ListView lista = activity.findViewById(R.id.cubos_listView);

        // A long press opens the cube's option list: option 1 renames, option 2 changes the type
        // and option 0 deletes, each confirmed with Ayuda.aceptar.
        Ayuda.pulsarLargo(lista, 0);
        Ayuda.elegir(1);
        ((EditText) Ayuda.dialogo().findViewById(R.id.nombreCuboET)).setText("Rubik");
        Ayuda.aceptar();
        // Renaming also rewrites the name stored with the cube's times: the second time keeps its
        // DNF flag of 1 and now carries Rubik.
        assertEquals("00:11:200|" + cubo + "|Rubik|3x3x3|1|0", Ayuda.tiempos().get(1));
        Ayuda.pulsarLargo(lista, 0);
        Ayuda.elegir(2);
        ((Spinner) Ayuda.dialogo().findViewById(R.id.tipoCuboSpinner)).setSelection(6);
        Ayuda.aceptar();
        assertEquals(Arrays.asList("Rubik", "Otro cubo"), Ayuda.textos(lista, R.id.row_text));
        assertEquals("00:10:000|" + cubo + "|Rubik|Pyraminx|0|0", Ayuda.tiempos().get(0));

        Ayuda.pulsarLargo(lista, 0);
        Ayuda.elegir(0);
        Ayuda.aceptar();
        // Deleting the cube also removes its two times, leaving only the 2x2x2 time, yet its id
        // still loads a cube whose name is empty rather than nothing.
        assertEquals(Arrays.asList("Otro cubo"), Ayuda.textos(lista, R.id.row_text));
        assertEquals(1, Ayuda.tiempos().size());
        DbAdapter db = new DbAdapter(activity);
        db.open();
        assertEquals("", db.fetchCuboById(cubo).getNombre());
    }

    @Test
    public void losTiemposDeUnCuboConSuMediaMejorYMediaDeCincoYBorrarUno() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        // DNF times stay out of the mean and the best: 10+12+11+13+20 = 66 over 5 gives 13.200,
        // and the 9 DNF cannot be best, so best is 10. The average of five takes the last five
        // (12, 11, 13, DNF, 20), drops the best 11 and the DNF as worst, and 12+13+20 = 45 over 3
        // gives 15.000.
        Ayuda.tiempos(cubo, "00:10:000", "00:12:000", "00:11:000", "00:13:000", "00:09:000 DNF", "00:20:000");
        Activity activity = Ayuda.contenido(cubo);
        assertEquals(6, Ayuda.tiemposDelCubo(activity).getChildCount());
        assertEquals("00:13:200", texto(activity, R.id.tiempo_medio_text));
        assertEquals("00:10:000", texto(activity, R.id.mejor_tiempo_text));
        assertEquals("00:15:000", texto(activity, R.id.tiempo_medio_cinco_text));

        // Child 5 is the 20, the newest, since rows keep insertion order. After deleting it the
        // mean is 46/4 = 11.500, and the last five (10, 12, 11, 13, DNF) lose 10 and the DNF,
        // giving 36/3 = 12.000.
        Ayuda.tiemposDelCubo(activity).getChildAt(5).performLongClick();
        Ayuda.elegir(0);
        Ayuda.aceptar();
        assertEquals(5, Ayuda.tiemposDelCubo(activity).getChildCount());
        assertEquals("00:11:500", texto(activity, R.id.tiempo_medio_text));
        assertEquals("00:12:000", texto(activity, R.id.tiempo_medio_cinco_text));
    }

    @Test
    public void conDosDnfLaMediaDeCincoEsDnfYElMejorYLaMediaLosIgnoran() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        // Two DNFs among five make the average of five DNF, because dropping one worst still
        // leaves one; the mean and the best use only 10, 12 and 11, giving 11.000 and 10.000.
        Ayuda.tiempos(cubo, "00:05:000 DNF", "00:10:000", "00:12:000", "00:04:000 DNF", "00:11:000");
        Activity activity = Ayuda.contenido(cubo);
        assertEquals("DNF", texto(activity, R.id.tiempo_medio_cinco_text));
        assertEquals("00:10:000", texto(activity, R.id.mejor_tiempo_text));
        assertEquals("00:11:000", texto(activity, R.id.tiempo_medio_text));
        // Rows show DNF joined to the time text with no space.
        assertEquals(Arrays.asList("00:05:000DNF", "00:10:000", "00:12:000", "00:04:000DNF", "00:11:000"), Ayuda.filas(activity));
    }

    @Test
    public void conTiemposIgualesLasMediasQuitanSoloUnMejorYUnPeor() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        // With six equal times only one best and one worst are dropped, so three 10s remain and
        // the averages stay 10.000, also after deleting one and in the chart view.
        Ayuda.tiempos(cubo, "00:10:000", "00:10:000", "00:10:000", "00:10:000", "00:10:000", "00:10:000");
        Activity activity = Ayuda.contenido(cubo);
        assertEquals("00:10:000", texto(activity, R.id.tiempo_medio_cinco_text));
        Ayuda.tiemposDelCubo(activity).getChildAt(0).performLongClick();
        Ayuda.elegir(0);
        Ayuda.aceptar();
        assertEquals("00:10:000", texto(activity, R.id.tiempo_medio_cinco_text));
        activity.findViewById(R.id.fab_charts).performClick();
        Ayuda.idle();
        assertEquals("00:10:000|00:10:000", texto(activity, R.id.media_tres) + "|" + texto(activity, R.id.media_cinco));
    }

    @Test
    public void ordenarLosTiemposYBorrarlosTodosDesdeElMenuDelCubo() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        Ayuda.tiempos(cubo, "00:10:000", "00:12:000", "00:11:000", "00:13:000");
        Activity activity = Ayuda.contenido(cubo);
        // Child 3 is the 13, so 10, 12 and 11 remain, in insertion order, for the sort checks.
        Ayuda.tiemposDelCubo(activity).getChildAt(3).performLongClick();
        Ayuda.elegir(0);
        Ayuda.aceptar();

        // ordenar_mayor lists the slowest first and ordenar_menor the fastest first;
        // ordenar_recientes puts the newest first and ordenar_antiguos restores insertion order.
        shadowOf(activity).clickMenuItem(R.id.ordenar_mayor);
        assertEquals(Arrays.asList("00:12:000", "00:11:000", "00:10:000"), Ayuda.filas(activity));
        shadowOf(activity).clickMenuItem(R.id.ordenar_menor);
        assertEquals(Arrays.asList("00:10:000", "00:11:000", "00:12:000"), Ayuda.filas(activity));
        shadowOf(activity).clickMenuItem(R.id.ordenar_recientes);
        assertEquals(Arrays.asList("00:11:000", "00:12:000", "00:10:000"), Ayuda.filas(activity));
        shadowOf(activity).clickMenuItem(R.id.ordenar_antiguos);
        assertEquals(Arrays.asList("00:10:000", "00:12:000", "00:11:000"), Ayuda.filas(activity));

        // Deleting all times, once confirmed, empties both the list and storage; fetchLastTiempo
        // then gives a time of 00:00:000 instead of nothing.
        shadowOf(activity).clickMenuItem(R.id.borrar_tiempos);
        Ayuda.aceptar();
        assertEquals(Arrays.asList(), Ayuda.filas(activity));
        assertEquals(Arrays.asList(), Ayuda.tiempos());
        DbAdapter db = new DbAdapter(activity);
        db.open();
        assertEquals("00:00:000", db.fetchLastTiempo().getTiempo());
    }

    @Test
    public void todosLosTiemposConSuCuboYBorrarUno() {
        Ayuda.tiempos(Ayuda.cubo("Mi cubo", "3x3x3"), "00:10:000", "00:12:000");
        MainActivity activity = Ayuda.principal();
        shadowOf(activity).clickMenuItem(R.id.todos_los_tiempos);
        Ayuda.idle();
        // The all-times list shows each time with its cube's name in tipo_text and the cube type
        // in tiempo_tipo.
        ListView lista = activity.findViewById(R.id.tiempos_listView);
        assertEquals(Arrays.asList("00:10:000", "00:12:000"), Ayuda.textos(lista, R.id.row_text));
        assertEquals(Arrays.asList("Mi cubo", "Mi cubo"), Ayuda.textos(lista, R.id.tipo_text));
        assertEquals(Arrays.asList("3x3x3", "3x3x3"), Ayuda.textos(lista, R.id.tiempo_tipo));

        Ayuda.pulsarLargo(lista, 0);
        Ayuda.elegir(0);
        Ayuda.aceptar();
        assertEquals(Arrays.asList("00:12:000"), Ayuda.textos(lista, R.id.row_text));
    }

    @Test
    public void graficasConLasMediasYMejoresDeLosUltimosTiemposYSinDatos() {
        int cubo = Ayuda.cubo("Mi cubo", "3x3x3");
        // The last three (DNF, 13, 14) give best 13 and, with 13 and the DNF dropped, average 14.
        // The last five (12, 11, DNF, 13, 14) give best 11 and (12+13+14)/3 = 13. All six give
        // best 10 and (12+11+13+14)/4 = 12.500 once 10 and the DNF are dropped.
        Ayuda.tiempos(cubo, "00:10:000", "00:12:000", "00:11:000", "00:09:000 DNF", "00:13:000", "00:14:000");
        Activity activity = Ayuda.contenido(cubo);
        activity.findViewById(R.id.fab_charts).performClick();
        Ayuda.idle();
        assertEquals("00:13:000|00:14:000", texto(activity, R.id.mejor_tres) + "|" + texto(activity, R.id.media_tres));
        assertEquals("00:11:000|00:13:000", texto(activity, R.id.mejor_cinco) + "|" + texto(activity, R.id.media_cinco));
        assertEquals("00:10:000|00:12:500", texto(activity, R.id.mejor_total) + "|" + texto(activity, R.id.media_total));
        // With six times the five-time row is shown while the ten-time row stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.row_cinco).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.row_diez).getVisibility());

        activity.getFragmentManager().popBackStackImmediate(); //Lo que hace Atrás (Robolectric solo cierra la actividad)
        // Once every time is deleted, the charts button is no longer visible.
        shadowOf(activity).clickMenuItem(R.id.borrar_tiempos);
        Ayuda.aceptar();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_charts).getVisibility());
    }
}
