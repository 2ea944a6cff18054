/*
 * Shows one cube's details and its saved solve times on the tablet layout, with the best time, the
 * overall mean and a mean of the last five. The cube id comes from the fragment arguments.
 * updateView reads the cube and its times through DbAdapter, copies the cursor into four parallel
 * arrays (ids, times, dnfs, plusTwos) and passes them as Time rows to a RecyclerView adapter. The
 * options menu reloads those arrays, reorders them in place with sortTimes and sets the sorted and
 * reversed flags that updateView reads on its next pass. The chart button turns the same arrays
 * into DatosGrafica values for MainActivity, and it is hidden when there is no best time.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.projects.pelayo.speedcubetimer.models.Cube;
import com.projects.pelayo.speedcubetimer.models.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class CubeContentTabletFragment extends Fragment {

    private DbAdapter dbAdapter;

    private RecyclerView recyclerView;
    public boolean wasRecentlyDeleted = false;
    private TextView cubeTypeText, meanTimeText, bestTimeText, mean5TimeText, cubeNameText, mean5LabelText;
    private ImageView cubeImage;
    private long cubeId;
    private View rootView;
    /**
     * Parallel arrays read from the times cursor, where index i in each refers to the same time
     * row. Any reordering must move all four together, as sortTimes does.
     */
    private Integer[] ids, dnfs, plusTwos;
    /**
     * times holds the stored strings used for display and sorting. currentTimes is a working copy
     * filled by computeMeanTime, in which DNF entries are overwritten with a zero time.
     */
    private String[] times, currentTimes;
    /**
     * sorted tells updateView to keep the arrays a sort has just reordered instead of rereading
     * the cursor. reversed makes it build the rows back to front, which turns the descending order
     * left by sortTimes into ascending.
     */
    private boolean reversed, sorted;
    private FloatingActionButton chartsFab;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.contenido_cubo_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Reloads the four arrays in query order before any action, so each sort starts from
        // unsorted data rather than from the previous order.
        loadTimeColumns();

        if (itemId == R.id.borrar_tiempos) {

            confirmDeleteAll();

        } else if (itemId == R.id.ordenar_antiguos) {

            sortOldestFirst();

        } else if (itemId == R.id.ordenar_mayor) {

            sortSlowestFirst();

        } else if (itemId == R.id.ordenar_menor) {

            sortFastestFirst();

        } else if (itemId == R.id.ordenar_recientes) {

            sortMostRecentFirst();

        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_contenido_cubo_tablet, container, false);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();

        // The arguments must hold the cube id as a decimal string under "id". A missing bundle or
        // a non-numeric value fails here.
        cubeId = Integer.parseInt(bundle.getString("id"));

        chartsFab = (FloatingActionButton) rootView.findViewById(R.id.fab_charts);
        chartsFab.setClickable(true);
        chartsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCharts();
            }
        });

        dbAdapter = new DbAdapter(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        cubeTypeText = (TextView) rootView.findViewById(R.id.tipo_cubo);
        meanTimeText = (TextView) rootView.findViewById(R.id.tiempo_medio_text);
        bestTimeText = (TextView) rootView.findViewById(R.id.mejor_tiempo_text);
        mean5TimeText = (TextView) rootView.findViewById(R.id.tiempo_medio_cinco_text);
        cubeNameText = (TextView) rootView.findViewById(R.id.nombre_cubo);
        mean5LabelText = (TextView) rootView.findViewById(R.id.tiempo_medio_cinco);
        cubeImage = (ImageView) rootView.findViewById(R.id.cubo_imagen);

        recyclerView.setNestedScrollingEnabled(true);

        // updateView must run before fabChartOps, because fabChartOps reads the best-time text
        // that updateView writes.
        updateView();

        fabChartOps();

        return rootView;
    }

    /**
     * Rebuilds the whole screen from the database: cube name, type and picture, the list of times,
     * the best time and the means. It runs on creation, after each sort and after all times are
     * deleted.
     */
    private void updateView() {

        Time[] timeRows;
        Cube cube;
        Cursor cursor;

        dbAdapter.open();

        cube = dbAdapter.fetchCuboById((int) cubeId);

        cursor = dbAdapter.fetchAllTiemposByCuboId((int) cubeId);

        dbAdapter.close();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        String cubeName = cube.getNombre();

        String cubeType = cube.getTipo();

        // Only these four type names, matched case-insensitively, change the picture. Any other
        // type keeps the image the layout or an earlier call set.
        switch (cubeType.toLowerCase()) {

            case "pyraminx": {
                cubeImage.setImageDrawable(getResources().getDrawable(R.drawable.pyraminx));
                break;
            }

            case "megaminx": {
                cubeImage.setImageDrawable(getResources().getDrawable(R.drawable.megaminx));
                break;
            }

            case "square-1": {
                cubeImage.setImageDrawable(getResources().getDrawable(R.drawable.square_1));
                break;
            }

            case "skewb": {
                cubeImage.setImageDrawable(getResources().getDrawable(R.drawable.skewb));
                break;
            }
        }

        cubeNameText.setText(cubeName);
        cubeTypeText.setText(cubeType);

        //Cursor a array
        if (!sorted) {

            // When a sort has just reordered the arrays this block is skipped and they are kept.
            // Otherwise they are refilled in the order the query returns.
            ids = readIds(cursor);

            times = readTimes(cursor);

            dnfs = readDnfs(cursor);

            plusTwos = readPlusTwos(cursor);

        }

        cursor.close();

        timeRows = new Time[times.length];

        // Example: after sortFastestFirst the arrays hold the times slowest first, and the
        // backwards copy puts the fastest time in row 0.
        if (!reversed) {

            for (int i = 0; i < times.length; i++) {

                timeRows[i] = new Time(times[i], ids[i], dnfs[i], plusTwos[i]);

            }

        } else {

            int j = 0;

            for (int i = times.length - 1; i >= 0; i--) {

                timeRows[j++] = new Time(times[i], ids[i], dnfs[i], plusTwos[i]);

            }
        }
        // For optimization when we are sure that chances in content doesnt will change the layout size
        recyclerView.setHasFixedSize(true);

        // Along with the rows, the adapter receives the summary text views, the chart button and
        // the cube id.
        RecyclerView.Adapter adapter = new TimeRecyclerViewAdapter(timeRows, getActivity(), meanTimeText, mean5LabelText, mean5TimeText, bestTimeText, chartsFab, (int) this.cubeId);

        adapter.notifyDataSetChanged();

        //The way that the list is displayed (grid, one line or edgy lines)
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        // Best and mean are worked out from a fresh query, not from the possibly sorted arrays, so
        // they do not depend on the current display order.
        bestTimeText.setText(computeBestTime());

        meanTimeText.setText(computeMeanTime());

    }

    /**
     * Each reader moves the cursor back to the first row before iterating, so readIds, readTimes,
     * readDnfs and readPlusTwos can run one after another on the same cursor. An empty cursor
     * gives an empty array.
     */
    private Integer[] readDnfs(Cursor cursor) {

        ArrayList<Integer> dnfsIntegerList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            dnfsIntegerList.add(cursor.getInt(cursor.getColumnIndex("dnf")));

            cursor.moveToNext();

        }

        return dnfsIntegerList.toArray(new Integer[dnfsIntegerList.size()]);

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

    private Integer[] readPlusTwos(Cursor cursor) {

        ArrayList<Integer> plusTwosIntegerList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            plusTwosIntegerList.add(cursor.getInt(cursor.getColumnIndex("plustwo")));
            cursor.moveToNext();
        }

        return plusTwosIntegerList.toArray(new Integer[plusTwosIntegerList.size()]);
    }

    private String[] readTimes(Cursor cursor) {

        ArrayList<String> timesStringList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            timesStringList.add(cursor.getString(cursor.getColumnIndex("tiempo")));
            cursor.moveToNext();
        }

        return timesStringList.toArray(new String[timesStringList.size()]);
    }

    /**
     * Refills the four parallel arrays from the database in query order, dropping any earlier
     * sort. The cube fetched here is not kept.
     */
    private void loadTimeColumns() {

        Cursor cursor;

        dbAdapter.open();

        dbAdapter.fetchCuboById((int) cubeId);

        cursor = dbAdapter.fetchAllTiemposByCuboId((int) cubeId);

        dbAdapter.close();

        //Cursor a array
        ids = readIds(cursor);

        times = readTimes(cursor);

        dnfs = readDnfs(cursor);

        plusTwos = readPlusTwos(cursor);

        cursor.close();

    }

    /**
     * Converts every stored time to milliseconds and passes it, with its id and its plustwo and
     * dnf flags, to MainActivity to draw the charts. The host activity must be MainActivity for
     * the cast to succeed.
     */
    private void showCharts() {

        loadTimeColumns();

        DatosGrafica[] datos = new DatosGrafica[times.length];

        for (int i = 0; i < times.length; i++) {

            datos[i] = new DatosGrafica(ids[i], parseTimeToMillis(times[i]), plusTwos[i], dnfs[i]);

        }

        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.loadChartFragment(datos);

    }

    /**
     * Returns the mean of all non-DNF times as a formatted string. As a side effect it shows or
     * hides the mean-of-five views and sets their text. DNF entries are rewritten to zero in
     * currentTimes so they are never parsed as real times.
     */
    private String computeMeanTime() {

        Integer[] dnfs;

        dbAdapter.open();

        Cursor cursor = dbAdapter.fetchAllTiemposByCuboId((int) cubeId);

        currentTimes = readTimes(cursor);

        dnfs = readDnfs(cursor);

        cursor.close();

        dbAdapter.close();

        int milis = 0;
        int dnfCounter = 0;

        for (int i = 0; i < dnfs.length; i++) {

            if (dnfs[i] == 1) {

                dnfCounter++;

                currentTimes[i] = "00:00:000";

            }

        }

        // The mean of five uses the last five rows of the query. It drops the fastest non-DNF time
        // and the slowest, where a DNF always counts as slowest. Example: 10000, 12000, 11000,
        // 15000 and 9000 ms drop 9000 and 15000, giving (10000 + 12000 + 11000) / 3 = 11000 ms.
        if (currentTimes.length >= 5) {

            int fastestIndex, slowestIndex, counter, meanMilis = 0;

            fastestIndex = slowestIndex = currentTimes.length - 5;

            counter = 0;

            for (int i = currentTimes.length - 5; i < currentTimes.length; i++) {

                // A DNF can only be the starting candidate, and the next entry always replaces it.
                // So the chosen fastest is a real time unless the loop stops early.
                if (dnfs[fastestIndex] == 1 || dnfs[i] != 1 && parseTimeToMillis(currentTimes[i]) < parseTimeToMillis(currentTimes[fastestIndex])) {

                    fastestIndex = i;

                }

                // Each DNF becomes the slowest. A later real time only takes over while the
                // slowest so far is not a DNF, and on equal times the later one wins.
                if (dnfs[i] == 1) {

                    counter++;

                    slowestIndex = i;

                } else if (dnfs[slowestIndex] != 1 && parseTimeToMillis(currentTimes[i]) >= parseTimeToMillis(currentTimes[slowestIndex])) {

                    slowestIndex = i;

                }

                // Two DNFs make the mean of five a DNF, so the scan stops early and the partial
                // sum below is not shown.
                if (counter >= 2) {

                    break;
                }
            }

            for (int i = currentTimes.length - 5; i < currentTimes.length; i++) {

                if ((i != fastestIndex) && (i != slowestIndex)) {

                    meanMilis += parseTimeToMillis(currentTimes[i]);

                }

            }

            // Three entries remain after the fastest and slowest are dropped.
            meanMilis /= 3;

            mean5LabelText.setVisibility(View.VISIBLE);

            mean5TimeText.setVisibility(View.VISIBLE);

            if (counter < 2) {

                mean5TimeText.setText(formatTime(meanMilis));

            } else {

                mean5TimeText.setText("DNF");

            }

        } else {

            mean5LabelText.setVisibility(View.INVISIBLE);

            mean5TimeText.setVisibility(View.INVISIBLE);

        }

        int timesWithoutDnf = 0;

        for (int i = 0; i < currentTimes.length; i++) {

            if (dnfs[i] != 1) {

                //Convierto los milisegundos de cada elemento a int
                int timeMilis = parseTimeToMillis(currentTimes[i]);

                //Y lo sumo a milis solo si es mayor que cero para evitar valores invalidos
                if (timeMilis > 0) {

                    milis += timeMilis;

                }

            }

        }

        // DNF entries were never added to milis, so dividing by the non-DNF count gives their
        // mean. Example: 10000 and 14000 ms plus one DNF give 24000 / 2 = 12000, shown as
        // 00:12:000.
        timesWithoutDnf = currentTimes.length - dnfCounter;

        //Formateo el tiempo según los milisegundos, si obtengo cero debuelvo "00:00:000"
        if (timesWithoutDnf != 0) {

            return formatTime(milis / timesWithoutDnf);

        } else {

            return formatTime(0);

        }
    }

    /**
     * Returns the stored string of the fastest non-DNF time, unchanged, not reformatted. It
     * returns "DNF" when no row has dnf 0 and the first row is a DNF, and "00:00:000" when the
     * cube has no times.
     */
    private String computeBestTime() {

        Integer[] dnfs;

        dbAdapter.open();

        Cursor cursor = dbAdapter.fetchAllTiemposByCuboId((int) cubeId);

        String[] times = readTimes(cursor);

        dnfs = readDnfs(cursor);

        cursor.close();

        dbAdapter.close();

        int j = 0;

        boolean notMissedTimes = false;

        for (int i = 0; i < times.length; i++) {

            if (dnfs[i] == 0) {

                // The first row with dnf 0 seeds the search, and notMissedTimes records that j now
                // points at a real time.
                if (!notMissedTimes) {

                    j = i;

                    notMissedTimes = true;

                } else {

                    if (parseTimeToMillis(times[j]) > parseTimeToMillis(times[i])) {

                        j = i;

                    }

                }

            }

        }

        if (dnfs.length > 0) {

            if (dnfs[j] == 1) {

                return "DNF";

            } else {

                return times[j];

            }


        } else {

            return "00:00:000";

        }

    }

    /**
     * Formats a duration as an instant after the epoch in UTC, so the fields read as elapsed
     * minutes, seconds and milliseconds. From 3600000 ms (one hour) up, hours are prepended.
     * Example: 83456 ms gives 01:23:456.
     */
    private String formatTime(int milis) {

        String tiempoFormateado;

        SimpleDateFormat sdf;

        if (milis < 3600000) {

            sdf = new SimpleDateFormat("mm:ss:SSS");

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            tiempoFormateado = sdf.format(new Date(milis));

        } else {

            sdf = new SimpleDateFormat("HH:mm:ss:SSS");

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            tiempoFormateado = sdf.format(new Date(milis));

        }

        return tiempoFormateado;

    }

    private void confirmDeleteAll() {

        new AlertDialog.Builder(getActivity())
                .setTitle(getText(R.string.eliminar))
                .setMessage(getText(R.string.se_eliminaran_todos_los_tiempos))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dbAdapter.open();

                        dbAdapter.deleteTiemposByCuboId((int) cubeId);

                        dbAdapter.close();

                        // Cleared so updateView rereads the now empty cursor instead of showing
                        // the old sorted arrays.
                        sorted = false;

                        updateView();

                        // Runs after updateView so it sees the reset best time and hides the chart
                        // button.
                        fabChartOps();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Do nothing
                    }
                }).show();
    }

    /**
     * "00:00:000" is what computeBestTime returns for a cube with no times, so the chart button is
     * hidden exactly then.
     */
    public void fabChartOps() {

        if (bestTimeText.getText().equals("00:00:000")) {

            hideChartsFab();

        } else {

            showChartsFab();
        }

    }

    private void showChartsFab() {

        chartsFab.show();

    }

    private void hideChartsFab() {

        chartsFab.hide();

    }

    /**
     * Ids are sorted descending, and the reversed build turns that into lowest id first.
     */
    private void sortOldestFirst() {

        sortTimes(ids, times, false);

        reversed = true;

        sorted = true;

        updateView();

    }

    /**
     * Times are sorted descending in milliseconds and shown in that order, slowest first.
     */
    private void sortSlowestFirst() {

        sortTimes(ids, times, true);

        reversed = false;

        sorted = true;

        updateView();

    }

    /**
     * Same descending sort as sortSlowestFirst, shown back to front so the fastest comes first.
     */
    private void sortFastestFirst() {

        sortTimes(ids, times, true);

        reversed = true;

        sorted = true;

        updateView();

    }

    /**
     * Descending ids are shown as they are, highest id first.
     */
    private void sortMostRecentFirst() {

        sortTimes(ids, times, false);

        reversed = false;

        sorted = true;

        updateView();

    }

    /**
     * Bubble sort in descending order of the key, which is either the time in milliseconds or the
     * id. Each swap also moves the matching entries of the dnfs and plusTwos fields, which are not
     * parameters. Equal keys are never swapped, so ties keep their relative order.
     */
    private void sortTimes(Integer[] ids, String[] times, boolean sortMilis) {

        int[] sortKeys = new int[times.length];

        if (sortMilis) {

            for (int i = 0; i < times.length; i++) {

                sortKeys[i] = parseTimeToMillis(times[i]);

            }

        } else {

            for (int i = 0; i < times.length; i++) {

                sortKeys[i] = ids[i];

            }
        }

        int n = sortKeys.length;

        boolean swapped = true;

        // Full passes repeat until one makes no swap, at which point the keys are in
        // non-increasing order.
        while (swapped) {

            swapped = false;

            for (int i = 0; i < n - 1; i++) {

                if (sortKeys[i] < sortKeys[i + 1]) {

                    int aux = sortKeys[i];

                    sortKeys[i] = sortKeys[i + 1];

                    sortKeys[i + 1] = aux;

                    String aux2 = times[i];

                    times[i] = times[i + 1];

                    times[i + 1] = aux2;

                    aux = ids[i];

                    ids[i] = ids[i + 1];

                    ids[i + 1] = aux;

                    aux = dnfs[i];

                    dnfs[i] = dnfs[i + 1];

                    dnfs[i + 1] = aux;

                    aux = plusTwos[i];

                    plusTwos[i] = plusTwos[i + 1];

                    plusTwos[i + 1] = aux;

                    swapped = true;

                }
            }
        }

        System.out.println(Arrays.toString(sortKeys));

    }

    /**
     * Parses three parts as mm:ss:SSS, or four or more parts as HH:mm:ss:SSS using the first four.
     * Any other shape gives 0. Example: "01:23:456" gives 60000 + 23000 + 456 = 83456. A
     * non-numeric part throws NumberFormatException.
     */
    private int parseTimeToMillis(String time) {

        String[] tokens = time.split(":");

        int milis = 0;

        //Si el objetivo es convertir a milisegundos un tiempo con menos de una hora (Asi es como se encuentra almacenado el tiempo en la BD
        if (tokens.length == 3) {

            //Convierto a milisegundos la cadena y la almaceno en milis
            milis = (Integer.parseInt(tokens[0]) * 1000 * 60) + (Integer.parseInt(tokens[1]) * 1000) + (Integer.parseInt(tokens[2]));

        } else if (tokens.length > 3) {

            //Convierto a milisegundos la cadena y la almaceno en milis
            milis = (Integer.parseInt(tokens[0]) * 1000 * 60 * 60) + (Integer.parseInt(tokens[1]) * 1000 * 60) + (Integer.parseInt(tokens[2]) * 1000) + (Integer.parseInt(tokens[3]));

        }

        return milis;

    }

}
