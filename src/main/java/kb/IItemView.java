package kb;

import android.view.View;

import com.meizu.mznfcpay.homepage.model.IItem;

/**
 * A home page item view that shows one configured item and reports clicks on it to the listener
 * (the clicked view carries the item as its tag).
 */
public interface IItemView {
    /**
     * The clicked view's tag is the item, so listeners read the item from getTag().
     */
    void bind(View.OnClickListener listener, IItem item);
}
