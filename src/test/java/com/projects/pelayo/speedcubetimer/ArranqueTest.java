/*
 * Checks the first launch. The application class is SpeedCubeTimer, the cube list shows a stored
 * cube's name and type, and the welcome dialog appears on the first launch but not on a second
 * one.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void laAppArrancaConLaListaDeCubosYLaBienvenidaSoloLaPrimeraVez() {
        assertTrue(Ayuda.app() instanceof SpeedCubeTimer);
        Ayuda.cubo("Mi cubo", "3x3x3");

        // Starts the activity directly instead of through Ayuda.principal(), so the welcome flag
        // is not preset.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Ayuda.idle();
        ListView lista = activity.findViewById(R.id.cubos_listView);
        assertEquals(Arrays.asList("Mi cubo"), Ayuda.textos(lista, R.id.row_text));
        assertEquals(Arrays.asList("3x3x3"), Ayuda.textos(lista, R.id.tipo_text));
        assertEquals(activity.getString(R.string.welcome_message), Ayuda.mensaje(Ayuda.dialogo()));

        Ayuda.dialogo().dismiss();
        // Resetting the shadow dialogs makes the latest-dialog lookup see only dialogs from the
        // second launch. Null there means the first launch saved the welcome flag.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        Ayuda.idle();
        assertNull(Ayuda.dialogo());
    }
}
