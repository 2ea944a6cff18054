/*
 * Lists every stored time in a ListView fed by a DbAdapter cursor, showing each time with its
 * cube's name and type. A long press opens an options dialog whose first entry asks for
 * confirmation and then deletes that time. The list is then reloaded, and in tablet mode
 * MainActivity also reloads its chrono and times fragments for the deleted time's cube. The
 * isOnFragment argument, parsed from a string, removes the list's margins when true.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class TimeFragment extends Fragment {

    private ListView listView;
    private DbAdapter dbAdapter;
    /**
     * True only for a tablet with tablet_mode_status on, as worked out in onCreateView.
     */
    private boolean isTablet;

    /**
     * The cube id is read before deleting, since the row is gone afterwards. In tablet mode it
     * tells MainActivity which cube's chrono and times fragments to reload.
     */
    private void confirmDeleteTime(final long id) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getText(R.string.eliminar))
                .setMessage(getText(R.string.se_eliminara_el_tiempo))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dbAdapter.open();
                        int cubo = dbAdapter.fetchTiempoById((int)id).getCubo();
                        dbAdapter.deleteTiempoById((int) id);
                        dbAdapter.close();
                        if(isTablet) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.cargarFragmentoCrono(String.valueOf(cubo));
                            activity.cargarFragmentoTiempos(String.valueOf(cubo));
                        }
                        loadTimes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    /**
     * Each call queries a fresh cursor and closes the one held by the current adapter before
     * swapping adapters, so repeated reloads do not pile up open cursors.
     */
    private void loadTimes() {
        dbAdapter.open();
        Cursor c = dbAdapter.fetchAllTiempos();
        dbAdapter.close();

        // Columns map in order to view ids: tiempo to row_text, cubonombre to tipo_text and
        // cubotipo to tiempo_tipo.
        String[] fromFieldNames = new String[]{
                "tiempo", "cubonombre", "cubotipo"};
        int[] toViewIds = new int[]{R.id.row_text, R.id.tipo_text, R.id.tiempo_tipo};

        RowCursorAdapter dataAdapter = new RowCursorAdapter(getActivity(), R.layout.cubos_row, c, fromFieldNames, toViewIds, 0);
        if (listView.getAdapter() != null) {
            ((RowCursorAdapter) listView.getAdapter()).getCursor().close();
        }
        listView.setAdapter(dataAdapter);
        listView.setLongClickable(true);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // id is the adapter's row id for the pressed row, used later as the time id to delete.
            public boolean onItemLongClick(AdapterView<?> av, View item, int pos, final long id) {
                showTimeOptions(id);

                return true;
            }
        });
    }

    /**
     * Only the first entry of opciones_dialogo does anything; the others just close the dialog.
     */
    private void showTimeOptions(final long id) {
        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        CharSequence[] items = getResources().getTextArray(R.array.opciones_dialogo);
        alt_bld.setTitle(getText(R.string.opciones));

        alt_bld.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0) {
                    confirmDeleteTime(id);
                }
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tiempos_fragment, container, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet) {
            // On a tablet, the tablet_mode_status preference, which defaults to true, can turn
            // tablet behavior off.
            isTablet = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("tablet_mode_status", true);
        }

        listView = (ListView) view.findViewById(R.id.tiempos_listView);
        listView.setDivider(null);

        dbAdapter = new DbAdapter(getActivity());

        // Arguments must be set; only the string "true", in any case, counts as true.
        boolean isOnFragment = Boolean.parseBoolean(this.getArguments().getString("isOnFragment"));

        if(isOnFragment) {
            // The cast expects the list to sit in a RelativeLayout.
            ViewGroup.MarginLayoutParams p = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            listView.setLayoutParams(p);
        }

        loadTimes();

        return view;
    }

}
