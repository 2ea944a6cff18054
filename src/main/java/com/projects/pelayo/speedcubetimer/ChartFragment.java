/*
 * Builds a statistics screen for one cube's solve times, with a line chart of the passed-in points
 * and a table of best single and trimmed average over the most recent 3, 5, 10, 20, 50, 100, 200,
 * 500, 1000, 2000 and 5000 solves plus over all solves. onCreateView unpacks the argument array
 * into datos, then runs loadCuboId, setupChart, initViews, loadStats and applyTheme in that order.
 * The order matters because cubo must be known before any statistics query, and the TextView
 * fields must be bound before they are filled or themed. Each statistic re-reads the cube's full
 * time list from DbAdapter and looks only at its last N entries. With an empty array the fragment
 * instead shows a warning with a text picture and opens an external URL.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.projects.pelayo.speedcubetimer.models.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ChartFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initViews, setupChart and showJoke all look up their
     * widgets inside it, so it must be set before any of them runs.
     */
    private View view;
    /**
     * Chart points unpacked from the "datosGrafica" argument, in array order; index 0 is also used
     * by loadCuboId to find the cube.
     */
    private DatosGrafica[] datos;

    /**
     * Set to true by applyTheme when the chosen theme is the third entry of the themes array;
     * nothing here sets it back to false.
     */
    private boolean temaAlternativo;

    private Context context;

    /**
     * Cube id read from a stored time in loadCuboId; every statistics query filters by it, so it
     * must be loaded before loadStats.
     */
    private int cubo;

    //Relativo a las celdas contenidas en la tabla.
    private TextView mediaTres,
            mejorTres,
            mediaCinco,
            mejorCinco,
            mediaDiez,
            mejorDiez,
            mediaVeinte,
            mejorVeinte,
            mediaCincuenta,
            mejorCincuenta,
            mediaCien,
            mejorCien,
            mediaDoscientos,
            mejorDoscientos,
            mediaQuinientos,
            mejorQuinientos,
            mediaMil,
            mejorMil,
            mediaDosmil,
            mejorDosmil,
            mediaCincomil,
            mejorCincomil,
            mediaTotal,
            mejorTotal;

    //Cabeceras o celdas fijas de la tabla.
    private TextView ultimas,
            media,
            mejor,
            tres,
            cinco,
            diez,
            veinte,
            cincuenta,
            cien,
            doscientos,
            quinientos,
            mil,
            dosmil,
            cincomil,
            total,
            advertencia;

    /**
     * Table rows that showStats and showTotals make visible only when enough times exist for that
     * window.
     */
    private TableRow rowCabecera,
            rowTres,
            rowCinco,
            rowDiez,
            rowVeinte,
            rowCincuenta,
            rowCien,
            rowDoscientos,
            rowQuinientos,
            rowMil,
            rowDosmil,
            rowCincomil,
            rowTotal;

    /**
     * Binds every table cell, header cell and row by id from view; must run after view is inflated
     * and before applyTheme or any statistics call, since those dereference these fields directly.
     */
    private void initViews() {
        mediaTres = (TextView) view.findViewById(R.id.media_tres);
        mejorTres = (TextView) view.findViewById(R.id.mejor_tres);
        mediaCinco = (TextView) view.findViewById(R.id.media_cinco);
        mejorCinco = (TextView) view.findViewById(R.id.mejor_cinco);
        mediaDiez = (TextView) view.findViewById(R.id.media_diez);
        mejorDiez = (TextView) view.findViewById(R.id.mejor_diez);
        mediaVeinte = (TextView) view.findViewById(R.id.media_veinte);
        mejorVeinte = (TextView) view.findViewById(R.id.mejor_veinte);
        mediaCincuenta = (TextView) view.findViewById(R.id.media_cincuenta);
        mejorCincuenta = (TextView) view.findViewById(R.id.mejor_cincuenta);
        mediaCien = (TextView) view.findViewById(R.id.media_cien);
        mejorCien = (TextView) view.findViewById(R.id.mejor_cien);
        mediaDoscientos = (TextView) view.findViewById(R.id.media_doscientos);
        mejorDoscientos = (TextView) view.findViewById(R.id.mejor_doscientos);
        mediaQuinientos = (TextView) view.findViewById(R.id.media_quinientos);
        mejorQuinientos = (TextView) view.findViewById(R.id.mejor_quinientos);
        mediaMil = (TextView) view.findViewById(R.id.media_mil);
        mejorMil = (TextView) view.findViewById(R.id.mejor_mil);
        mediaDosmil = (TextView) view.findViewById(R.id.media_dosmil);
        mejorDosmil = (TextView) view.findViewById(R.id.mejor_dosmil);
        mediaCincomil = (TextView) view.findViewById(R.id.media_cincomil);
        mejorCincomil = (TextView) view.findViewById(R.id.mejor_cincomil);
        mediaTotal = (TextView) view.findViewById(R.id.media_total);
        mejorTotal = (TextView) view.findViewById(R.id.mejor_total);

        ultimas = (TextView) view.findViewById(R.id.ultimas);
        media = (TextView) view.findViewById(R.id.media);
        mejor = (TextView) view.findViewById(R.id.mejor);
        tres = (TextView) view.findViewById(R.id.tres);
        cinco = (TextView) view.findViewById(R.id.cinco);
        diez = (TextView) view.findViewById(R.id.diez);
        veinte = (TextView) view.findViewById(R.id.veinte);
        cincuenta = (TextView) view.findViewById(R.id.cincuenta);
        cien = (TextView) view.findViewById(R.id.cien);
        doscientos = (TextView) view.findViewById(R.id.doscientos);
        quinientos = (TextView) view.findViewById(R.id.quinientos);
        mil = (TextView) view.findViewById(R.id.mil);
        dosmil = (TextView) view.findViewById(R.id.dosmil);
        cincomil = (TextView) view.findViewById(R.id.cincomil);
        total = (TextView) view.findViewById(R.id.total);
        advertencia = (TextView) view.findViewById(R.id.advertencia);

        rowCabecera = (TableRow) view.findViewById(R.id.row_cabecera);
        rowTres = (TableRow) view.findViewById(R.id.row_tres);
        rowCinco = (TableRow) view.findViewById(R.id.row_cinco);
        rowDiez = (TableRow) view.findViewById(R.id.row_diez);
        rowVeinte = (TableRow) view.findViewById(R.id.row_veinte);
        rowCincuenta = (TableRow) view.findViewById(R.id.row_cincuenta);
        rowCien = (TableRow) view.findViewById(R.id.row_cien);
        rowDoscientos = (TableRow) view.findViewById(R.id.row_doscientos);
        rowQuinientos = (TableRow) view.findViewById(R.id.row_quinientos);
        rowMil = (TableRow) view.findViewById(R.id.row_mil);
        rowDosmil = (TableRow) view.findViewById(R.id.row_dosmil);
        rowCincomil = (TableRow) view.findViewById(R.id.row_cincomil);
        rowTotal = (TableRow) view.findViewById(R.id.row_total);
    }

    /**
     * Gets the cube id by loading the stored time whose id matches the first chart point, so it
     * relies on datos being non-empty, which onCreateView checks before calling it.
     */
    private void loadCuboId() {
        DbAdapter dbAdapter = new DbAdapter(getActivity());
        dbAdapter.open();
        Time time = dbAdapter.fetchTiempoById(datos[0].getId());//Cargamos un tiempo cualquiera para obtener el cubo.
        dbAdapter.close();
        cubo = time.getCubo();
    }

    /**
     * Chooses table cell backgrounds from the "chrono_theme" preference, falling back to the
     * default theme string when the preference is unset.
     */
    private void applyTheme() {
        //Carga el tema deseado.
        String chronoTheme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("chrono_theme", getText(R.string.tema_defecto).toString());
        // The third entry of the themes array counts as the alternative theme and gets the light
        // drawables, like the default theme.
        if (chronoTheme.equals(getResources().getStringArray(R.array.temas)[2])) {
            temaAlternativo = true;
        }

        // Dark drawables are used only when the theme is neither the default nor the alternative
        // one; any other preference value lands here.
        if (!chronoTheme.equals(getString(R.string.tema_defecto)) && !temaAlternativo) { //Tema oscuro.
            mediaTres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorTres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaCinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorCinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaDiez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorDiez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaVeinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorVeinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaCincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorCincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaCien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorCien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaDoscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorDoscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaQuinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorQuinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaMil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorMil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaDosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorDosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaCincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorCincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mediaTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));
            mejorTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_dark));

            // Header and label cells use the separate "fijos" drawables so they look different
            // from the value cells.
            ultimas.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            media.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            mejor.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            tres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            cinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            diez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            veinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            cincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            cien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            doscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            quinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            mil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            dosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            cincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
            total.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos_dark));
        } else {  //Tema claro o predeterminado.
            mediaTres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorTres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaCinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorCinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaDiez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorDiez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaVeinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorVeinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaCincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorCincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaCien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorCien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaDoscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorDoscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaQuinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorQuinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaMil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorMil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaDosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorDosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaCincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorCincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mediaTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));
            mejorTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla));

            ultimas.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            media.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            mejor.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            tres.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            cinco.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            diez.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            veinte.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            cincuenta.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            cien.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            doscientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            quinientos.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            mil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            dosmil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            cincomil.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
            total.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordes_tabla_fijos));
        }
    }

    /**
     * Fills the line chart from datos, skipping every DNF point, then styles the axes and colours
     * from the current activity theme.
     */
    private void setupChart() {
        //Preparamos la gráfica.
        LineChart chart = (LineChart) view.findViewById(R.id.grafica);
        List<Entry> entradas = new ArrayList<>();
        int entradaUnica;
        // With more than 200 points only the last 200 are plotted; for 250 points the loop starts
        // at index 50. DNF points are skipped and the kept ones are renumbered 0, 1, 2... so the
        // line has no gaps.
        if (datos.length > 200) {
            entradaUnica = 0;
            int ultimaPosicion = datos.length - 200;
            for (int i = ultimaPosicion; i < datos.length; i++) {
                if (datos[i].getDNF() == 0) {
                    entradas.add(new Entry(entradaUnica, datos[i].getTiempo()));
                    entradaUnica++;
                }
            }
            // Tells the user that only the most recent times are charted.
            Toast.makeText(getActivity(), getResources().getText(R.string.grafica_ultimos), Toast.LENGTH_SHORT).show();
        } else {
            // With 200 points or fewer the x value is the original index, so a skipped DNF leaves
            // a gap in x instead of shifting later points left.
            for (int i = 0; i < datos.length; i++) {
                if (datos[i].getDNF() == 0) {
                    entradas.add(new Entry(i, datos[i].getTiempo()));
                }
            }
        }
        LineDataSet dataSet = new LineDataSet(entradas, "Tiempos"); // add entries to dataset
        dataSet.setColor(getResources().getColor(R.color.orange));
        // Formats the value labels drawn on the points.
        dataSet.setValueFormatter(new DataValueFormatter());
        dataSet.setLineWidth(1.5f);

        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);

        chart.setDescription(getString(R.string.times));
        chart.setNoDataTextDescription(getString(R.string.no_hay_datos_aun));
        chart.setDrawBorders(false);

        // The animation runs only when there are at least 20 points, counting DNFs, since
        // datos.length is checked, not the number of entries plotted.
        if (datos.length >= 20) {
            chart.animateX(2500);
        }

        YAxis izquierda = chart.getAxisLeft();
        YAxis derecha = chart.getAxisRight();
        ComponentBase eje = chart.getXAxis();

        TypedValue fontColor = new TypedValue();
        TypedValue accentColor = new TypedValue();
        // Resolves the text colour and accent colour from theme attributes so the chart follows
        // the active theme.
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.chart_text_color, fontColor, true);
        theme.resolveAttribute(R.attr.colorAccent, accentColor, true);
        int textColor = fontColor.data;
        int lineColor = accentColor.data;
        dataSet.setValueTextColor(textColor);
        // This call replaces the orange set earlier, so the line ends up in the theme's accent
        // colour.
        dataSet.setColor(lineColor);
        izquierda.setTextColor(textColor);

        dataSet.setDrawCircles(false);
        // Points are hidden so only the line is drawn.
        dataSet.setCubicIntensity(2.0f);

        //Es necesario hacer cambios para mostrar el eje y en formato de cronómetro
        ChartValueFormatter chartValueFormatter = new ChartValueFormatter();
        // The left axis labels get a formatter in stopwatch style instead of raw numbers.
        izquierda.setValueFormatter(chartValueFormatter);

        // Only the left axis is shown; the right axis and the x axis are turned off.
        derecha.setEnabled(false);
        eje.setEnabled(false);
    }

    /**
     * Runs when no chart data was passed: shows a long toast, makes the warning TextView visible
     * in monospace and appends many blank lines and a fixed text picture to its text, opens an
     * external URL with an ACTION_VIEW intent, then applies the theme.
     */
    private void showJoke() {
        //Joke o bromilla.
        Toast.makeText(getActivity(), getResources().getText(R.string.no_deberias_ver_esto), Toast.LENGTH_LONG).show();
        // onCreateView skips initViews on this path, so the views are bound here before
        // advertencia and the themed cells are touched.
        initViews();
        advertencia.setTypeface(Typeface.MONOSPACE);
        advertencia.setVisibility(View.VISIBLE);
        String avisoMalos = advertencia.getText() +
                "\n\n\n\n\n\n\n\n\n\n\n\n\n\n" +
                "\t           ,:/+/-\n" +
                "\t            /M/              .,-=;//;-\n" +
                "\t       .:/= ;MH/,    ,=/+%$XH@MM#@:\n" +
                "\t      -$##@+$###@H@MMM#######H:.    -/H#\n" +
                "\t .,H@H@ X######@ -H#####@+-     -+H###@X\n" +
                "\t  .,@##H;      +XM##M/,     =%@###@X;-\n" +
                "\tX%-  :M##########$.    .:%M###@%:\n" +
                "\tM##H,   +H@@@$/-.  ,;$M###@%,          -\n" +
                "\tM####M=,,---,.-%%H####M$:          ,+@##\n" +
                "\t@##################@/.         :%H##@$-\n" +
                "\tM###############H,         ;HM##M$=\n" +
                "\t#################.    .=$M##M$=\n" +
                "\t################H..;XM##M$=          .:+\n" +
                "\tM###################@%=           =+@MH%\n" +
                "\t@#################M/.         =+H#X%=\n" +
                "\t=+M###############M,      ,/X#H+:,\n" +
                "\t  .;XM###########H=   ,/X#H+:;\n" +
                "\t     .=+HM#######M+/+HM@+=.\n" +
                "\t         ,:/%XM####H/.\n" +
                "\t              ,.:=-.";
        advertencia.setText(avisoMalos);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Y6ljFaKRTrI"));
        startActivity(intent);

        // Called after initViews so every cell applyTheme touches is already bound.
        applyTheme();
    }

    /**
     * Reads the "dnf" column from every row, starting at the first, and closes the cursor, so the
     * caller must not use it again; a value of 1 marks a DNF.
     */
    private Integer[] getDnfValues(Cursor cursor) {
        ArrayList<Integer> results = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(cursor.getInt(cursor.getColumnIndexOrThrow("dnf")));
            cursor.moveToNext();
        }
        cursor.close();
        return results.toArray(new Integer[results.size()]);
    }

    /**
     * Reads the "tiempo" strings the same way and closes the cursor; the result lines up by index
     * with getDnfValues only when both come from the same query in the same order.
     */
    private String[] getTiempos(Cursor cursor) {
        ArrayList<String> results = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            results.add(cursor.getString(cursor.getColumnIndexOrThrow("tiempo")));
            cursor.moveToNext();
        }
        cursor.close();
        return results.toArray(new String[results.size()]);
    }

    /**
     * Computes a trimmed average over the last `length` times of this cube: the fastest and
     * slowest are dropped and the rest averaged. A DNF counts as the slowest, and two or more DNFs
     * make the result "DNF". Needs length no larger than the number of stored times.
     */
    private String calculateAverage(int length) {
        int slowDnfCount = 0,
                minimoTiempo,
                maximoTiempo,
                longitudTiempos,
                execs,
                accumulateTimes = 0,
                average;

        DbAdapter dbAdapter = new DbAdapter(getActivity());
        dbAdapter.open();
        // Two separate queries are made because each reader closes the cursor it is given.
        String[] timesArray = getTiempos(dbAdapter.fetchAllTiemposByCuboId(cubo));
        Integer[] dnfArray = getDnfValues(dbAdapter.fetchAllTiemposByCuboId(cubo));
        dbAdapter.close();

        // Index of the first time in the window; with 12 times and length 5, the window is indices
        // 7 to 11.
        longitudTiempos = timesArray.length - length;

        //Primero buscamos el más lento y el más rápido para descartarlos del cálculo.
        minimoTiempo = longitudTiempos;
        maximoTiempo = longitudTiempos;

        execs = timesArray.length - length;
        while (execs < timesArray.length) {

            // The && binds first: the minimum moves when the current minimum is a DNF, or when
            // this time is not a DNF and is strictly faster. If the first entry is a DNF, the next
            // entry takes over as minimum whatever its time.
            if (dnfArray[minimoTiempo] == 1 || dnfArray[execs] != 1 && toMillis(timesArray[execs]) < toMillis(timesArray[minimoTiempo])) {
                minimoTiempo = execs;
            }

            // A DNF always becomes the maximum, so a single DNF is the one dropped as slowest.
            if (dnfArray[execs] == 1) {
                slowDnfCount++;
                maximoTiempo = execs;
            } else if (dnfArray[maximoTiempo] != 1 && toMillis(timesArray[execs]) >= toMillis(timesArray[maximoTiempo])) {
                maximoTiempo = execs;
            }

            // Checked on each pass, so the method returns as soon as a second DNF is seen in the
            // window.
            if (slowDnfCount >= 2) {
                return "DNF"; // Si hay 2 o más DNF la media es DNF.
            }

            execs++;
        }

        //Ahora sumamos la longitud total de los cálculos sin el más lento ni el más rápido.
        execs = timesArray.length - length;

        // Second pass adds up every time in the window except the two dropped indices. For 10000,
        // 12000 and 11000 ms the minimum is the first, the maximum the second, and the sum is
        // 11000.
        while (execs < timesArray.length) {
            if (execs != minimoTiempo && execs != maximoTiempo) {
                accumulateTimes = accumulateTimes + toMillis(timesArray[execs]);
            }
            execs++;
        }

        //Una vez tenemos el tiempo acumulado lo dividimos entre el número de tiempos.
        longitudTiempos = length - 2;

        // Integer division, so milliseconds are truncated; for length 3 the divisor is 1. Windows
        // of 1 or 2 times leave nothing after trimming and return "ERROR".
        if (longitudTiempos > 0) {
            average = accumulateTimes / longitudTiempos;
            return formatTime(average);
        } else {
            return "ERROR";
        }
    }

    /**
     * Returns the stored string of the fastest non-DNF time among the last `length` times, or
     * "DNF" when every time in that window is a DNF.
     */
    private String calculateBest(int length) {
        int execs, longitudTiempos, mejorSerie;
        DbAdapter dbAdapter = new DbAdapter(getActivity());
        dbAdapter.open();
        String[] timesArray = getTiempos(dbAdapter.fetchAllTiemposByCuboId(cubo));
        Integer[] dnfArray = getDnfValues(dbAdapter.fetchAllTiemposByCuboId(cubo));
        dbAdapter.close();

        longitudTiempos = timesArray.length - length;
        mejorSerie = longitudTiempos;
        execs = timesArray.length - length;
        while (execs < timesArray.length) {
            // A DNF at the current best is always replaced by the next non-DNF; the strict > keeps
            // the earlier of two equal times.
            if (dnfArray[mejorSerie] == 1 || toMillis(timesArray[mejorSerie]) > toMillis(timesArray[execs])) {
                if (dnfArray[execs] == 0) {
                    mejorSerie = execs;
                }
            }
            execs++;
        }
        if (dnfArray[mejorSerie] == 1)
            return "DNF";

        return timesArray[mejorSerie];
    }

    /**
     * Turns a duration in milliseconds into text. Formatting in UTC makes the Date's epoch offset
     * act as a plain duration; 75300 ms gives "01:15:300".
     */
    private String formatTime(int milis) {
        String time = "";
        // Below one hour the hour field is left out; at 3600000 ms or more "HH:" is added, so
        // 3723004 ms gives "01:02:03:004".
        if (milis < 3600000) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = sdf.format(new Date(milis));
        } else {
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = sdf.format(new Date(milis));
        }
        return time;
    }

    /**
     * Walks the time count upward from 1 to the number of times and fills a table row each time
     * the count hits one of the window sizes, so only windows that fit are shown. With 12 times
     * the rows for 3, 5 and 10 appear. Each filled row costs four database queries.
     */
    private void showStats(String[] data) {
        int numberOfTimes = data.length;
        ArrayList<Integer> times = new ArrayList<>();
        for (String time : data) {
            times.add(toMillis(time));
        }
        ArrayList<Integer> cronometroHora = new ArrayList<>();
        int i = numberOfTimes;
        int length = 0;
        while (i > 0) {
            // length runs 1, 2, ... up to the number of times as i counts down, so after the loop
            // it equals data.length.
            length = (numberOfTimes - i) + 1;
            cronometroHora.add(times.get(i - 1));
            switch (length) {
                case 3: //Media de 3
                    mejorTres.setText(calculateBest(length));
                    mediaTres.setText(calculateAverage(length));
                    rowTres.setVisibility(View.VISIBLE);
                    break;
                case 5: //Media de 5
                    mejorCinco.setText(calculateBest(length));
                    mediaCinco.setText(calculateAverage(length));
                    rowCinco.setVisibility(View.VISIBLE);
                    break;
                case 10: //Media de 10
                    mejorDiez.setText(calculateBest(length));
                    mediaDiez.setText(calculateAverage(length));
                    rowDiez.setVisibility(View.VISIBLE);
                    break;
                case 20: //Media de 20
                    mejorVeinte.setText(calculateBest(length));
                    mediaVeinte.setText(calculateAverage(length));
                    rowVeinte.setVisibility(View.VISIBLE);
                    break;
                case 50: //Media de 50
                    mejorCincuenta.setText(calculateBest(length));
                    mediaCincuenta.setText(calculateAverage(length));
                    rowCincuenta.setVisibility(View.VISIBLE);
                    break;
                case 100: //Media de 100
                    mejorCien.setText(calculateBest(length));
                    mediaCien.setText(calculateAverage(length));
                    rowCien.setVisibility(View.VISIBLE);
                    break;
                case 200: //Media de 200
                    mejorDoscientos.setText(calculateBest(length));
                    mediaDoscientos.setText(calculateAverage(length));
                    rowDoscientos.setVisibility(View.VISIBLE);
                    break;
                case 500: //Media de 500
                    mejorQuinientos.setText(calculateBest(length));
                    mediaQuinientos.setText(calculateAverage(length));
                    rowQuinientos.setVisibility(View.VISIBLE);
                    break;
                case 1000: //Media de 1.000
                    mejorMil.setText(calculateBest(length));
                    mediaMil.setText(calculateAverage(length));
                    rowMil.setVisibility(View.VISIBLE);
                    break;
                case 2000: //Media de 2.000
                    mejorDosmil.setText(calculateBest(length));
                    mediaDosmil.setText(calculateAverage(length));
                    rowDosmil.setVisibility(View.VISIBLE);
                    break;
                case 5000: //Media de 5.000
                    mejorCincomil.setText(calculateBest(length));
                    mediaCincomil.setText(calculateAverage(length));
                    rowCincomil.setVisibility(View.VISIBLE);
                    break;
            }
            i--;
        }
        // The total row uses the whole list; with no times length stays 0.
        showTotals(length);
    }

    /**
     * Loads every stored time string for the current cube and hands it to showStats; cubo must
     * already be set by loadCuboId.
     */
    private void loadStats() {
        DbAdapter dbAdapter = new DbAdapter(getActivity());
        dbAdapter.open();
        Cursor entradas = dbAdapter.fetchAllTiemposByCuboId(cubo);
        dbAdapter.close();
        String[] tiempos = getTiempos(entradas);
        showStats(tiempos);
    }

    /**
     * Parses a stored time string into milliseconds: "mm:ss:SSS" with three parts, or
     * "HH:mm:ss:SSS" when there are more. "01:15:300" gives 60000 + 15000 + 300 = 75300.
     */
    private int toMillis(String tiempo) {
        int result = 0;
        String[] tokens = tiempo.split(":");
        int totalMilisSegundos;
        // Three parts are read as minutes, seconds and milliseconds.
        if (tokens.length == 3) { //si estamos hablando de minutos o segundos
            result = ((Integer.parseInt(tokens[0]) * 60 * 1000) + (Integer.parseInt(tokens[1]) * 1000));
            totalMilisSegundos = Integer.parseInt(tokens[2]);
            result += totalMilisSegundos;
        } else if (tokens.length > 3) { //si estamos hablando de horas
            result = (Integer.parseInt(tokens[0]) * 60 * 60 * 1000) + (Integer.parseInt(tokens[1]) * 60 * 1000) + (Integer.parseInt(tokens[2]) * 1000);
            totalMilisSegundos = Integer.parseInt(tokens[3]);
            result += totalMilisSegundos;
        }
        // A string with fewer than three parts yields 0; a part that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        return result;
    }

    /**
     * Shows the header row and the total row, with the best single and trimmed average over
     * totalMediciones times. With one or two times the average is "ERROR".
     */
    private void showTotals(int totalMediciones) {
        rowCabecera.setVisibility(View.VISIBLE);
        mejorTotal.setText(calculateBest(totalMediciones));
        mediaTotal.setText(calculateAverage(totalMediciones));
        rowTotal.setVisibility(View.VISIBLE);
    }

    /**
     * Unpacks the "datosGrafica" argument, treating a missing array as empty and casting each
     * element to DatosGrafica. It then builds the chart and table, or falls back to showJoke when
     * there is no data. getArguments() must not be null here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_fragment, null);
        context = getActivity();
        Parcelable[] parcelables = getArguments().getParcelableArray("datosGrafica");
        ArrayList<DatosGrafica> datosGrafica = new ArrayList<>();
        if (parcelables != null) {
            for (Parcelable p : parcelables) {
                datosGrafica.add((DatosGrafica) p);
            }
        }
        //Convertir el ArrayList en un Array habitual.
        datos = new DatosGrafica[datosGrafica.size()];
        datosGrafica.toArray(datos);

        // The order keeps each method's needs met: loadCuboId sets cubo before loadStats, and
        // initViews binds the cells before loadStats fills them and applyTheme styles them.
        if (datos.length > 0) {
            loadCuboId();
            setupChart();
            initViews();
            loadStats();
            applyTheme();
        } else {
            showJoke();
        }

        return view;
    }
}
