/*
 * A vertical LinearLayout that inflates a layout with a single-line input field, error text and
 * line, character counter, clear button and guideline, and styles them from XML attributes. The
 * constructor reads the attributes into fields, then initViews binds the child views and applies
 * those fields, so the fields must be set first. onFinishInflate then sets the starting visibility
 * and attaches a TextWatcher that drives the clear button, the counter and the caller's listener.
 * The clear button's tag carries a Boolean flag that setEnableClearBtn writes and the watcher
 * reads on every edit.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.elterix.net.R;

import androidx.core.content.res.ResourcesCompat;

public class MpInputLayout extends LinearLayout {
    public EditText editText;
    public TextView errorText;
    public View errorLine;
    public Guideline guideline;
    public float guidelinePercent;
    public int inputType = 0;
    public ResultCallback textChangeListener;
    public TextView counterText;
    public boolean showCounter;
    public int maxLength;
    public View clearButton;
    public ViewGroup contentContainer;
    public int backgroundResId;

    public int textColor;
    public float textSize;
    public int errorColor;
    public float errorTextSize;

    public int hintColor;

    public String hint = "";

    public String errorMessage = "";

    public String helperText = "";

    public String text = "";

    public MpInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the whole widget in one pass: inflate children, read attributes, apply them in
     * initViews, then switch to vertical orientation.
     */
    public MpInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.meizu.mznfcpay.R.layout.carkey_mp_input_layout, this);

        // Attribute indices follow the MpInputLayout styleable array
        TypedArray temp = context.obtainStyledAttributes(attrs, com.meizu.mznfcpay.R.styleable.MpInputLayout);
        hint = temp.getString(12);
        // The hint is replaced with an empty string when null because initViews wraps it in a
        // SpannableString and takes its length.
        if (hint == null) {
            hint = "";
        }
        text = temp.getString(6);

        textColor = temp.getColor(7,
                context.getColor(R.color.fd_sys_color_on_surface_default));
        textSize = temp.getDimension(8, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                17.0F, context.getResources().getDisplayMetrics()));

        errorMessage = temp.getString(0);
        errorColor = temp.getColor(1, Color.parseColor("#FF0000"));
        errorTextSize = temp.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12.0F, context.getResources().getDisplayMetrics()));

        hintColor = temp.getColor(4, Color.parseColor("#CCCCCC"));
        helperText = temp.getString(3);
        backgroundResId = temp.getResourceId(5, com.meizu.mznfcpay.R.drawable.bg_mp_input_content);

        guidelinePercent = temp.getFloat(13, 0.3f);
        // A value of -1 means no length filter is installed. A value of 0 installs a filter that
        // accepts no characters but shows no counter, since the counter needs a value above zero.
        maxLength = temp.getInt(10, -1);
        showCounter = temp.getBoolean(11, false);
        // A value of 1 selects numeric input, and any other value selects plain text.
        inputType = temp.getInt(9, 0);
        temp.recycle();
        initViews();
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Clears focus on the inner field too, so the keyboard target does not stay on the child after
     * the layout gives up focus.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        editText.clearFocus();

    }

    public void setTextChangeListener(ResultCallback textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void hideError() {
        errorText.setVisibility(GONE);
        errorLine.setVisibility(INVISIBLE);
    }

    /**
     * Returns an empty string while an error is shown, so callers only get the typed text when no
     * error is visible.
     */
    public String getCompleteText() {
        if (errorText.getVisibility() == VISIBLE) {
            return "";
        } else {
            return editText.getText().toString();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public final void initViews() {
        contentContainer = findViewById(R.id.carkey_content_container);
        editText = findViewById(R.id.input_edittext);
        errorText = findViewById(R.id.error_text);
        errorLine = findViewById(R.id.error_line);
        counterText = findViewById(R.id.char_count);
        guideline = findViewById(R.id.guideline);
        clearButton = findViewById(R.id.clear_button);
        guideline.setGuidelinePercent(guidelinePercent);

        editText.setSingleLine(true);
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if(inputType == 1){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        editText.setDuplicateParentStateEnabled(true);

        contentContainer.setBackgroundResource(backgroundResId);

        // The bold and size spans cover the whole hint, from 0 to its length. The 1.0 size factor
        // leaves the size unchanged.
        SpannableString ss = new SpannableString(hint);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.0F);
        ss.setSpan(sizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldStyle, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        editText.setHintTextColor(hintColor);
        editText.setText(text);

        errorText.setText(errorMessage);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
        errorText.setTextColor(errorColor);

        // The tag holds whether the clear button may be shown
        clearButton.setTag(Boolean.FALSE);
        // The clear button empties the field through setText, which also runs the TextWatcher and
        // so hides the button and resets the counter.
        clearButton.setOnClickListener(this::clearText);
        ActivityUtil.applyViewStyle(contentContainer);
    }

    public final void clearText(View view) {
        editText.setText("");
    }


    public void showError() {
        errorText.setVisibility(VISIBLE);
        errorLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the background drawable after a configuration change, so resources that vary by
        // configuration are resolved again.
        contentContainer.setBackground(ResourcesCompat.getDrawable(getResources(),
                backgroundResId, null));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The error text starts hidden either way. An empty message removes the line entirely,
        // while a set message keeps the line's space as INVISIBLE so that showError does not shift
        // the layout.
        if (errorText.getText().length() < 1) {
            errorText.setVisibility(GONE);
            errorLine.setVisibility(GONE);

        } else {
            errorText.setVisibility(GONE);
            errorLine.setVisibility(View.INVISIBLE);
        }

        // The counter shows only when both a positive limit and showCounter are set. For example,
        // a limit of 20 with 5 characters typed shows "5/20".
        counterText.setVisibility(maxLength > 0&&showCounter ? VISIBLE:GONE);
        if(maxLength>0){
            counterText.setText(editText.getText().length()+"/"+maxLength);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tag is never null here, because initViews sets it to FALSE before any text
                // change can occur. The button appears only when it is enabled and the field is
                // not empty.
                boolean isShowBtn = (Boolean) clearButton.getTag();
                if (isShowBtn) {
                    clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                }else{
                    clearButton.setVisibility(GONE);
                }
                if(maxLength>0){
                    counterText.setText(s.length()+"/"+maxLength);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener receives the full current text after each edit, including
                // programmatic changes such as clearText.
                if(textChangeListener!=null){
                    textChangeListener.onResult(s.toString());
                }
            }
        });
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus goes to the inner field first, and the method returns the result of the layout's
        // own focus request.
        editText.requestFocus(direction,previouslyFocusedRect);
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * The new flag takes effect on the next text change, since the button's visibility is only
     * updated inside the watcher.
     */
    public void setEnableClearBtn(boolean isShowClearBtn) {
        clearButton.setTag(isShowClearBtn);
    }
}
