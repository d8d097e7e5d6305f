package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * Item clicks of a list (MzRecyclerView), with long clicks and selection.
 */
public interface OnItemClickListener extends MzRecyclerView.OnItemClickListener {

    /**
     * A long press on the item at position; parent is the list that holds view.
     */
    void onItemLongClick(RecyclerView parent, View view, int position, long id);

    void onItemSelected(int position);
}
