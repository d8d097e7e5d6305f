/*
 * Stand-in for the maker's bottom bar SDK class bottombar.BottomBarView (not served by any registry): a
 * controller over the bottom bar's button view. It shows the main text followed by the sub text, runs the
 * loading dots when the view is a loading text view, and keeps the enabled state.
 */
package bottombar;

import android.view.View;
import android.widget.TextView;

import com.meizu.common.widget.LoadingTextView;

public class BottomBarView {
    private final View view;
    private CharSequence text = "";
    private CharSequence subText = "";
    private boolean enabled = true;

    public BottomBarView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        render();
    }

    public void setSubText(CharSequence subText) {
        this.subText = subText != null ? subText : "";
        render();
    }

    public void start() {
        if (view instanceof LoadingTextView) {
            ((LoadingTextView) view).startLoading();
        }
    }

    public void stop() {
        if (view instanceof LoadingTextView) {
            ((LoadingTextView) view).stopLoading();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        view.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void render() {
        CharSequence shown = subText.length() == 0 ? text : text.length() == 0 ? subText : text + " " + subText;
        if (view instanceof LoadingTextView) {
            ((LoadingTextView) view).setLoadText(shown);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(shown);
        }
    }
}
