package carousel;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.CellImageView;

import java.util.List;

import listener.ItemClickListener;

/**
 * A home page carousel on an inflated view: shows the items' images one at a time in the view's
 * image, turning to the next every interval milliseconds (no turning with an interval of 0 or
 * less); pause stops the turning (the home page is scrolling), resume starts it again. A click
 * reports the shown item's position.
 */
public class ScrollableItem {
    private final View view;
    private final CellImageView imageView;
    /**
     * The main looper, so turns run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<? extends HomeTypeDataModel.Item> items;
    private int interval;
    private int current;
    private boolean paused;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (items != null && !items.isEmpty()) {
                // Wraps around: with 3 items, index 2 turns to 0.
                show((current + 1) % items.size());
                // Each turn posts the next, so turning goes on until paused.
                schedule();
            }
        }
    };

    public ScrollableItem(View view) {
        this.view = view;
        this.imageView = view.findViewById(R.id.home_carousel_image);
    }

    public void setup(List<? extends HomeTypeDataModel.Item> items, int interval, final ItemClickListener listener) {
        this.items = items;
        this.interval = interval;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current items at click time, so a later setup is honored; no items, no
                // report.
                if (listener != null && ScrollableItem.this.items != null && !ScrollableItem.this.items.isEmpty()) {
                    listener.onItemClick(current);
                }
            }
        });
        // Every setup starts again at the first item.
        show(0);
        schedule();
    }

    public void pause() {
        // Cleared pending turn plus the flag keep schedule from posting a new one.
        paused = true;
        handler.removeCallbacks(turn);
    }

    public void resume() {
        paused = false;
        schedule();
    }

    private void show(int index) {
        current = index;
        // An index past the end leaves the image as it was, though current still moves.
        if (items != null && index < items.size()) {
            imageView.loadIcon(items.get(index).icon);
        }
    }

    private void schedule() {
        // Removed first, so at most one turn is pending; setup followed by resume does not turn
        // twice as fast.
        handler.removeCallbacks(turn);
        // With one item or none, or an interval of 0 or less, nothing turns.
        if (!paused && interval > 0 && items != null && items.size() > 1) {
            handler.postDelayed(turn, interval);
        }
    }
}
