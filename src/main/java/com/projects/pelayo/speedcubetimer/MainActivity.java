/*
 * Hosts up to three panels: the cube list, the times panel and the stopwatch panel. It fills only
 * those whose container exists in the layout returned by getLayoutId(), so subclasses reuse the
 * same logic by overriding the layout and the starting id. The id "NoID" means no cube. cuboId
 * holds the cube opened in tablet mode, with -1 meaning none. Settings and all-times views replace
 * the cube list, and charts replace the times panel, each on the back stack, so back returns to
 * the earlier panel.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pantalla principal: la lista de cubos y, en modo tablet, los paneles de tiempos y de cronómetro.
 * CronoActivity y CubeContentActivity la extienden y solo cambian los paneles que contiene su layout.
 */
public class MainActivity extends AppCompatActivity {

    private int cuboId = -1;

    /**
     * Passing null instead of savedInstanceState keeps the fragment manager from restoring earlier
     * fragments, so the replace calls below are the only ones that fill the containers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Los paneles se cargan de nuevo según las preferencias actuales (el modo tablet puede haber cambiado)
        super.onCreate(null);
        setContentView(getLayoutId());

        // The cube list is added only when the chosen layout has its container, so layouts without
        // it simply skip it.
        if (findViewById(R.id.contenedor_cubos) != null) {
            getFragmentManager().beginTransaction().replace(R.id.contenedor_cubos, new CuboFragment()).commit();
        }
        // The starting id depends on the class. Here it is "NoID". CronoActivity uses the intent's
        // string extra. CubeContentActivity uses the long extra as text, so a missing extra
        // becomes "-1", which is handled as a cube id rather than as "NoID".
        String id = getIdInicial();
        cargarFragmentoTiempos(id);
        cargarFragmentoCrono(id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //Al volver (del cronómetro a pantalla completa) el panel de tiempos del cubo muestra los tiempos guardados
        Fragment tiempos = getFragmentManager().findFragmentById(R.id.contenedor_tiempos);
        // Only a cube's content panel is rebuilt. A TimeFragment or ChartFragment in that
        // container is left as it is, and the new fragment gets the same id as the old one.
        if (tiempos instanceof CubeContentTabletFragment) {
            cargarFragmentoTiempos(tiempos.getArguments().getString("id"));
        }
    }

    /**
     * Both conditions must hold: the isTablet resource and the "tablet_mode_status" preference,
     * which defaults to true. A tablet therefore uses the tablet layout until the user turns the
     * preference off.
     */
    protected int getLayoutId() {
        boolean tabletMode = getResources().getBoolean(R.bool.isTablet)
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tablet_mode_status", true);

        return tabletMode ? R.layout.activity_main_tablet : R.layout.activity_main;
    }

    protected String getIdInicial() {
        return "NoID";
    }

    /**
     * Does nothing when the layout has no times container. "NoID" gives a TimeFragment with
     * isOnFragment "true", and any other id, "-1" included, gives the cube's content fragment. id
     * must be non-null, since equals is called on it.
     */
    public void cargarFragmentoTiempos(String id) {
        if (findViewById(R.id.contenedor_tiempos) != null) {
            Fragment fragment;
            Bundle args = new Bundle();

            if (id.equals("NoID")) {
                fragment = new TimeFragment();
                args.putString("isOnFragment", "true");
            } else {
                fragment = new CubeContentTabletFragment();
                args.putString("id", id);
            }
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.contenedor_tiempos, fragment).commit();
        }
    }

    /**
     * The stopwatch panel receives the id exactly as given, "NoID" included, and is not put on the
     * back stack.
     */
    public void cargarFragmentoCrono(String id) {
        if (findViewById(R.id.contenedor_crono) != null) {
            Fragment fragment = new CronoFragment();
            Bundle args = new Bundle();
            args.putString("id", id);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.contenedor_crono, fragment).commit();
        }
    }

    public void loadChartFragment(DatosGrafica[] datos) {
        Fragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("datosGrafica", datos);
        fragment.setArguments(args);
        // Adding to the back stack lets back remove the chart and bring back the times panel it
        // replaced.
        getFragmentManager().beginTransaction().replace(R.id.contenedor_tiempos, fragment).addToBackStack(null).commit();
    }

    private void mostrarEnPrincipal(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.contenedor_cubos, fragment).addToBackStack(null).commit();
    }

    public int getCuboId() {
        return cuboId;
    }

    public void setCuboId(int cuboId) {
        this.cuboId = cuboId;
    }

    public void tabletClicked() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clears the open cube and hides the up arrow that tabletClicked() showed.
     */
    public void tabletBack() {
        cuboId = -1;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Clears the cube state first, then resets both panels to "NoID" so they no longer refer to
     * the closed cube.
     */
    private void cerrarCubo() {
        tabletBack();
        cargarFragmentoTiempos("NoID");
        cargarFragmentoCrono("NoID");
    }

    @Override
    public void onBackPressed() {
        // A cube is closed only when the back stack is empty. With a cube open and settings shown,
        // the first back pops settings and the second closes the cube.
        if (cuboId != -1 && getFragmentManager().getBackStackEntryCount() == 0) {
            cerrarCubo();
        } else {
            super.onBackPressed();
        }
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An unset key reads as false, so a flag that was never saved counts as not done.
     */
    public static boolean loadBooleanPreferenceInDatabase(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    public static void saveBooleanPreferenceInDatabase(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only where the cube list exists. Returning true still shows an
        // options menu, which is empty elsewhere.
        if (findViewById(R.id.contenedor_cubos) != null) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home is handled here only while a cube is open. Otherwise it falls through to the
        // superclass.
        if (itemId == android.R.id.home && cuboId != -1) {
            cerrarCubo();
        } else if (itemId == R.id.nuevo_cubo) {
            showNewCubeDialog();
        } else if (itemId == R.id.todos_los_tiempos) {
            Fragment fragment = new TimeFragment();
            Bundle args = new Bundle();
            args.putString("isOnFragment", "false");
            fragment.setArguments(args);
            mostrarEnPrincipal(fragment);
        } else if (itemId == R.id.crono_sin_cubo) {
            // The quick stopwatch is the full-screen activity started with the "NoID" id.
            Intent intent = new Intent(this, CronoActivity.class);
            intent.putExtra("id", "NoID");
            startActivity(intent);
        } else if (itemId == R.id.ajustes) {
            mostrarEnPrincipal(new SettingsFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showNewCubeDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_nuevo_cubo, null);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.nombreCuboET);
        final EditText otherTypeEdit = (EditText) dialogView.findViewById(R.id.tipo_otro_cubo_EditText);
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.tipoCuboSpinner);
        final String otro = getString(R.string.otro);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int item, long id) {
                // The free-text type field is shown only while the selected item equals the "otro"
                // string. INVISIBLE keeps its space in the layout.
                otherTypeEdit.setVisibility(otro.equals(spinner.getSelectedItem()) ? View.VISIBLE : View.INVISIBLE);
            }

            public void onNothingSelected(AdapterView<?> av) {
            }
        });

        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.nuevo_cubo))
                .setView(dialogView)
                .setPositiveButton(getText(R.string.guardar), (dialog, which) -> {
                    // With "otro" selected, the typed text is used as the type exactly as entered.
                    // Otherwise the spinner's text is used.
                    String tipo = otro.equals(spinner.getSelectedItem())
                            ? otherTypeEdit.getText().toString() : spinner.getSelectedItem().toString();
                    // After the row is stored and the adapter closed, the cube list is replaced
                    // with a new CuboFragment so it shows the new cube.
                    DbAdapter dbAdapter = new DbAdapter(this);
                    dbAdapter.open();
                    dbAdapter.createCubo(nameEdit.getText().toString(), tipo);
                    dbAdapter.close();
                    getFragmentManager().beginTransaction().replace(R.id.contenedor_cubos, new CuboFragment()).commit();
                })
                .setNegativeButton(getText(R.string.cancelar), null)
                .show();
    }
}
