package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void laAppArrancaConLaListaDeCubosYLaBienvenidaSoloLaPrimeraVez() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpeedCubeTimer);
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.createCubo("Mi cubo", "3x3x3");
        db.close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Ayuda.idle();
        ListView lista = activity.findViewById(R.id.cubos_listView);
        assertEquals(1, lista.getAdapter().getCount());
        Ayuda.layout(lista);
        assertEquals("Mi cubo", ((TextView) lista.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        AlertDialog bienvenida = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.welcome_message), Ayuda.mensaje(bienvenida));

        bienvenida.dismiss();
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        Ayuda.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
