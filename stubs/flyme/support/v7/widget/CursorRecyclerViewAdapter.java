/*
 * Stand-in for the maker's appcompat fork's cursor adapter for RecyclerView (not served by any registry):
 * an AndroidX RecyclerView.Adapter over a Cursor; one item per row, bound through
 * onBindViewHolder(holder, cursor) with the cursor moved to the row. Item ids come from the "_id" column
 * when the cursor has one.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorRecyclerViewAdapter<VH extends androidx.recyclerview.widget.RecyclerView.ViewHolder>
        extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {

    private final Context context;
    private Cursor cursor;
    private int idColumn;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        swapCursor(cursor);
    }

    public Context getContext() {
        return context;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** The cursor moved to the given row, or null if there is no such row. */
    public Object getItem(int position) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (idColumn >= 0 && getItem(position) != null) {
            return cursor.getLong(idColumn);
        }
        return position;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getItem(position) == null) {
            throw new IllegalStateException("cannot move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /** Puts in a new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null && old != newCursor) {
            old.close();
        }
    }

    /** Puts in a new cursor and gives back the old one, not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        idColumn = newCursor != null ? newCursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return old;
    }
}
