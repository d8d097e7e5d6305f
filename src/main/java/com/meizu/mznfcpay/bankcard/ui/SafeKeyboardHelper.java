/*
 * Puts a UnionPay safety keyboard in charge of an EditText, so the secure value is typed on that
 * keyboard and the EditText only shows one asterisk per entered key. The constructor styles the
 * keyboard and pins it to the screen bottom. It also keeps the system keyboard away and shows the
 * safety keyboard on focus or touch. Show and hide callbacks keep keyboardShowing in step and
 * notify a VisibilityListener. Each edit mirrors the keyboard's input length into the EditText and
 * tells a LengthListener whether the maximum is reached. The real value is read back from the
 * keyboard through readSecureInput.
 */
package com.meizu.mznfcpay.bankcard.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.SecureInputGuard;
import com.meizu.mznfcpay.util.SoftKeyboardUtil;
import com.unionpay.tsmservice.widget.UPSaftyKeyboard;

import java.lang.reflect.Method;

public class SafeKeyboardHelper {

    /**
     * Stays null when the constructor's setup throws.
     */
    private UPSaftyKeyboard keyboard = null;
    private EditText editText;
    private LengthListener lengthListener;
    private VisibilityListener visibilityListener;
    private int keyboardType;
    private boolean keyboardShowing;
    /**
     * The last index passed to onEditorChanged.
     */
    private int lastEditorIndex;
    //开放Res配置
    private Drawable titleIcon, deleteKeyDrawable, doneKeyDrawable, keyboardBackground;

    /**
     * Mirrors the keyboard's input as asterisks, changing at most one character per call: an index
     * below the shown length drops the last character, and one above it adds a '*'. For example,
     * ** with index 3 becomes ***.
     */
    final UPSaftyKeyboard.OnEditorListener editorListener = new UPSaftyKeyboard.OnEditorListener() {
        public void onEditorChanged(int index) {
            lastEditorIndex = index;
            int length = editText.getText().length();
            // Type 2000 allows 6 positions and any other type 3; an index outside 0 to max leaves
            // the text unchanged.
            int maxLength = keyboardType == 2000 ? 6 : 3;
            if (index >= 0 && index <= maxLength) {
                String v = editText.getText().toString();
                if (index < length) {
                    v = v.substring(0, length - 1);
                } else if (index > length) {
                    v += "*";
                }
                editText.setText(v);
                editText.setSelection(v.length());
            }
            if (editText.getText() != null) {
                int currentLen = editText.getText().length();
                // Reports after every editor change, flagging full once the shown length reaches
                // maxLength.
                dispatchLengthCheck(currentLen, maxLength);
            }
        }
    };
    private Drawable titleBackground;

    public SafeKeyboardHelper(EditText editText, final Activity activity, int type) {
        this.editText = editText;
        keyboardType = type;
        //准备绘图资源
        loadDrawables(activity);
        final Resources res = activity.getResources();
        try {
            // Drawables are loaded before this call because the keyboard and its key setters take
            // them.
            keyboard = new UPSaftyKeyboard(activity, type, keyboardBackground);
            keyboard.setTitleDrawable(titleIcon);
            keyboard.setTitleDrawableSize(res.getDimensionPixelSize(R.dimen.safe_keyboard_title_drawable_width),
                    res.getDimensionPixelSize(R.dimen.safe_keyboard_title_drawable_height));
            keyboard.setTitleText(res.getString(R.string.safe_keyboard_title));
            keyboard.setTitleSize(res.getDimensionPixelSize(R.dimen.safe_keyboard_title_text_size));
            keyboard.setTitleColor(res.getColor(R.color.safe_keyboard_title_color));
            keyboard.setTitleDrawablePadding(res.getDimensionPixelSize(R.dimen.safe_keyboard_title_drawable_padding));
            keyboard.setTitleHeight(res.getDimensionPixelSize(R.dimen.safe_keyboard_title_height));
            keyboard.setTitleBackground(titleBackground);
            keyboard.setDelKeyDrawable(deleteKeyDrawable, keyboardBackground);
            keyboard.setDoneKeyDrawable(doneKeyDrawable, keyboardBackground);
            keyboard.setNumberKeySize(res.getDimensionPixelSize(R.dimen.safe_keyboard_number_text_size));
            // This size is replaced below by the full screen width with the same height.
            keyboard.setKeyBoardSize(res.getDimensionPixelSize(R.dimen.safe_keyboard_width),
                    res.getDimensionPixelSize(R.dimen.safe_keyboard_height));
            WindowManager manager = activity.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(displayMetrics);

            int keyboardWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            int safeKeyboardHeight = res.getDimensionPixelSize(R.dimen.safe_keyboard_height);
            int offsetPx = res.getDimensionPixelSize(R.dimen.safe_keyboard_offset);
            keyboard.setKeyBoardSize(keyboardWidth, safeKeyboardHeight);
            // Puts the keyboard's top so its bottom sits offsetPx above the screen bottom: screen
            // 1920, keyboard 600 and offset 40 give y 1280.
            keyboard.setKeyboardStartPosition(0, screenHeight - safeKeyboardHeight - offsetPx);
            keyboard.setNumKeyMargin(0, 0);

            keyboard.setKeyboardVibrate(false);
            keyboard.setOnEditorListener(editorListener);
            keyboard.setOnHideListener(new UPSaftyKeyboard.OnHideListener() {
                public void onHide() {
                    // Clearing focus lets the next focus gain or touch show the keyboard again; a
                    // system keyboard still shown is hidden too.
                    keyboardShowing = false;
                    SafeKeyboardHelper.this.editText.clearFocus();
                    if (SoftKeyboardUtil.isSoftInputShown()) {
                        SoftKeyboardUtil.hideSoftInput(activity.getCurrentFocus());
                    }
                    if (visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(false);
                    }
                }
            });

            keyboard.setOnShowListener(new UPSaftyKeyboard.OnShowListener() {
                public void onShow() {
                    keyboardShowing = true;
                    if (visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(true);
                    }
                }
            });

            // Keeps the system soft keyboard hidden for the window.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            //避免系统键盘弹出
            try {
                // Looked up by reflection; if that fails the trace is printed and setup continues,
                // leaving the system keyboard's focus behaviour unchanged.
                Method showSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                showSoftInputOnFocus.setAccessible(true);
                showSoftInputOnFocus.invoke(this.editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b && !keyboardShowing) {
                        showKeyboard(activity);
                    }
                }
            }); //处理焦点初次落到当前EditText上面的情况

            //成为交互焦点后总是弹出键盘
            this.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!keyboardShowing)
                        showKeyboard(activity);
                    // Consumes every touch, so the EditText itself never handles taps such as
                    // cursor moves or selection.
                    return true;
                }
            });

        } catch (Exception e) {
            Log.e("nfc_pay_log", "UPSaftyKeyboardHelper ", e);
        }
    }

    public int getLastEditorIndex() {
        return lastEditorIndex;
    }

    /**
     * Reads the secure value from the keyboard for the given key, with SecureInputGuard started
     * before the read and logging the elapsed time after it.
     */
    public String readSecureInput(final String key) {
        SecureInputGuard mInputGuard = new SecureInputGuard();
        mInputGuard.start();
        String val = keyboard.getInput(key);
        mInputGuard.logElapsedTime();
        return val;
    }

    public String readSecureInput() {
        SecureInputGuard mInputGuard = new SecureInputGuard();
        mInputGuard.start();
        String val = keyboard.getInput();
        mInputGuard.logElapsedTime();
        return val;
    }


    private void loadDrawables(Activity activity) {
        final Resources res = activity.getResources();
        titleIcon = res.getDrawable(R.drawable.safe_keyboard_title_icon, null);
        deleteKeyDrawable = res.getDrawable(R.drawable.safe_keyboard_delete_icon, null);
        doneKeyDrawable = res.getDrawable(R.drawable.safe_keyboard_done_icon, null);
        keyboardBackground = res.getDrawable(R.drawable.safe_keyboard_bg, null);
        titleBackground = res.getDrawable(R.drawable.safe_keyboard_title_bg, null);
    }

    /**
     * Hides any system keyboard first, then focuses the EditText and shows the safety keyboard
     * unless it is already showing.
     */
    private void showKeyboard(Activity activity) {
        if (SoftKeyboardUtil.isSoftInputShown()) {
            //隐藏系统键盘
            SoftKeyboardUtil.hideSoftInput(activity.getCurrentFocus());
        }

        editText.requestFocus();
        if (!keyboardShowing) {
            keyboard.show();
        }
    }

    private void dispatchLengthCheck(int currentLen, int maxLength) {
        if (lengthListener != null)
            lengthListener.onLengthCheck(currentLen >= maxLength, keyboardType);
    }

    public void setLengthListener(LengthListener lengthListener) {
        this.lengthListener = lengthListener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public interface LengthListener {

        /**
         * maxLength is true when the shown length has reached the limit for the keyboard type.
         */
        void onLengthCheck(boolean maxLength, int keyboardType);
    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean showing);
    }

}
