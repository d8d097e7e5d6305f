/*
 * Builds widget views in code with a themed context and calls onFinishInflate by hand, then checks
 * the state each view shows. ScanChannelSelector must keep the tapped channel across instances.
 * LoadingButton and LoadingTextView must keep their text and enabled state through loading.
 * PayErrorView and PayCodeErrorView must differ in top margin and retry visibility.
 * PayAccountCodeView must bring back its channel switcher and use the given bar width.
 * CardWithStatusView must show its retry button after a status change and refresh.
 */
package com.meizu.mznfcpay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.model.BaseCardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndLoadingWidgetsTest {

    private Application app;
    private Context context;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Views created in code get the app theme through this wrapper; the plain application is
        // still used for resources and saved state.
        context = new ContextThemeWrapper(app, R.style.AppTheme);
    }

    /**
     * The listener is set after onFinishInflate, yet the tests read a first change at once. So the
     * current channel is reported when the listener is set: "0:"+names[0] with nothing saved, or
     * the saved one.
     */
    private ScanChannelSelector inflateSelector(List<String> changes) {
        ScanChannelSelector selector = new ScanChannelSelector(context, null);
        selector.onFinishInflate();
        // Records each change as "id:name", so both values and their order can be checked.
        selector.setScanChannelChangeListener((name, id) -> changes.add(id + ":" + name));
        return selector;
    }

    @Test
    public void scanChannelSelectorRemembersTheTappedChannel() {
        List<String> changes = new ArrayList<>();
        ScanChannelSelector selector = inflateSelector(changes);
        String[] names = app.getResources().getStringArray(R.array.scan_channel_names);
        // There is one child tab per entry of scan_channel_names.
        assertEquals(names.length, selector.getChildCount());
        // Nothing saved yet: the first channel is selected and reported at once.
        assertEquals("0:" + names[0], changes.get(0));
        assertTrue(selector.getChildAt(0).isActivated());

        selector.getChildAt(1).performClick();
        assertEquals("1:" + names[1], changes.get(1));
        assertTrue(selector.getChildAt(1).isActivated());
        assertFalse(selector.getChildAt(0).isActivated());
        // Tapping the selected tab again changes nothing.
        selector.getChildAt(1).performClick();
        // Still two changes: the initial report and the first tap.
        assertEquals(2, changes.size());

        // The tapped index 1 has been saved and can be read back from the application alone.
        assertEquals(1, ScanChannelSelector.loadSavedChannel(app));
        List<String> again = new ArrayList<>();
        // A new selector starts on saved channel 1 and reports "1:"+names[1] as its first change.
        ScanChannelSelector restored = inflateSelector(again);
        assertEquals(1, restored.getChannel());
        assertEquals("1:" + names[1], again.get(0));
    }

    @Test
    public void loadingButtonShowsSubTextAndIsDisabledWhileLoading() {
        LoadingButton button = new LoadingButton(context, null);
        LoadingTextView text = new LoadingTextView(context, null);
        // The child must carry the id bottom_bar; getBtn returning this same view shows the button
        // finds its label by that id.
        text.setId(R.id.bottom_bar);
        button.addView(text);
        button.onFinishInflate();
        assertTrue(button.getBtn() == text);

        // startLoading disables the button and puts the given text on the label; stopLoading
        // enables it again with the new text.
        button.startLoading("Opening");
        assertFalse(button.isEnabled());
        assertEquals("Opening", text.getText().toString());

        button.stopLoading("Open card");
        assertTrue(button.isEnabled());
        assertEquals("Open card", text.getText().toString());
    }

    @Test
    public void loadingTextThatIsNotLoadingKeepsItsTextWhenShown() {
        LoadingTextView text = new LoadingTextView(context, null);
        text.setText("Open card");
        text.setVisibility(View.VISIBLE);
        assertEquals("Open card", text.getText().toString());
    }

    @Test
    public void payCodeErrorViewHasNoTopMarginWherePayErrorViewHasOne() {
        PayErrorView plain = new PayErrorView(context, null);
        plain.onFinishInflate();
        PayCodeErrorView code = new PayCodeErrorView(context, null);
        code.onFinishInflate();
        // The plain view keeps its retry button with true, while the code view is passed false and
        // its retry ends INVISIBLE.
        plain.showErrorWithRetry("No network", "Retry", true);
        code.showErrorWithRetry("No network", "Retry", false);

        int payMargin = app.getResources().getDimensionPixelSize(R.dimen.pay_view_top_margin);
        // Ensures the dimension is not zero, otherwise the code view's margin of 0 could not be
        // told apart from the plain view's.
        assertTrue(payMargin > 0);
        assertEquals(payMargin, topMargin(plain));
        assertEquals(0, topMargin(code));
        assertEquals(View.INVISIBLE, code.findViewById(R.id.btn_retry).getVisibility());
        assertEquals("No network", ((TextView) code.findViewById(R.id.tv_error_title)).getText().toString());
    }

    @Test
    public void channelSwitcherShowsTheChannelOnceSwitchingIsEnabledAgain() {
        PayAccountCodeView view = new PayAccountCodeView(context, null);
        view.onFinishInflate();
        // on the lock screen the code is shown without the switcher
        view.setSwitchChannelEnabled(false);
        view.showCode("280000000000000001", "Balance", null);
        view.setSwitchChannelEnabled(true);
        view.showCode("280000000000000002", "Balance", null);

        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_switch_channel).getVisibility());
        assertEquals("Balance", ((TextView) view.findViewById(R.id.tv_channel_name)).getText().toString());
    }

    @Test
    public void barCodeTakesItsGivenWidth() {
        PayAccountCodeView view = new PayAccountCodeView(context, null);
        view.onFinishInflate();
        view.showCode("280000000000000001", "Balance", null);

        // The bar code view's layout width must equal the pay_account_code_view_bar_width
        // dimension.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.pay_account_code_view_bar_width),
                view.getBarCodeView().getLayoutParams().width);
    }

    @Test
    public void aTransitCardWhoseActivationFailedShowsRetryAfterARefundHidIt() {
        CardWithStatusView view = new CardWithStatusView(context);
        view.onFinishInflate();
        BaseCardItem card = new BaseCardItem();
        // A type-1 card with status 10 leaves the retry button GONE.
        card.setCardType(1);
        card.setCardStatus(10);
        view.setCard(card);
        assertEquals(View.GONE, view.findViewById(R.id.retry_btn).getVisibility());
        // the refund is over and the card is opened again, but its activation fails
        card.setCardStatus(100);
        // refresh re-reads the same card object, since setCard is not called again, and status 100
        // now shows the retry button.
        view.refresh();
        assertEquals(View.VISIBLE, view.findViewById(R.id.retry_btn).getVisibility());
    }

    /**
     * Returns the top margin of the error image, which is where the two error views differ.
     */
    private static int topMargin(PayErrorView view) {
        ImageView image = view.findViewById(R.id.pay_error_img);
        return ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).topMargin;
    }
}
