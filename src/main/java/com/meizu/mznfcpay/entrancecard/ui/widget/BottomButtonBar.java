/*
 * Bottom action bar that is either one main button or a negative/positive pair, chosen by the
 * buttonCount attribute read in the constructor. onFinishInflate inflates the matching child
 * layout, routes clicks to this view, registers the buttons with MultiClickGuard and applies the
 * attribute texts. The button fields exist only after that, so setters must run after inflation
 * and target buttons of the built mode. Clicks reach a ButtonClickListener, and bind installs one
 * that posts each click as a ButtonBarClickEvent on the default EventBus, tagged with the page and
 * button number 1, 2 or 3.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.ui.CardPage;
import com.meizu.mznfcpay.ui.MultiClickGuard;

public class BottomButtonBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "BottomButtonBar";

    private TextView singleButton;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Defaults to 1, and any value other than 2 builds the single-button variant.
     */
    private int buttonCount = 1;
    private CharSequence singleText;
    private CharSequence positiveText;
    private CharSequence negativeText;

    private ButtonClickListener listener;
    private boolean showDivider;

    public BottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.BottomButtonBar, 0, 0);
            try {
                // Attributes are read by position in the BottomButtonBar styleable: 0 is the
                // divider flag, 1 the count and 2 to 4 the texts, so these indices depend on that
                // styleable's attribute order.
                buttonCount = typedArray.getInteger(1, 1);
                singleText = typedArray.getString(2);
                positiveText = typedArray.getString(3);
                negativeText = typedArray.getString(4);
                showDivider = typedArray.getBoolean(0, false);
                CardLog.log(TAG, "BottomButtonBar " + buttonCount + " divider " + showDivider);
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When the guard returns true, the method exits before logging or dispatch, so the
        // listener never sees that click.
        if (MultiClickGuard.getInstance().tryClick(v)) return;
        CardLog.log(TAG, "onClick");
        if (listener != null) {
            // Dispatch is by view id, and a click from any other view is ignored.
            switch (v.getId()) {
                case R.id.bottom_btn_negative:
                    listener.onNegativeClick();
                    break;
                case R.id.bottom_btn_positive:
                    listener.onPositiveClick();
                    break;
                case R.id.main_button:
                    listener.onMainClick();
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only exactly 2 selects the pair; counts such as 0 or 3 fall back to the single button.
        if (buttonCount == 2) {
            View.inflate(getContext(), R.layout.widget_bottom_button_couple, this);
            negativeButton = (TextView) findViewById(R.id.bottom_btn_negative);
            negativeButton.setOnClickListener(this);
            positiveButton = (TextView) findViewById(R.id.bottom_btn_positive);
            positiveButton.setOnClickListener(this);

            MultiClickGuard.getInstance().install(negativeButton);
            MultiClickGuard.getInstance().install(positiveButton);
        } else {
            View.inflate(getContext(), R.layout.widget_bottom_button_single, this);
            singleButton = (TextView) findViewById(R.id.main_button);
            singleButton.setOnClickListener(this);

            MultiClickGuard.getInstance().install(singleButton);
        }

        // Texts are applied only after the children exist, because updateText dereferences the
        // button fields.
        updateText();
    }

    private void updateText() {
        if (buttonCount == 2) {
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
        } else {
            singleButton.setText(singleText);
        }
        // Both child layouts must provide bottom_bar_divider, since the lookup result is used
        // without a null check.
        findViewById(R.id.bottom_bar_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Super is not called, so the bar's own enabled flag stays as it was. Only the buttons of the
     * built mode change, and each button's clickable flag follows its enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (buttonCount == 2) {
            setButtonEnabled(2, enabled);
            setButtonEnabled(3, enabled);
        } else {
            setButtonEnabled(1, enabled);
        }
    }

    // whichButton: 1 = single button, 2 = positive button, 3 = negative button
    private void setButtonEnabled(int whichButton, boolean enabled) {
        switch (whichButton) {
            case 1:
                singleButton.setEnabled(enabled);
                singleButton.setClickable(enabled);
                break;
            case 2:
                positiveButton.setEnabled(enabled);
                positiveButton.setClickable(enabled);
                break;
            case 3:
                negativeButton.setEnabled(enabled);
                negativeButton.setClickable(enabled);
                break;
        }
    }

    public void setText(CharSequence text) {
        setButtonText(1, text);
    }

    public void setText(int textId) {
        setButtonText(1, getContext().getString(textId));
    }

    /**
     * The numbers follow the 1 single, 2 positive, 3 negative scheme. The number must match the
     * built mode, because the other mode's button fields stay null.
     */
    public void setButtonText(int whichButton, CharSequence text) {
        switch (whichButton) {
            case 1:
                singleButton.setText(text);
                break;
            case 2:
                positiveButton.setText(text);
                break;
            case 3:
                negativeButton.setText(text);
                break;
        }
    }

    /**
     * Returns this for chaining. With a null listener, clicks stop after the guard and the log.
     */
    public BottomButtonBar setListener(ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ButtonClickListener {
        void onMainClick();

        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Root must contain a BottomButtonBar with id bottomButton. The posted numbers follow the 1
     * main, 2 positive, 3 negative scheme, so subscribers tell buttons apart by whichButton.
     */
    public static void bind(View root, final CardPage page) {
        BottomButtonBar bar = (BottomButtonBar) root.findViewById(R.id.bottomButton);
        bar.setListener(new ButtonClickAdapter() {
            @Override
            public void onMainClick() {
                CardLog.log(page, "onButtonClick");
                ButtonBarClickEvent.post(page, 1);
            }

            @Override
            public void onNegativeClick() {
                CardLog.log(page, "onNegativeClick");
                ButtonBarClickEvent.post(page, 3);
            }

            @Override
            public void onPositiveClick() {
                CardLog.log(page, "onPostiveClick");
                ButtonBarClickEvent.post(page, 2);
            }
        });
    }

    /**
     * Listener of a bar with the single (main) button only: a tap on it runs onButtonClick.
     */
    public abstract static class BottomButtonListener extends ButtonClickAdapter {
        public abstract void onButtonClick();

        @Override
        public void onMainClick() {
            onButtonClick();
        }
    }

    /**
     * Empty callbacks let subclasses override only the clicks they handle.
     */
    public static class ButtonClickAdapter implements ButtonClickListener {

        @Override
        public void onMainClick() {

        }

        @Override
        public void onPositiveClick() {

        }

        @Override
        public void onNegativeClick() {

        }
    }

    /**
     * EventBus payload. whichButton defaults to 1, but post always overwrites it with the given
     * number.
     */
    public static class ButtonBarClickEvent {
        public CardPage page;
        public int whichButton = 1;

        public static void post(CardPage pageUi, int which) {
            ButtonBarClickEvent event = new ButtonBarClickEvent();
            event.whichButton = which;
            event.page = pageUi;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }

        @Override
        public String toString() {
            return "ButtonBarClickEvent{" +
                    "pageUi=" + page +
                    ", whichButton=" + whichButton +
                    '}';
        }
    }
}
