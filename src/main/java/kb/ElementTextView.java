package kb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.homepage.model.IItem;

/**
 * Text of a home page element, with an optional drawable loaded from a URL and shown on one side
 * of the text: index 0 left, 1 top, 2 right, 3 bottom; -1 shows none.
 */
public class ElementTextView extends AppCompatTextView {
    /**
     * Fixed per view. Any value outside 0..3 means no drawable is loaded.
     */
    private final int drawableIndex;

    public ElementTextView(Context context, int drawableIndex) {
        super(context);
        this.drawableIndex = drawableIndex;
    }

    /**
     * Shows the element's text. A listener is called with a view tagged with the element when the
     * element has an action. The drawable is loaded from drawableUrl and sized width x height px.
     */
    public void bindElement(final OnClickListener listener, final IItem element, String drawableUrl,
                            final int width, final int height) {
        setText(element.text);
        if (listener != null && !TextUtils.isEmpty(element.action)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets a new bare view whose tag is the element, not this text
                    // view.
                    View emulatedView = new View(getContext());
                    emulatedView.setTag(element);
                    listener.onClick(emulatedView);
                }
            });
        }
        // This range check also keeps the array index in showDrawable within bounds.
        if (drawableIndex < 0 || drawableIndex > 3 || TextUtils.isEmpty(drawableUrl)) {
            return;
        }
        RequestManager requestManager = MeizuPayApp.getRequestManager(getContext());
        if (requestManager == null) {
            return;
        }
        requestManager.load(drawableUrl).into(new CustomViewTarget<ElementTextView, Drawable>(this) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                showDrawable(resource, width, height);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On a failed load the error drawable is shown. A null one clears that side.
                showDrawable(errorDrawable, width, height);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // On clear the placeholder replaces the old drawable, so no recycled bitmap stays
                // on the view.
                showDrawable(placeholder, width, height);
            }
        });
    }

    private void showDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set
            // first. width and height are in px.
            drawable.setBounds(0, 0, width, height);
        }
        // A fresh array, so the three other sides are cleared on every call.
        Drawable[] drawables = new Drawable[4];
        drawables[drawableIndex] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
