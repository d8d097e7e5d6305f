/*
 * Groups a trade list by month and draws each group's month header. getItemOffsets reserves a
 * headerHeight band above each trade that starts a month. onDrawOver then paints a header into
 * each reserved band and paints one more pinned header at the top of the list for the topmost
 * visible trade. findHeaderPosition uses the same geometry in the same order, so a touch resolves
 * to the header that is actually on screen.
 */
package tradedecoration;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.model.TradeItem;

/**
 * Groups a trade list by month: the first trade of each month gets a month header above it, and
 * the header of the topmost visible trade's month stays pinned at the top of the list.
 * findHeaderPosition tells which group's header a touch hit.
 */
public class TradeItemDecoration extends RecyclerView.ItemDecoration {

    private final TradeItemAdapter adapter;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for the reserved offset, the drawn band and the hit test alike; changing one use
     * without the others misaligns taps.
     */
    private int headerHeight;
    private int padding;

    public TradeItemDecoration(TradeItemAdapter adapter) {
        this.adapter = adapter;
        Resources res = adapter.getContext().getResources();
        headerHeight = res.getDimensionPixelSize(R.dimen.trade_month_header_height);
        padding = res.getDimensionPixelSize(R.dimen.trade_month_header_padding);
        backgroundPaint.setColor(ContextCompat.getColor(adapter.getContext(), R.color.trade_month_header_bg));
        textPaint.setColor(ContextCompat.getColor(adapter.getContext(), R.color.trade_month_header_text));
        textPaint.setTextSize(res.getDimension(R.dimen.trade_month_header_text_size));
    }

    /** "yyyy-MM" of the trade at position (trade times are "yyyy-MM-dd HH:mm"), or null. */
    public String getMonth(int position) {
        if (position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        TradeItem item = adapter.getItem(position);
        String time = item == null ? null : item.getTradeTime();
        // Keeps the first seven characters, the year and month. A time shorter than seven
        // characters is returned whole.
        return time == null || time.length() < 7 ? time : time.substring(0, 7);
    }

    public boolean isGroupStart(int position) {
        String month = getMonth(position);
        // Position 0 always starts a group, even with a null month. Later rows start a group only
        // when their non-null month differs from the previous row's. Months A, A, B give group
        // starts at 0 and 2.
        return position == 0 || (month != null && !month.equals(getMonth(position - 1)));
    }

    public String getHeaderText(int position) {
        String month = getMonth(position);
        if (month == null || month.length() < 7) {
            return month == null ? "" : month;
        }
        // Characters 0 to 4 give the year and 5 to 7 give the month. Shorter or null months skip
        // this and show as they are.
        return adapter.getContext().getString(R.string.selected_year_month, month.substring(0, 4), month.substring(5, 7));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            // This is the empty band that onDrawOver fills with the header.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
                // Each header fills the band reserved just above its first row.
                drawHeader(c, parent, child.getTop() - headerHeight, position);
            }
        }
        // The pinned header is drawn last, so it covers any inline header scrolled under it. Its
        // text comes from the top row's month, even when that row does not start a group.
        int top = findTopPosition(parent);
        if (top != RecyclerView.NO_POSITION) {
            drawHeader(c, parent, 0, top);
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int top, int position) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + headerHeight, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // fm.top is negative, so this centres the text vertically. For example, height 40, top -12
        // and bottom 4 give a baseline at top + 24.
        float baseline = top + (headerHeight - fm.bottom - fm.top) / 2;
        c.drawText(getHeaderText(position), parent.getPaddingLeft() + padding, baseline, textPaint);
    }

    private static int findTopPosition(RecyclerView parent) {
        // Child 0 is the topmost laid-out row. Its position can still be NO_POSITION.
        return parent.getChildCount() == 0 ? RecyclerView.NO_POSITION
                : parent.getChildAdapterPosition(parent.getChildAt(0));
    }

    /**
     * The adapter position of the trade whose month header is drawn under (x, y), or
     * RecyclerView.NO_POSITION when the touch is not on a header.
     */
    public int findHeaderPosition(RecyclerView parent, float x, float y) {
        // The pinned band is checked first because it is drawn above everything else. Any touch in
        // the first headerHeight pixels maps to the top row.
        if (y >= 0 && y < headerHeight) {
            return findTopPosition(parent);
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The inline hit band is the reserved band [child top minus headerHeight, child top).
            if (position != RecyclerView.NO_POSITION && isGroupStart(position)
                    && y >= child.getTop() - headerHeight && y < child.getTop()) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
