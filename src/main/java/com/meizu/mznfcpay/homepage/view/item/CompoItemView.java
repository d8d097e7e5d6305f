/*
 * Builds a rounded tile whose content comes from a HomeTypeDataModel.Item: its elements become
 * image or text views appended to three slots. onFinishInflate resolves the inflater and the left,
 * center and right containers that bind and inflateHighlightText need, so the view must come from
 * XML inflation before bind. bind wires the click handler, paints the rounded background, then
 * fills the slots through addElements. For each element, addElements picks between a
 * CellImageView, a split highlight layout and an ElementTextView. Detaching clears the stored
 * listener and item so late clicks are ignored.
 */
package com.meizu.mznfcpay.homepage.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.model.IItem;
import com.meizu.mznfcpay.util.ViewEffects;

import kb.ElementTextView;
import kb.IItemView;

/**
 * 容纳文字，或者图标的视图
 */
public class CompoItemView extends RelativeLayout implements IItemView {

    public View.OnClickListener clickListener;
    public LinearLayout leftContainer;
    public LinearLayout middleContainer;
    public LinearLayout rightContainer;
    public LayoutInflater inflater;
    public IItem item;

    public CompoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gravity follows the target slot, compared by reference: the left slot gets LEFT, the right
     * slot gets RIGHT, and the middle slot or any other container gets CENTER_HORIZONTAL; size is
     * always wrap-content.
     */
    public final LinearLayout.LayoutParams createLayoutParams(LinearLayout container) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (container == leftContainer) {
            params.gravity = Gravity.LEFT;
        } else if (container == rightContainer) {
            params.gravity = Gravity.RIGHT;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        return params;
    }

    public final void addElements(LinearLayout container, HomeTypeDataModel.Item.Element[] elements) {
        // A null or empty array adds nothing; views are appended to whatever the container already
        // holds.
        if (elements != null && elements.length > 0) {
            for (HomeTypeDataModel.Item.Element element : elements) {
                View view = null;
                // An icon wins over text: an element with both becomes an image, and one with
                // neither produces no view.
                if (element.icon != null) {
                    // The image is bound with no listener and with press handling off, so inline
                    // icons never take clicks themselves.
                    view = new CellImageView(getContext());
                    ((CellImageView) view).bindItem(null, element, false);
                } else if (element.text != null) {
                    // The highlight layout is used only when the highlight string actually occurs
                    // in the text, which inflateHighlightText relies on for a valid split index.
                    if (element.textBgHighlightNumber != null && element.text.contains(element.textBgHighlightNumber)) {
                        view = inflateHighlightText(container, element);
                    } else {
                        String textColor = null;
                        int[] textColorSize = null;
                        int textColorIndex = -1;
                        // 取第一个非空的文字图标及其尺寸
                        if (element.textDrawables != null &&
                                element.textDrawables.length == 4 && element.textDrawableSizes != null && element.textDrawableSizes.length == 8) {
                            // textDrawables slot i pairs with textDrawableSizes[2i] and [2i+1].
                            // For example, drawables {null, "a", null, null} select index 1 with
                            // sizes[2] and sizes[3]. Arrays of any other length are skipped,
                            // leaving the index at -1.
                            String color = element.textDrawables[0];
                            if (color != null) {
                                textColor = color;
                                textColorSize = new int[]{element.textDrawableSizes[0], element.textDrawableSizes[1]};
                                textColorIndex = 0;
                            } else if ((color = element.textDrawables[1]) != null) {
                                textColor = color;
                                textColorSize = new int[]{element.textDrawableSizes[2], element.textDrawableSizes[3]};
                                textColorIndex = 1;
                            } else if ((color = element.textDrawables[2]) != null) {
                                textColor = color;
                                textColorSize = new int[]{element.textDrawableSizes[4], element.textDrawableSizes[5]};
                                textColorIndex = 2;
                            } else if ((color = element.textDrawables[3]) != null) {
                                textColor = color;
                                textColorSize = new int[]{element.textDrawableSizes[6], element.textDrawableSizes[7]};
                                textColorIndex = 3;
                            }
                        }
                        // With no usable drawable entry, the size falls back to 48 by 48.
                        if (textColorSize == null) {
                            textColorSize = new int[]{48, 48};
                        }
                        // Size, color and typeface are applied before bindElement, which receives
                        // the chosen drawable string and its two size values.
                        ElementTextView tv = new ElementTextView(getContext(), textColorIndex);
                        element.applyTextSize(tv);
                        element.applyTextColor(tv);
                        element.applyTypeface(tv);
                        tv.bindElement(null, element, textColor, textColorSize[0], textColorSize[1]);
                        view = tv;
                    }
                }
                if (view != null) {
                    LinearLayout.LayoutParams params = createLayoutParams(container);
                    // Margins apply only when exactly four values are given, in left, top, right,
                    // bottom order. Each is divided by three with integer division before the dp
                    // conversion, so 31 becomes 10 dp.
                    if (element.marginsPx != null && element.marginsPx.length == 4) {
                        params.leftMargin = DensityUtils2.dp2px(element.marginsPx[0] / 3);
                        params.topMargin = DensityUtils2.dp2px(element.marginsPx[1] / 3);
                        params.rightMargin = DensityUtils2.dp2px(element.marginsPx[2] / 3);
                        params.bottomMargin = DensityUtils2.dp2px(element.marginsPx[3] / 3);
                    }
                    container.addView(view, params);
                }
            }
        }
    }

    @Override
    public void bind(OnClickListener listener, IItem ii) {
        // The cast throws ClassCastException for any IItem that is not a HomeTypeDataModel.Item.
        HomeTypeDataModel.Item item = (HomeTypeDataModel.Item) ii;
        // Clicks are wired only with a non-null listener and a non-empty action; the handler
        // passes a fresh View tagged with the item rather than this view.
        if (listener != null && !TextUtils.isEmpty(item.action)) {
            clickListener = listener;
            this.item = item;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        View emulatedView = new View(getContext());
                        emulatedView.setTag(CompoItemView.this.item);
                        clickListener.onClick(emulatedView);
                    }
                }
            });
        }
        // The radius of 24 is in pixels and is applied to all four corners as x/y pairs.
        float r = 24;
        ShapeDrawable bg = new ShapeDrawable();
        RoundRectShape s = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
        bg.setShape(s);
        // Only values starting with '#' are parsed, and anything else, including null or empty,
        // gives the fixed default. A malformed '#' value makes Color.parseColor throw
        // IllegalArgumentException.
        if (item.bgColor != null && !item.bgColor.isEmpty() && item.bgColor.charAt(0) == '#') {
            bg.getPaint().setColor(Color.parseColor(item.bgColor));
        } else {
            bg.getPaint().setColor(Color.parseColor("#e1f1ff"));
        }
        setBackground(bg);
        // Slots are filled left, middle, then right; each addElements call appends to its
        // container.
        addElements(leftContainer, item.leftElements);
        addElements(middleContainer, item.middleElements);
        addElements(rightContainer, item.rightElements);
        setForeground(getResources().getDrawable(R.drawable.selected_bg));
        ViewEffects.apply(this);
    }

    public final View inflateHighlightText(LinearLayout container, HomeTypeDataModel.Item.Element item) {
        String text = item.text;
        String highlightText = item.textBgHighlightNumber;
        // Inflated with the container as parent for layout params but not attached; the caller
        // adds it.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.home_hightlight_text_container, container, false);
        // The split uses the first occurrence. For example, text "Save 10 now" with highlight "10"
        // yields left "Save ", right " now" and two single-character views, "1" and "0".
        int index = text.indexOf(highlightText);
        String leftText = text.substring(0, index);
        TextView leftView = (TextView) view.findViewById(com.bun.miitmdid.R.id.left);
        leftView.setText(leftText);
        String rightText = text.substring(index + highlightText.length());
        TextView rightView = (TextView) view.findViewById(com.bun.miitmdid.R.id.right);
        rightView.setText(rightText);
        item.applyTextSize(leftView);
        item.applyTextSize(rightView);
        item.applyTextColor(leftView);
        item.applyTextColor(rightView);
        // The side texts get a typeface only when textFont is set, while each highlight character
        // below always gets applyTypeface.
        if (item.textFont != null) {
            item.applyTypeface(leftView);
            item.applyTypeface(rightView);
        }

        LinearLayout containerView = (LinearLayout) view.findViewById(R.id.highlight_container);
        TextView tv;
        String highlightChar;
        for (int i = 0; i < highlightText.length(); i++) {
            // Highlight characters get size and typeface but not applyTextColor, so their color
            // comes from the item layout.
            tv = (TextView) inflater.inflate(R.layout.home_highlight_text_item, containerView, false);
            item.applyTextSize(tv);
            item.applyTypeface(tv);
            highlightChar = highlightText.substring(i, i + 1);
            tv.setText(highlightChar);
            containerView.addView(tv);
        }
        return view;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clickListener = null;
        item = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Must run before bind, which uses the inflater and the three containers; a layout lacking
        // one of these ids leaves a null field that addElements would dereference.
        inflater = LayoutInflater.from(getContext());
        leftContainer = (LinearLayout) findViewById(R.id.left_container);
        rightContainer = (LinearLayout) findViewById(R.id.right_container);
        middleContainer = (LinearLayout) findViewById(R.id.center_container);
    }
}
