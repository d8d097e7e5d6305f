package pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager that can turn its pages by itself: while auto-play is on and started, it moves to the
 * next page every few seconds, wrapping from the last page to the first.
 */
public class PageController extends ViewPager {
    private static final long AUTO_PLAY_INTERVAL_MS = 3000;

    /**
     * On by default, but nothing turns until startAutoPlay is called.
     */
    private boolean autoPlay = true;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // A run already queued when play stopped does nothing. No adapter ends the loop
            // without a repost.
            if (!playing || adapter == null) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                // Wraps around. With 3 pages, from page 2 it goes to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // With 0 or 1 pages nothing moves, but the timer keeps ticking.
            postDelayed(this, AUTO_PLAY_INTERVAL_MS);
        }
    };

    public PageController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turning auto-play off stops it at once; turning it on starts it. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    public void startAutoPlay() {
        if (!autoPlay) {
            return;
        }
        // Dropping any pending run first keeps repeated starts from stacking runs and turning
        // pages faster.
        removeCallbacks(nextPage);
        playing = true;
        postDelayed(nextPage, AUTO_PLAY_INTERVAL_MS);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(nextPage);
    }
}
