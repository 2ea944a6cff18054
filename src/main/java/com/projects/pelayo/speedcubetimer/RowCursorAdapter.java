package com.projects.pelayo.speedcubetimer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * SimpleCursorAdapter that stores a RowHolder in a row view's tag the first time the row is bound.
 * A recycled view keeps that holder.
 */
class RowCursorAdapter extends SimpleCursorAdapter  {

    public RowCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flag) {
        super(context,layout,c,from,to,flag);
    }

    @Override
    public void bindView (View view, Context context, Cursor cursor) {
        super.bindView(view,context,cursor);

        // Get the row information from the View
        RowHolder rowHolder = (RowHolder)view.getTag();

        if (rowHolder == null) {
            // The tag is null, so the row is being initialized
            rowHolder = new RowHolder();
            // Throws IllegalArgumentException if the cursor has no "_id" column.
            rowHolder.columnIndex = cursor.getColumnIndexOrThrow("_id");
            rowHolder.rowView = view.findViewById(R.id.row_tab);

            // Assign the Holder to the View's tag
            view.setTag(rowHolder);
        }
    }

    @Override
    public View newView (Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    /**
     * Inner holder for RowViews
     */
    static class RowHolder {
        int columnIndex;
        View rowView;
    }
}
