/*
 * Lists the saved cubes from the database and opens a chosen cube's times. Normally this starts
 * CubeContentActivity; in tablet mode it asks MainActivity to load the times and timer panes. A
 * long press offers to delete, rename or change the type of a cube, and each action writes through
 * DbAdapter and then rebuilds the list with loadCubeList. Rename and type change also copy the
 * cube's new name and type onto every stored time of that cube via syncTimesWithCube. In tablet
 * mode each of these three actions ends by resetting both panes with "NoID".
 */
package com.projects.pelayo.speedcubetimer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.projects.pelayo.speedcubetimer.models.Cube;
import com.projects.pelayo.speedcubetimer.models.Time;

import java.util.ArrayList;

public class CuboFragment extends Fragment {

    private DbAdapter dbAdapter;
    private View rootView;
    private Cube selectedCube;
    /**
     * True only when the layout resource marks a tablet and the tablet_mode_status setting is on.
     * It decides how a list click opens a cube.
     */
    private boolean tabletMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cubos_fragment, container, false);

        //Check if the tablet mode was activated
        if (tabletMode = getResources().getBoolean(R.bool.isTablet)) {

            // The resource flag is assigned inside the if condition. When it is true, the stored
            // preference, which defaults to true, makes the final decision.
            tabletMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("tablet_mode_status", true);

        }

        loadCubeList();

        // The welcome dialog is shown once, because the flag saved right after it stops it on
        // later creations.
        if ((getActivity() != null) && !MainActivity.loadBooleanPreferenceInDatabase("welcome_dialog_showed", getActivity())) {

            ((MainActivity) getActivity()).showDialog(getString(R.string.welcome_to_sct), getString(R.string.welcome_message));

            MainActivity.saveBooleanPreferenceInDatabase("welcome_dialog_showed", true, getActivity());
        }

        return rootView;
    }

    /**
     * Copies the cube's current name and type into each time row stored under its id, with one
     * fetch and one update per time. It reads the cube back from the database, so it must run
     * after the cube row itself was updated.
     */
    private void syncTimesWithCube(int id) {

        Integer[] ids;

        Cursor cursor;

        dbAdapter.open();

        selectedCube = dbAdapter.fetchCuboById(id);

        cursor = dbAdapter.fetchAllTiemposByCuboId(id);

        dbAdapter.close();

        ids = readIds(cursor);

        cursor.close();

        String cubeName = selectedCube.getNombre();

        String cubeType = selectedCube.getTipo();

        dbAdapter.open();

        for (Integer timeId : ids) {

            Time time = dbAdapter.fetchTiempoById(timeId);

            time.setNombreCubo(cubeName);

            time.setTipoCubo(cubeType);

            dbAdapter.updateTiempos(time);

        }

        dbAdapter.close();

    }

    /**
     * Queries every cube and binds the nombre and tipo columns to the row views. Each call creates
     * a new DbAdapter, so the dbAdapter field is first set here and replaced on every reload.
     */
    private void loadCubeList() {

        ListView listView = (ListView) rootView.findViewById(R.id.cubos_listView);

        //Elimina las lineas divisorias entre las celdas de la lista
        listView.setDivider(null);

        listView.setLongClickable(true);

        dbAdapter = new DbAdapter(getActivity());

        Cursor cursor;

        dbAdapter.open();

        cursor = dbAdapter.fetchAllCubos();

        dbAdapter.close();

        String[] from = {"nombre",
                "tipo"};

        int[] to = new int[]{R.id.row_text, R.id.tipo_text};

        RowCursorAdapter cursorAdapter =
                new RowCursorAdapter(
                        getActivity(),
                        R.layout.cubos_row,
                        cursor,
                        from,
                        to,
                        0);

        // Closes the cursor of the adapter being replaced, so a reload does not leave the previous
        // query open.
        if (listView.getAdapter() != null) {
            ((RowCursorAdapter) listView.getAdapter()).getCursor().close();
        }

        listView.setAdapter(cursorAdapter);

        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {

                // id is the cube's row id from the cursor. The activity path sends it as a long
                // extra, and the tablet path passes it to MainActivity as a string.
                if (!tabletMode) {

                    Intent intent = new Intent(getActivity(), CubeContentActivity.class);

                    intent.putExtra("id", id);

                    startActivity(intent);

                } else {

                    MainActivity mainActivity = (MainActivity) getActivity();

                    mainActivity.tabletClicked();

                    mainActivity.setCuboId((int) id);

                    mainActivity.cargarFragmentoTiempos(String.valueOf(id));

                    mainActivity.cargarFragmentoCrono(String.valueOf(id));

                }

            }

        });

        listView.setLongClickable(true);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {

                showCubeOptions(id);

                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true;

            }
        });
    }

    private Integer[] readIds(Cursor cursor) {

        ArrayList<Integer> idsIntegerList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            idsIntegerList.add(cursor.getInt(cursor.getColumnIndex("_id")));

            cursor.moveToNext();

        }

        return idsIntegerList.toArray(new Integer[idsIntegerList.size()]);
    }

    /**
     * On confirmation, removes the cube row and the times stored under its id, then rebuilds the
     * list.
     */
    private void confirmDeleteCube(final long id) {

        new AlertDialog.Builder(getActivity())
                .setTitle(getText(R.string.eliminar))
                .setMessage(getText(R.string.al_borrar_este_cubo))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dbAdapter.open();

                        dbAdapter.deleteCuboById((int) id);

                        dbAdapter.deleteTiemposByCuboId((int) id);

                        dbAdapter.close();

                        loadCubeList();

                        if (tabletMode) {

                            MainActivity mainActivity = (MainActivity) getActivity();

                            mainActivity.tabletBack();

                            // Reloads both panes with "NoID" in place of the removed cube's id.
                            mainActivity.cargarFragmentoTiempos("NoID");

                            mainActivity.cargarFragmentoCrono("NoID");

                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Do nothing

                    }

                }).show();

    }

    /**
     * The option index follows the order of R.array.opciones_cubo: 0 deletes, 1 renames, 2 changes
     * the type. Any other index does nothing.
     */
    private void showCubeOptions(final long id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence[] items = getResources().getTextArray(R.array.opciones_cubo);

        builder.setTitle(getText(R.string.opciones))
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The 'which' argument contains the index position
                        // of the selected item

                        switch (which) {

                            case 0:

                                confirmDeleteCube(id);

                                break;

                            case 1:

                                showRenameDialog(id);

                                break;

                            case 2:

                                showChangeTypeDialog(id);

                                break;

                        }
                    }
                }).show();

    }

    /**
     * Loads the cube into selectedCube before the dialog is built, so the field starts with the
     * current name. The save handler edits and writes back that same object.
     */
    private void showRenameDialog(final long id) {

        dbAdapter.open();

        selectedCube = dbAdapter.fetchCuboById((int) id);

        dbAdapter.close();


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_cambiar_nombre, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                // Add action buttons
                .setTitle(getText(R.string.cambiar_nombre));

        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.nombreCuboET);

        nameEdit.setText(selectedCube.getNombre());

        builder.setPositiveButton(getText(R.string.guardar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The text is saved as typed, including an empty string.
                String cubeName = nameEdit.getText().toString();

                selectedCube.setNombre(cubeName);

                dbAdapter.open();

                dbAdapter.updateCubos(selectedCube);

                dbAdapter.close();

                // Once the cube row is updated, the new name is pushed to its times and the list
                // is rebuilt.
                syncTimesWithCube(selectedCube.getId());

                loadCubeList();

                if (tabletMode) {

                    MainActivity mainActivity = (MainActivity) getActivity();

                    mainActivity.tabletBack();

                    mainActivity.cargarFragmentoTiempos("NoID");

                    mainActivity.cargarFragmentoCrono("NoID");

                }

            }
        })
                .setNegativeButton(getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Do nothing

                    }
                }).show();

    }

    /**
     * Follows the same flow as showRenameDialog, but for the type. A spinner offers the known
     * types, and a free-text field is used when the "other" entry is chosen.
     */
    private void showChangeTypeDialog(final long id) {

        dbAdapter.open();

        selectedCube = dbAdapter.fetchCuboById((int) id);

        dbAdapter.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_cambiar_tipo, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                // Add action buttons
                .setTitle(getText(R.string.cambiar_tipo));

        final EditText otherTypeEdit = (EditText) dialogView.findViewById(R.id.tipo_otro_cubo_EditText);

        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.tipoCuboSpinner);

        if (spinner != null) {

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapterView, View view, int item, long id) {

                    // Finds the position of the "other" entry in R.array.tipo_cubos by scanning.
                    // The array must contain that exact string for the scan to stop.
                    String[] array = getResources().getStringArray(R.array.tipo_cubos);

                    String otro = getText(R.string.otro).toString();

                    int i = 0;

                    while (!array[i].equals(otro)) {

                        i++;

                    }

                    // The free-text field is shown only while "other" is selected. INVISIBLE keeps
                    // its space in the layout.
                    if (item == i) {

                        otherTypeEdit.setVisibility(View.VISIBLE);

                    } else {

                        otherTypeEdit.setVisibility(View.INVISIBLE);

                    }

                }

                public void onNothingSelected(AdapterView<?> av) {

                }

            });

        }

        builder.setPositiveButton(getText(R.string.guardar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String cubeType = "";

                // A known type is stored by its spinner label. Choosing "other" stores the typed
                // text instead.
                if (!spinner.getSelectedItem().equals(getText(R.string.otro))) {

                    cubeType = spinner.getSelectedItem().toString();

                } else {

                    cubeType = otherTypeEdit.getText().toString();

                }

                selectedCube.setTipo(cubeType);

                dbAdapter.open();

                dbAdapter.updateCubos(selectedCube);

                dbAdapter.close();

                syncTimesWithCube(selectedCube.getId());

                loadCubeList();

                if (tabletMode) {

                    MainActivity mainActivity = (MainActivity) getActivity();

                    mainActivity.tabletBack();

                    mainActivity.cargarFragmentoTiempos("NoID");

                    mainActivity.cargarFragmentoCrono("NoID");

                }

            }
        })
                .setNegativeButton(getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Do nothing

                    }
                }).show();

    }

}
