/*
 * Not an assertion test. It is a JUnit entry point that boots the app under Robolectric and starts
 * MainActivity through its full lifecycle. It then prints the application class, the activity
 * title, every visible non-empty text on screen and, when one exists, the texts of the latest
 * dialog.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Arranque de la app en su anfitrión, Robolectric (no es un test del conjunto: `mvn -q test -Dtest=Arranque`):
 * crea SpeedCubeTimer y MainActivity e imprime los textos que muestra la pantalla principal.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        System.out.println("Aplicación: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        Ayuda.idle();
        System.out.println("Pantalla: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View pantalla = activity.getWindow().getDecorView();
        // Measuring and laying out the window at 1000x2000 lets lists create their rows before the
        // texts are collected.
        Ayuda.layout(pantalla);
        imprimirTextos(pantalla);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("Diálogo:");
            imprimirTextos(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth first. A TextView (including a Button) is printed only when shown and
     * non-empty, and is never descended into. Only ViewGroups are searched further.
     */
    private static void imprimirTextos(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
