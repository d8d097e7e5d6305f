/*
 * Works as a RelativeLayout root that wires up and styles a shared title bar. setupTitleBar must
 * run after the layout is inflated, because it finds the bar's child views by id, and the other
 * methods then act on those references. Several of those methods skip their work when setup has
 * not run. A colour change picks dark or light text and icon colours from the lightness of the new
 * background, switches the status bar style to match, and can animate from the current background.
 * The status bar height is read once and cached in a static field shared by all instances, and
 * title views are made taller by that amount on KitKat and above. fitSystemWindows clears the
 * left, top and right insets.
 */
package com.ixlelor.base.baseActivity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.base.PrefKeys;
import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.fql_pay.R;
import com.ixlelor.image.BitmapUtil;
import com.ixlelor.tools.ColorUtil;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.NetWorkInfo;
import com.ixlelor.tools.StatusBarUtils;
import com.ixlelor.view.CustomImageView;

/**
 * 基础视图容器类
 * 管理标题栏、返回按钮、关闭按钮、右侧按钮等共用UI组件的显示与交互。
 */
public class BaseViewContain extends RelativeLayout {

    /**
     * Opaque ARGB colours (alpha FF) for text and icons over a light title background.
     */
    private static final int DARK_TEXT_COLOR = 0xFF25324E;
    private static final int DARK_ICON_COLOR = 0xFF747B8D;
    /**
     * The LIGHT pair, both opaque white, is used over a dark title background.
     */
    private static final int LIGHT_TEXT_COLOR = 0XFFFFFFFF;
    private static final int LIGHT_ICON_COLOR = 0XFFFFFFFF;

    /** 标题栏容器 */
    private RelativeLayout titleLayout;

    private CustomImageView backImageView;

    private CustomImageView closeImageView;

    private TextView titleTextView;

    private ImageView titleImageView;

    private CustomImageView rightAddImageView;

    private TextView rightTextView;

    private CustomImageView rightIconImageView;

    private View rightHintView;

    private View lineView;

    /**
     * Coloured together with titleLayout, and the view whose height is extended by the status bar
     * height during setup.
     */
    private View statusBarView;

    /** 标题栏当前可见性 */
    private boolean titleVisible = true;

    /** 标题栏高度（像素），-1 表示使用默认值 */
    private int titleHeight = -1;

    /** 状态栏高度（像素），-1 表示尚未获取 */
    public static int statusBarHeight = -1;

    /** 无颜色标识值 */
    public static final int NO_COLOR = -1;

    public BaseViewContain(Context context) {
        super(context);
        // Being clickable makes the container consume touches, so they do not fall through to
        // views beneath it. setWillNotDraw(true) skips onDraw, since the container draws nothing
        // itself.
        setClickable(true);
        setWillNotDraw(true);
    }

    public BaseViewContain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(true);
    }

    public BaseViewContain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setWillNotDraw(true);
    }

    /**
     * 获取状态栏高度（惰性求值，有缓存）
     */
    public int getStatusBarHeight() {
        // -1 marks the static cache as unset, and the first lookup fills it for all instances.
        // getContext() must be an Activity, or the cast throws ClassCastException.
        if (statusBarHeight == -1) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) getContext());
        }
        return statusBarHeight;
    }

    /**
     * 初始化标题栏
     * 查找标题栏各控件，并根据标题栏可见性适配状态栏高度。
     * 需在布局加载完成后调用，否则 {@code findViewById()} 会返回 null。
     */
    public void setupTitleBar() {
        // The casts throw if an id is bound to another view type. A missing id leaves its field
        // null.
        titleLayout = (RelativeLayout) findViewById(R.id.mRlBaseTitle);
        rightTextView = (TextView) findViewById(R.id.mBtTitleRightIcon);
        titleTextView = (TextView) findViewById(R.id.mTvTitle);
        titleImageView = (ImageView) findViewById(R.id.mIvTitle);
        backImageView = (CustomImageView) findViewById(R.id.mIvTitleBack);
        closeImageView = (CustomImageView) findViewById(R.id.mIvTitleClose);
        rightIconImageView = (CustomImageView) findViewById(R.id.mIvTitleRightIcon);
        rightAddImageView = (CustomImageView) findViewById(R.id.mIvTitleRightIconAdd);
        rightHintView = findViewById(R.id.mVBaseTitleRightHint);
        lineView = findViewById(R.id.mVBaseTitleLine);
        statusBarView = findViewById(R.id.mVBaseTitleStateBar);

        // On KitKat and above, the status bar view is made taller by the status bar height only
        // while the title is visible.
        if (titleVisible && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setStatusBarDoNotHaveTitle(statusBarView);
        }
        // Applies the stored titleVisible, so a setTitleVisibility call made before setup takes
        // effect here.
        setTitleVisibility(titleVisible);
    }

    /**
     * 将指定视图的高度增加状态栏高度
     *
     * @param view 需要调整高度的视图
     */
    public void setStatusBarDoNotHaveTitle(View view) {
        if (StatusBarUtils.isKitKatOrAbove()) {
            if (statusBarHeight == -1) {
                statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) getContext());
            }
            // Adds to the current height. For example, a 0 px view with a 72 px status bar becomes
            // 72 px tall.
            int height = view.getLayoutParams().height;

            // New params replace the old ones, so margins and layout rules on the old params are
            // not carried over and the width becomes MATCH_PARENT. Params of any other type are
            // left unchanged, but requestLayout still runs.
            if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, height + statusBarHeight));
            } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, height + statusBarHeight));
            } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                view.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, height + statusBarHeight));
            }

            view.requestLayout();
        }
    }

    /**
     * 设置标题栏返回键的显示/隐藏
     */
    public void setBaseActivityLeftButtonVisible(int visible) {
        // visible takes a View constant (VISIBLE, INVISIBLE or GONE). Before setup the call does
        // nothing.
        if (backImageView != null) {
            backImageView.setVisibility(visible);
        }
    }

    /**
     * 设置标题栏关闭按钮的显示/隐藏
     */
    public void setCloseButtonVisible(int visible) {
        if (closeImageView != null) {
            closeImageView.setVisibility(visible);
        }
    }

    /**
     * 设置标题栏图片
     *
     * @param url 图片URL
     */
    public void setTitleImage(String url) {
        // Input that is not a URL leaves the title untouched. The views are not null-checked here,
        // so setup must have run.
        if (NetWorkInfo.isUrl(url)) {
            titleTextView.setVisibility(View.GONE);
            titleImageView.setVisibility(View.VISIBLE);
            BitmapUtil.display(url, titleImageView);
        }
    }

    /**
     * 将颜色字符串解析并应用到标题栏
     *
     * @param colorStr 颜色字符串
     * @param animate  是否使用动画过渡
     */
    public void setTitleColorFromString(String colorStr, boolean animate) {
        // 0 is both the fallback and fully transparent black, so a colour string that parses to 0
        // is ignored as well.
        int backColor = ColorUtil.parseColorOrDefault(colorStr, 0);
        if (backColor != 0) {
            setTitleBarColor(backColor, animate);
        }
    }

    /**
     * 设置标题栏背景色（支持动画过渡）
     */
    public void setTitleBarColor(int newColor, final boolean animate) {
        final boolean isDark = !ColorUtil.isLightColor(newColor);
        try {
            // 根据是否为深色背景，决定文字和图标的颜色
            final int txtClor = !isDark ? DARK_TEXT_COLOR : LIGHT_TEXT_COLOR;
            final int iconColor = !isDark ? DARK_ICON_COLOR : LIGHT_ICON_COLOR;
            final boolean isLightStatusBar = !isDark;

            // 获取当前背景色
            int oldColor = NO_COLOR;
            Drawable drawable = titleLayout.getBackground();
            if (drawable != null && drawable instanceof ColorDrawable) {
                oldColor = ((ColorDrawable) drawable).getColor();
            }

            // Both animators run for 300 ms with ArgbEvaluator, so each colour channel is
            // interpolated separately instead of the packed int.
            if (animate) {
                ObjectAnimator titleStatusAppear = ObjectAnimator.ofInt(
                        statusBarView, "backgroundColor", oldColor, newColor);
                titleStatusAppear.setDuration(300);
                titleStatusAppear.setEvaluator(new ArgbEvaluator());
                titleStatusAppear.start();

                ObjectAnimator titleAppear = ObjectAnimator.ofInt(
                        titleLayout, "backgroundColor", oldColor, newColor);
                titleAppear.setDuration(300);
                titleAppear.setEvaluator(new ArgbEvaluator());
                titleAppear.start();

                // The divider line and the text colours change immediately and are not animated.
                lineView.setBackgroundColor(newColor);
                titleTextView.setTextColor(txtClor);
                rightTextView.setTextColor(txtClor);
            } else {
                statusBarView.setBackgroundColor(newColor);
                titleLayout.setBackgroundColor(newColor);
                lineView.setBackgroundColor(newColor);
                titleTextView.setTextColor(txtClor);
                rightTextView.setTextColor(txtClor);
            }

            // 设置状态栏亮暗模式
            setStatusBarDark(isLightStatusBar);

            // 设置图标颜色
            backImageView.setNormalStateColor(iconColor);
            // The icon colours are set directly, without a null check. Before setup this throws,
            // and the exception is handled by the catch below.
            closeImageView.setNormalStateColor(iconColor);
            rightAddImageView.setNormalStateColor(iconColor);
            rightIconImageView.setNormalStateColor(iconColor);

        } catch (Exception e) {
            // Any exception, such as a NullPointerException before setup, is reported with this
            // code and location 0 instead of being thrown.
            ErrorReporter.getInstance().reportThrowable(90001600, e, 0);
        }
    }

    /**
     * 设定状态栏亮暗模式
     */
    public void setStatusBarDark(final boolean dark) {
        // The status bar style is applied to the Activity's window. Calls made off the main thread
        // are posted to the main handler and run later.
        if (ContextUtils.isOnMainThread()) {
            StatusBarUtils.applyStatusBarStyle((Activity) getContext(), dark);
        } else {
            FqlPaySDK.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtils.applyStatusBarStyle((Activity) getContext(), dark);
                }
            });
        }
    }

    /**
     * 设置右侧按钮
     *
     * @param isShow   是否显示
     * @param jumpMode 显示模式：url 显示图片、text 显示文本
     * @param content  按钮内容
     */
    public void setRightButton(boolean isShow, String jumpMode, String content, OnClickListener data_box_onClick) {
        // Delegates with the hint dot hidden.
        setRightButtonWithHint(isShow, jumpMode, content, false, data_box_onClick);
    }

    /**
     * 设置右侧按钮（带提示点）
     */
    public void setRightButtonWithHint(boolean isShow, String jumpMode, String content,
                                       boolean isShowHint, OnClickListener data_box_onClick) {
        // Returns early before setup. rightHintView is used below without its own null check.
        if (rightIconImageView == null || rightTextView == null) return;

        // All right-side views are hidden first, so a change of mode leaves at most one button
        // showing. INVISIBLE keeps the hint's layout space.
        rightIconImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        rightHintView.setVisibility(View.INVISIBLE);
        if (isShow) {
            rightHintView.setVisibility(isShowHint ? View.VISIBLE :
                    View.INVISIBLE);

            // A mode of "url" shows an image, and "text" shows text. Any other mode shows neither
            // button, though the hint may still be visible.
            if (PrefKeys.URL_KEY.equals(jumpMode)) {
                rightIconImageView.setVisibility(View.VISIBLE);
                BitmapUtil.display(content, rightIconImageView);
                rightIconImageView.setOnClickListener(data_box_onClick);
            } else if ("text".equals(jumpMode)) {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(content);
                rightTextView.setOnClickListener(data_box_onClick);
            }
        }
    }

    /**
     * 设置右侧附加按钮图片
     *
     * @param isShow 是否显示
     * @param url    图片URL
     */
    public void setRightAddButton(boolean isShow, String url, OnClickListener data_box_onClick) {
        if (rightAddImageView == null) return;
        // When isShow is false, nothing changes, so a button already showing stays visible.
        if (isShow) {
            if (!TextUtils.isEmpty(url)) {
                rightAddImageView.setVisibility(View.VISIBLE);
                BitmapUtil.display(url, rightAddImageView);
                rightAddImageView.setOnClickListener(data_box_onClick);
            } else {
                rightAddImageView.setVisibility(View.GONE);
            }
        }
    }

    public Integer getBaseTitleBackgroundColor() {
        Integer color = 0;
        if (titleLayout != null && titleLayout.getBackground() instanceof ColorDrawable) {
            // Only a ColorDrawable background yields a color. Otherwise, or when setupTitleBar
            // has not run, 0 is returned.
            color = ((ColorDrawable) titleLayout.getBackground()).getColor();
        }
        return color;
    }

    public void setTitle(String title) {
        // Null is treated as an empty title.
        if (null == title) {
            title = "";
        }
        // Only the text view is checked for null, and titleImageView is assumed to be set as well.
        if (null != titleTextView) {
            titleTextView.setVisibility(VISIBLE);
            titleImageView.setVisibility(View.GONE);
            titleTextView.setText(title);
        }
    }

    /**
     * 设置返回键点击监听
     */
    public void setOnReturnClickListener(OnClickListener clickListener) {
        if (backImageView != null) {
            backImageView.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置关闭按钮点击监听
     */
    public void setOnCloseClickListener(OnClickListener clickListener) {
        if (closeImageView != null) {
            closeImageView.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置标题文字点击监听
     */
    public void setTitleClickListener(OnClickListener clickListener) {
        if (titleTextView != null) {
            titleTextView.setOnClickListener(clickListener);
        }
    }

    /**
     * Hides only titleLayout. The status bar view is left as it is, and titleVisible is not
     * updated, unlike setTitleVisibility.
     */
    public void setBaseTitleVisibility(boolean isVisible) {
        if (titleLayout != null) {
            titleLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleVisibility(boolean isVisible) {
        // Stored so that a later setupTitleBar applies it.
        titleVisible = isVisible;
        if (titleLayout != null) {
            titleLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The height applies once, because setTitleSupportStatusBar resets it to -1 after use on
     * KitKat and above.
     */
    public void setTitleBarHeight(View view, int heightPixels) {
        titleHeight = heightPixels;
        setTitleSupportStatusBar(view);
    }

    /**
     * 将指定视图的高度设为 标题高度 + StatusBarHeight
     * 未指定标题高度时使用默认标题高度，设置后标题高度恢复为未指定
     *
     * @param bar 需要调整高度的标题栏视图
     */
    public void setTitleSupportStatusBar(View bar) {
        if (StatusBarUtils.isKitKatOrAbove()) {
            if (statusBarHeight == -1) {
                statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) getContext());
            }

            // With no explicit height, this uses the dimension ixlelor_title_height. For example,
            // 48 plus a 72 status bar gives 120 px.
            if (titleHeight == -1) {
                titleHeight = getResources().getDimensionPixelSize(R.dimen.ixlelor_title_height);
            }

            // As in setStatusBarDoNotHaveTitle, the old params are replaced and other param types
            // are left unchanged.
            if (bar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                bar.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight));
            } else if (bar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                bar.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight));
            } else if (bar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                bar.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight));
            }
            // Reset so the next call falls back to the default height. Below KitKat this line is
            // skipped, so a height set through setTitleBarHeight stays stored.
            titleHeight = -1;
        }
    }

    /**
     * KitKat 及以上清除左、上、右方向的系统窗口内边距
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // The method is final, so subclasses cannot change this inset handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets.left = 0;
            insets.top = 0;
            // Only the bottom inset is kept, so it is the only one super can still apply.
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    public RelativeLayout getTitleView() {
        // Null until setupTitleBar has run.
        return titleLayout;
    }
}
