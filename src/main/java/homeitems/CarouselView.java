package homeitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.view.item.CellImageView;

import carousel.ScrollableItem;
import listener.ItemClickListener;

/**
 * A full-width banner section of the home page: its items' images one at a time, turning by
 * themselves when made with autoScroll (every interval of the section); a click hands the shown
 * item to the home page's listener (as the tag of a view, like the other sections).
 */
public class CarouselView extends FrameLayout {
    private final boolean autoScroll;
    private final ScrollableItem scrollableItem;

    public CarouselView(Context context, boolean autoScroll) {
        super(context);
        this.autoScroll = autoScroll;
        CellImageView image = new CellImageView(context);
        image.setId(R.id.home_carousel_image);
        image.setScaleType(CellImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollableItem = new ScrollableItem(this);
    }

    public void bind(final HomeTypeDataModel model, final View.OnClickListener listener) {
        // An interval of 0 is passed when autoScroll is off, so the items do not turn by
        // themselves.
        scrollableItem.setup(model.items, autoScroll ? model.interval : 0, new ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (listener != null) {
                    // A throwaway view carries the item as its tag, because the listener reads the
                    // clicked item from the view's tag.
                    View itemView = new View(getContext());
                    // Uses the model of the last bind; index must be within its items.
                    itemView.setTag(model.items.get(index));
                    listener.onClick(itemView);
                }
            }
        });
    }

    public void setHeight(int height) {
        // The minimum height holds even before the view has a parent. The params height is changed
        // only once layout params exist.
        setMinimumHeight(height);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling resumes on attach and pauses before detach, so nothing turns while the view is
        // off the window.
        scrollableItem.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollableItem.pause();
        super.onDetachedFromWindow();
    }
}
