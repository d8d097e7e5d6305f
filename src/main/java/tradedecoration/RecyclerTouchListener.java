/*
 * Claims single taps that land on a month header drawn by a TradeItemDecoration and reports them
 * to an ItemClickListener, letting every other touch pass on to the list's rows. The
 * GestureDetector decides whether a touch sequence is a tap, and the decoration's
 * findHeaderPosition maps the tap point to a header's adapter position.
 */
package tradedecoration;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the month headers a TradeItemDecoration draws over a list; other touches go on
 * to the list's rows.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position, long id, MotionEvent event);
    }

    private final RecyclerView recyclerView;
    private final TradeItemDecoration decoration;
    private final GestureDetector gestureDetector;
    private ItemClickListener listener;

    public RecyclerTouchListener(RecyclerView recyclerView, TradeItemDecoration decoration) {
        this.recyclerView = recyclerView;
        this.decoration = decoration;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent report true only for the
                // up event that ends a single tap.
                return true;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!gestureDetector.onTouchEvent(e)) {
            return false;
        }
        // Non-tap events return false above, so only completed taps reach the hit test.
        int position = decoration.findHeaderPosition(recyclerView, e.getX(), e.getY());
        if (position == RecyclerView.NO_POSITION || listener == null) {
            return false;
        }
        // This can be null, because findChildViewUnder checks only the rows' bounds and not the
        // offset band above a row.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        listener.onItemClick(view, position, adapter == null ? RecyclerView.NO_ID : adapter.getItemId(position), e);
        // Returning true claims the tap, so the row under the header does not also handle it.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
