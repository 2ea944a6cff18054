/*
 * Robolectric tests of MainActivity under the sw600dp qualifier, where the cubes, a cube's times
 * and the timer sit in three fragment containers. The tests open a cube from the list, close it in
 * three ways and change settings. After each step they check which fragment class fills each
 * container, the id argument passed to the timer fragment, MainActivity.getCuboId, and whether the
 * action bar shows the up arrow.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** El modo tablet: la lista de cubos, los tiempos y el cronómetro uno al lado del otro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    /**
     * Returns the fragment now placed in the given container id.
     */
    private static Fragment panel(MainActivity activity, int panel) {
        return activity.getFragmentManager().findFragmentById(panel);
    }

    /** Clase del fragmento de cada panel y el id que recibe el cronómetro. */
    private static String paneles(MainActivity activity) {
        // With no cube open the result is CuboFragment TimeFragment NoID -1. An open cube puts
        // CubeContentTabletFragment in the middle and its id twice, followed by ↑ when
        // DISPLAY_HOME_AS_UP is set.
        return panel(activity, R.id.contenedor_cubos).getClass().getSimpleName() + " "
                + panel(activity, R.id.contenedor_tiempos).getClass().getSimpleName() + " "
                + panel(activity, R.id.contenedor_crono).getArguments().getString("id") + " " + activity.getCuboId()
                + ((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? " ↑" : "");
    }

    private static void abrirCubo(MainActivity activity) {
        ListView lista = activity.findViewById(R.id.cubos_listView);
        // ListView children exist only after layout, so the list is laid out before getChildAt(0)
        // is clicked.
        Ayuda.layout(lista);
        lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
        Ayuda.idle();
    }

    @Test
    public void unCuboAbiertoLlenaLosPanelesYArribaAtrasOBorrarloLosVacian() {
        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        MainActivity activity = Ayuda.principal();
        assertEquals("CuboFragment TimeFragment NoID -1", paneles(activity));

        abrirCubo(activity);
        assertEquals("CuboFragment CubeContentTabletFragment " + cubo + " " + cubo + " ↑", paneles(activity));
        // The up button, the back key and deleting the open cube from its long-press menu each
        // return all three panels to the no-cube state.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Ayuda.idle();
        assertEquals("CuboFragment TimeFragment NoID -1", paneles(activity));

        abrirCubo(activity);
        activity.onBackPressed();
        Ayuda.idle();
        assertEquals("CuboFragment TimeFragment NoID -1", paneles(activity));

        abrirCubo(activity);
        Ayuda.pulsarLargo(activity.findViewById(R.id.cubos_listView), 0);
        Ayuda.elegir(0);
        Ayuda.aceptar();
        assertEquals("CuboFragment TimeFragment NoID -1", paneles(activity));
    }

    @Test
    public void losAjustesRecarganElCronoDelCuboAbiertoYQuitarElModoTabletVuelveAlTelefono() {
        int cubo = Ayuda.cubo("Mi cubo", "4x4x4");
        // Marks the welcome dialog as already shown before the activity is built and set up.
        MainActivity.saveBooleanPreferenceInDatabase("welcome_dialog_showed", true, Ayuda.app());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ayuda.idle();
        abrirCubo(controller.get());
        SettingsFragment ajustes = AjustesTest.ajustes(controller.get());

        // Changing scroll_setting or tiempo_semaforo each replace the timer fragment with a new
        // instance, checked by identity, and the new one still gets the open cube's id.
        Fragment crono = panel(controller.get(), R.id.contenedor_crono);
        AjustesTest.pulsar(ajustes, "scroll_setting");
        assertNotSame(crono, panel(controller.get(), R.id.contenedor_crono));
        crono = panel(controller.get(), R.id.contenedor_crono);
        AjustesTest.escribir(ajustes, "tiempo_semaforo", "1");
        assertNotSame(crono, panel(controller.get(), R.id.contenedor_crono));
        assertEquals(String.valueOf(cubo), panel(controller.get(), R.id.contenedor_crono).getArguments().getString("id"));

        // Pressing tablet_mode_status removes the times container and leaves CuboFragment in the
        // cubes container, which is the phone layout.
        AjustesTest.pulsar(ajustes, "tablet_mode_status");
        assertNull(controller.get().findViewById(R.id.contenedor_tiempos));
        assertEquals(CuboFragment.class, panel(controller.get(), R.id.contenedor_cubos).getClass());
    }
}
