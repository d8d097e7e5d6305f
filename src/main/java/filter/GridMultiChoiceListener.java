package filter;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

/**
 * Multi-choice listener of the trade filter grids. The grids keep their selection themselves (taps
 * toggle options through their item click listener), so no action mode is ever started for them.
 */
public class GridMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    /**
     * Nothing to do; the grids track their selection themselves.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so no contextual bar ever appears for the
        // grids.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
