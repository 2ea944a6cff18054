/*
 * Shows a cube's solve times as a RecyclerView list and keeps the session statistics on the host
 * screen in step with it. Each bound row records its time's id, position, context and cube id in
 * its ViewHolder. A long press opens an options dialog, and choosing the first option asks the
 * user to confirm deletion. On confirmation the row is deleted from the database and cut from the
 * in-memory array, the list is notified, and mean, average of five and best are recomputed from
 * fresh database queries. The action button is hidden whenever the best reads "00:00:000", which
 * happens when the cube has no times.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.projects.pelayo.speedcubetimer.models.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TimeRecyclerViewAdapter extends
        RecyclerView.Adapter<TimeRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    /**
     * Replaced wholesale by removeTime; getItemCount reads its length, so it must shrink in step
     * with notifyItemRemoved.
     */
    private Time[] times;
    /**
     * Null until a deletion is confirmed; computeMean and computeBest open it, so they are only
     * reached after showDeleteDialog has assigned it.
     */
    private DbAdapter dbAdapter;

    //Referentes a la clase principal
    private final int cuboId;
    private final TextView meanText;
    private final TextView ao5Label;
    private final TextView ao5Text;
    private final TextView bestText;
    private final FloatingActionButton fab;

    /**
     * Holds per-row state, but its inner methods also write to the outer adapter's text views,
     * button, array and database handle.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private final LinearLayout row;
        public final TextView rowText;
        public final TextView penaltiText;

        public int dnf;
        public int plusTwo;

        /**
         * Filled by onBindViewHolder on each bind, so they describe whichever row this holder
         * currently shows.
         */
        public int id;
        public Context context;
        public int position;

        public int cuboId;

        public ViewHolder(View view) {
            super(view);
            this.row = (LinearLayout) view.findViewById(R.id.LinearLayout_id);
            this.rowText = (TextView) view.findViewById(R.id.contenido_row_text);
            this.penaltiText = (TextView) view.findViewById(R.id.contenid_row_penalti);
            // Only long presses are registered; onClick is not attached to any view here.
            this.row.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // The int id is widened to long here and narrowed back to int before the delete.
            showOptionsDialog(this.id);
            return true;
        }

        private void hideFab() {
            fab.setVisibility(View.INVISIBLE);
        }

        private void showOptionsDialog(final long timeId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // Only index 0 of this array acts; any other choice closes the dialog with no effect.
            CharSequence[] items = this.context.getResources().getTextArray(R.array.opciones_dialogo);
            builder.setTitle(this.context.getString(R.string.opciones));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(i == 0) {
                        showDeleteDialog(timeId);
                    }
                }
            }).show();
        }

        /**
         * Shifts later entries left over the removed index, then copies all but the last slot into
         * a new array one shorter. Example: [a, b, c] with index 1 becomes [a, c, c], then [a, c].
         * A one-element array becomes empty.
         */
        private void removeTime(int index) {
            times[index] = null;
            for(int i = index; i < times.length; i++) {
                if(times.length != 1 && i + 1 < times.length) {
                    times[i] = times[i + 1];
                }
            }
            Time[] remainingTimes = new Time[times.length - 1];

            if(times.length != 1) {
                for (int i = 0; i != times.length - 1; i++) {
                    remainingTimes[i] = times[i];
                }
            }
            times = remainingTimes;
        }

        private void showDeleteDialog(final long timeId) {
            new AlertDialog.Builder(this.context)
                    .setTitle(this.context.getString(R.string.eliminar))
                    .setMessage(this.context.getString(R.string.se_eliminara_el_tiempo))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A fresh adapter is opened for the delete and closed; the same
                            // instance is reopened by the statistics methods called below.
                            dbAdapter = new DbAdapter(context);
                            dbAdapter.open();
                            dbAdapter.deleteTiempoById((int)timeId);
                            dbAdapter.close();

                            // The array must shrink before the notifications because RecyclerView
                            // reads getItemCount back; the range change rebinds the later rows so
                            // their stored position drops by one.
                            removeTime(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, times.length);
                            updateStats();
                            fabChartOps();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }

        /**
         * Reads the dnf column of every row and closes the cursor, so each caller needs its own
         * query. An empty cursor gives an empty array.
         */
        private Integer[] getDnfFlags(Cursor cursor) {
            ArrayList<Integer> values = new ArrayList<Integer>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                values.add(cursor.getInt(cursor.getColumnIndex("dnf")));
                cursor.moveToNext();
            }
            cursor.close();
            return values.toArray(new Integer[values.size()]);
        }

        private String[] getTimeStrings(Cursor cursor) {
            ArrayList<String> values = new ArrayList<String>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                values.add(cursor.getString(cursor.getColumnIndex("tiempo")));
                cursor.moveToNext();
            }
            cursor.close();
            return values.toArray(new String[values.size()]);
        }

        /**
         * Scans for the smallest non-DNF time, comparing parsed milliseconds but returning the
         * stored string. min starts at 0, so if every row is DNF the check after the loop sees
         * index 0 flagged and returns "DNF"; with no rows at all it returns "00:00:000".
         */
        private String computeBest() {
            dbAdapter.open();
            // Queried twice because each helper closes the cursor it reads; both queries must
            // return rows in the same order so the indexes line up.
            String[] tiempos = getTimeStrings(dbAdapter.fetchAllTiemposByCuboId(this.cuboId));
            Integer[] dnfStatusArray = getDnfFlags(dbAdapter.fetchAllTiemposByCuboId(this.cuboId));
            dbAdapter.close();

            if(dnfStatusArray.length > 0) {
                int min = 0;
                boolean minAvailable = false; //Si es su primera asignación
                for (int i = 0; i < tiempos.length; i++) {
                    //Si el tiempo NO es DNF
                    if (dnfStatusArray[i] == 0) {
                        // Inicializar primera asignación
                        if (!minAvailable) {
                            min = i;
                            minAvailable = true;
                        } else {
                            if (parseTime(tiempos[min]) > parseTime(tiempos[i])) {
                                min = i;
                            }
                        }
                    }
                }
                if(dnfStatusArray[min] == 1) {
                    return "DNF";
                }
                return tiempos[min];
            }
            return "00:00:000";
        }

        /**
         * The zone is UTC so Date(ms) formats as a plain duration with no local offset. Example:
         * 75500 gives "01:15:500"; from one hour up, the hour field is added.
         */
        private String formatTime(int ms) {
            SimpleDateFormat format;

            if(ms < 3600000) {
                format = new SimpleDateFormat(
                        "mm:ss:SSS");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            else {
                format = new SimpleDateFormat(
                        "HH:mm:ss:SSS");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            return format.format(new Date(ms));
        }

        /**
         * Inverse of formatTime: three fields are minutes, seconds and milliseconds; four put
         * hours first. Example: "01:15:500" is 60000 + 15000 + 500 = 75500. Any other shape yields
         * 0; a non-numeric field throws NumberFormatException.
         */
        private int parseTime(String string) {
            String[] result = string.split(":");
            int value = 0;
            if(result.length == 3) {
                value += Integer.parseInt(result[0]) * 60 * 1000;
                value += Integer.parseInt(result[1]) * 1000;
                value += Integer.parseInt(result[2]);
            }else if(result.length > 3) {
                value += Integer.parseInt(result[0]) * 60 * 60 * 1000;
                value += Integer.parseInt(result[1]) * 60 * 1000;
                value += Integer.parseInt(result[2]) * 1000;
                value += Integer.parseInt(result[3]);
            }

            return value;
        }

        /**
         * Returns the mean of the non-DNF times and, as a side effect, updates the average-of-five
         * views.
         */
        private String computeMean() {
            dbAdapter.open();
            String[] tiempos = getTimeStrings(dbAdapter.fetchAllTiemposByCuboId(this.cuboId));
            Integer[] dnfStatusArray = getDnfFlags(dbAdapter.fetchAllTiemposByCuboId(this.cuboId));
            dbAdapter.close();

            int sum = 0;
            int dnfCount = 0;
            // DNF times are blanked to zero so later parsing ignores their stored value; dnfCount
            // sets the mean's divisor.
            for(int i = 0; i < dnfStatusArray.length; i++) {
                if(dnfStatusArray[i] == 1) {
                    dnfCount++;
                    tiempos[i] = "00:00:000";
                }
            }

            // Average of the last five: the fastest and slowest are dropped and the other three
            // averaged, with a DNF counting as slowest. Example 10, 12, DNF, 11, 13 s: min is 10,
            // max is the DNF, so (12 + 11 + 13) / 3 = 12 s, shown as "00:12:000".
            if(tiempos.length >= 5) {
                int minAo5 = tiempos.length - 5;
                int maxAo5 = tiempos.length - 5;
                int dnfOccurrences = 0;

                for(int i = tiempos.length - 5; i < tiempos.length; i++) {
                    // A non-DNF time never loses to a DNF as minimum, and a DNF held as minimum is
                    // replaced by the current entry.
                    if(dnfStatusArray[minAo5] == 1 || dnfStatusArray[i] != 1 && parseTime(tiempos[i]) < parseTime(tiempos[minAo5])) {
                        minAo5 = i;
                    }

                    if(dnfStatusArray[i] == 1) {
                        dnfOccurrences++;
                        maxAo5 = i;
                    }else if(dnfStatusArray[maxAo5] != 1 && parseTime(tiempos[i]) >= parseTime(tiempos[maxAo5])) {
                        maxAo5 = i;
                    }
                    // Two DNFs make the average DNF, so the scan stops; the sum below is still
                    // computed but not shown.
                    if(dnfOccurrences >= 2) {
                        break;
                    }
                }

                sum = 0;
                for(int i = tiempos.length - 5; i < tiempos.length; i++) {
                    if(i == minAo5 || i == maxAo5) {
                        continue;
                    }
                    sum += parseTime(tiempos[i]);
                }
                // Integer division drops any sub-millisecond remainder.
                sum /= 3;

                ao5Label.setVisibility(View.VISIBLE);
                if(dnfOccurrences < 2) {
                    ao5Text.setText(formatTime(sum));
                }else {
                    ao5Text.setText("DNF");
                }
            }else {
                ao5Label.setVisibility(View.INVISIBLE);
                ao5Text.setVisibility(View.INVISIBLE);
            }

            sum = 0;
            // Example: 10000, 12000 and one DNF give 22000 / (3 - 1) = 11000, shown as
            // "00:11:000". Non-positive values are left out of the sum but still counted in the
            // divisor.
            for(int i = 0; i < tiempos.length; i++) {
                if(dnfStatusArray[i] != 1) {
                    int v = parseTime(tiempos[i]);
                    if (v > 0) {
                        sum += v;
                    }
                }
            }

            // With no times, or all of them DNF, the divisor is zero, so the mean shows
            // "00:00:000".
            if(tiempos.length - dnfCount != 0) {
                sum /= tiempos.length - dnfCount;
            }else {
                sum = 0;
            }
            return formatTime(sum);
        }

        /**
         * computeMean runs first and sets the ao5 views; each method opens and closes the database
         * on its own.
         */
        private void updateStats() {
            meanText.setText(computeMean());
            bestText.setText(computeBest());
        }

        public void fabChartOps() {
            // Relies on computeBest returning "00:00:000" for an empty list; a best of DNF keeps
            // the button visible.
            if(bestText.getText().equals("00:00:000")) {
                hideFab();
            }else {
                showFab();
            }
        }

        private void showFab() {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * cuboId selects which cube's rows the statistics queries read; the text views and button
     * belong to the host screen and are written from row holders.
     */
    public TimeRecyclerViewAdapter(Time[] times, Context context, TextView meanText, TextView ao5Label, TextView ao5Text, TextView bestText, FloatingActionButton fab, int cuboId) {
        this.times = times;
        this.context = context;
        this.cuboId = cuboId;

        //Clase principal
        this.meanText = meanText;
        this.ao5Label = ao5Label;
        this.ao5Text = ao5Text;
        this.bestText = bestText;
        this.fab = fab;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.rowText.setText(this.times[i].getTiempo());
        viewHolder.id = times[i].getId();
        viewHolder.position = i;
        viewHolder.context = this.context;
        viewHolder.cuboId = this.cuboId;

        // DNF takes precedence over +2 in the penalty label; in each branch the label is set, so a
        // recycled view never keeps the previous row's text.
        if(this.times[i].getDnf() == 1) {
            viewHolder.penaltiText.setText("DNF");
        }else {
            viewHolder.penaltiText.setText("");
            if(this.times[i].getPlusTwo() == 1) {
                viewHolder.penaltiText.setText("+2");
            }else {
                viewHolder.penaltiText.setText("");
            }
        }
    }

    @Override
    public TimeRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contenido_cubo_row, null);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Tracks the array as removeTime shrinks it.
        return this.times.length;
    }


}
