/*
 * Wraps each subclass screen in a shared layout with a title bar above the content, and manages a
 * loading overlay, page transitions and URL routing. onCreate registers the activity in
 * ActivityStack, inflates the container and sets the close style and title colour. The
 * setContentView overloads and inflateContent then place the screen's view below the title bar and
 * install the container as the real content view. showProgress and hideProgress attach and detach
 * the overlay, posting to the main handler when called off the main thread. startActivity sends
 * http(s) VIEW intents to the in-SDK web view through openUrl. finish and onDestroy both remove
 * the activity from ActivityStack.
 */
package com.ixlelor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.base.baseActivity.BaseViewContain;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.fql_pay.R;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.StatusBarUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.tools.ViewAnimUtil;
import com.ixlelor.view.CircleProgressView;
import com.ixlelor.web.view.WebViewSDKActivity;

/**
 * 带标题栏和加载动画的Activity基类
 *
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 加载动画显示时是否可以通过返回键关闭
	 */
	public boolean backEnabled = true;
	/**
	 * 是否重建
	 */
	public boolean restored = false;
	
	// view 相关
	private BaseViewContain contentContainer;
	/**
	 * Parent of the screen's own content, taken from the container's mViewContain child;
	 * attachContentView adds views here.
	 */
	private RelativeLayout baseRoot;
	/**
	 * Last view passed through attachContentView; stays null until setContentView or
	 * inflateContent runs.
	 */
	private View contentView;
	// 加载动画显示相关
	private RelativeLayout progressLayout;
	/**
	 * Created together with progressLayout on the first showProgress call and reused afterwards.
	 */
	private CircleProgressView progressView;

    /**
     * onCreate calls setTitleCloseStyle(0) when ActivityStack holds at least this many activities;
     * the count already includes the new activity, so the second screen of a flow (count 2)
     * qualifies and the first (count 1) does not.
     */
    protected static final int MIN_STACK_SIZE = 2;


    /**
     * Timestamp in milliseconds of the previous isDoubleClick call; starting at 0 makes the first
     * call return false.
     */
    private long lastClickTime = 0;
	
	/**
	 * Simple name of the runtime subclass, not of BaseActivity; a subclass named PayActivity
	 * yields "PayActivity".
	 */
	protected final String className = this.getClass().getSimpleName();
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registration comes first so that the count read further down includes this activity.
        ActivityStack.addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		// True only when the system recreates the activity from saved state.
		restored = savedInstanceState != null;
		// Inflated with no parent, so the container stays off screen until attachContentView
		// installs it with super.setContentView.
		contentContainer = (BaseViewContain) LayoutInflater.from(this)
				.inflate(R.layout.ixlelor_base_activity_layout, null, false)
				.findViewById(R.id.mBaseView);
		contentContainer.setupTitleBar();
		baseRoot = (RelativeLayout) contentContainer.findViewById(R.id.mViewContain);

        int activityCount = ActivityStack.getActivityCount();
        if (activityCount >= MIN_STACK_SIZE)
            setTitleCloseStyle(0);

        // A title colour of -1 from FqlPaySDK means no custom colour, so the default status bar
        // style is applied instead.
        if (FqlPaySDK.getTitleColor() != -1){
            setButtonVisible(FqlPaySDK.getTitleColor(),false);
        } else {
            StatusBarUtils.applyStatusBarStyle(this,true);
        }

        // The close button finishes every activity in ActivityStack, ending the whole flow; the
        // return button set in attachContentView finishes only this one.
        setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.finishAll();
            }
        });
        // An intent carrying close_history=true finishes every other stacked activity, leaving
        // this one as the only entry.
        if (getBooleanExtra("close_history",false)){
            ActivityStack.finishOthers(this);
        }

	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflating against baseRoot without attaching gives the view RelativeLayout params built
		// from its root attributes; attachContentView then adds it.
		this.contentView = LayoutInflater.from(this).inflate(layoutResID, baseRoot, false);
		attachContentView(this.contentView, true);
	}
	
	/***
	 * 以布局ID的形式填充基础内容
	 * 
	 * @param layoutResID 填充的布局ID
	 * @param needBackground 是否设置默认背景色
	 */
	public void inflateContent(int layoutResID, boolean needBackground) {
		// Passing needBackground false keeps the layout's own background instead of the default
		// colour.
		this.contentView = LayoutInflater.from(this).inflate(layoutResID, baseRoot, false);
		attachContentView(this.contentView, needBackground);
	}
	
	/**
	 * 获取base view 的root view
	 * 
	 * @return
	 */
	public RelativeLayout getBaseRoot() {
		return baseRoot;
	}

	public void setStatusBarDark(boolean runWithStatusBarDark) {
		if (contentContainer != null){
			contentContainer.setStatusBarDark(runWithStatusBarDark);
		}
	}

	@Override
	public void setContentView(View contentView) {
		// The view's existing params must be RelativeLayout.LayoutParams, or the cast in
		// attachContentView throws ClassCastException.
		this.contentView = contentView;
		attachContentView(contentView, true);
	}
	
	/***
	 * 以View对象的形式填充基础内容
	 * 
	 * @param cv 填充的内容View
	 */
	public void attachContentView(View cv, boolean needBackground) {
		// Reuses the view's own params when it has any; otherwise it makes match-parent params, so
		// the content fills the space under the title.
		RelativeLayout.LayoutParams newLp = null;
		// for title bar
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cv.getLayoutParams();
		if (lp != null) {
			newLp = lp;
		} else {
			newLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		// Anchoring below the title bar id keeps content from being drawn under the title.
		newLp.addRule(RelativeLayout.BELOW, R.id.mRlBaseTitle);
		cv.setLayoutParams(newLp);
		if (needBackground)
			cv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ixlelor_default_bg));
		// Each call adds another child to baseRoot without removing earlier ones, then installs
		// the container as the activity's content.
		this.baseRoot.addView(cv);
		super.setContentView(this.contentContainer);
		// Every attach resets the return button to finish(), replacing any listener set before;
		// custom return listeners must be set after content is attached.
		setReturnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * 设置非动画状态下内容部分的背景
	 * 
	 * @param color
	 */
	public void setContentBackgroundColor(int color) {
		// Throws if called before content was attached through setContentView or
		// inflateContent, since contentView is only set there.
		this.contentView.setBackgroundColor(color);
	}
	
	/**
	 * 设置非动画状态下内容部分的背景图片
	 * 
	 * @param resId
	 */
	public void setContentBackgroundResource(int resId) {
		this.contentView.setBackgroundResource(resId);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
        // Removal from ActivityStack comes before super.finish, and the SDK exit transition is
        // applied after it, the order overridePendingTransition requires.
        ActivityStack.removeActivity(this);
		super.finish();
		FqlPaySDK.applyFinishTransition(this);
	}
	
	/**
	 * 获取全部内容区域,包括标题栏;
	 * 
	 * @return 全部内容区域,包括标题栏;
	 */
	public ViewGroup getContentContainer() {
		return this.contentContainer;
	}
	
	@Override
	public void onDestroy() {
		try {
            // Repeated here because an activity can be destroyed without finish() being called.
            ActivityStack.removeActivity(this);
			// The container is nulled only when it still has children; after that the title-bar
			// setters below do nothing.
			if (this.contentContainer != null && this.contentContainer.getChildCount() != 0) {
				this.contentContainer.removeAllViews();
				this.contentContainer = null;
			}
		} catch(Exception e){
			// Errors during cleanup are reported with CODE_90001600 and do not prevent
			// super.onDestroy.
			ErrorReporter.getInstance().reportThrowable(ErrorCodes.CODE_90001600, e, 0);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the overlay shows is always consumed (returns true); the overlay is hidden
		// only when showProgress was called with cancelable true.
		if (keyCode == KeyEvent.KEYCODE_BACK && isProgressShowing()) {
			if (this.backEnabled) {
				hideProgress();
				backEnabled = true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// The SDK start transition follows every launch, including startActivity and openUrl,
		// because both end up here.
		FqlPaySDK.applyStartTransition(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// A null intent is ignored without error.
		if (intent == null)
			return;
		// 拦截外部http(s)请求
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// Interception is on by default; only an explicit is_filtrate=false extra lets a web
			// VIEW intent go to another app.
			boolean isFiltrate = true;
			if (intent.hasExtra("is_filtrate")) {
				isFiltrate = intent.getBooleanExtra("is_filtrate", false);
			}
			if (isFiltrate) {
				Uri data = intent.getData();
				if (data != null) {
					String scheme = data.getScheme();
					// Lower-casing matches HTTP and HTTPS too; the prefix test accepts http, https
					// and any scheme starting with "http".
					if (scheme != null && scheme.toLowerCase().startsWith("http")) {
						openUrl(data.toString());
						return;
					}
				}
			}
		}
		// A negative request code makes startActivityForResult behave like startActivity, so no
		// result is delivered.
		startActivityForResult(intent, -1);
	}
	
	/**
	 * 启动Activity,并取消掉动画效果
	 * 
	 * @param intent
	 */
	public void startActivityWithTransition(Intent intent) {
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResultWithTransition(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 结束Activity,并取消掉动画效果
	 */
	public void finishWithAnimation() {
		// The zero transition set after finish() replaces the exit transition that finish()
		// applied.
		finish();
		overridePendingTransition(0, 0);
	}
	
	
	/**
	 * 获取该界面所有的标题布局对象
	 * 
	 * @return 标题布局对象
	 */
	public RelativeLayout getTitleView() {
		// Returns null after onDestroy has cleared the container.
		return null != contentContainer ? contentContainer.getTitleView() : null;
	}
	
	/**
	 * 打开Url
	 * 
	 * @param url 待打开的URL
	 * @param requestCode 请求ID
	 * @param extra Web页面参数
	 */
	public void openUrl(String url, int requestCode, Bundle extra) {
		// Null, empty or whitespace-only URLs are ignored.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())){
			return;
		}
		url = url.trim().replaceAll("(\r\n|\r|\t|\n|\n\r)", "");
		Intent intent = new Intent(this, WebViewSDKActivity.class);
		intent.putExtra("url", url);
		if(extra != null)
			intent.putExtras(extra);
		launchIntent(intent,requestCode);
		// The URL is added to UrlHistory after the web activity is launched.
		UrlHistory.getInstance().addUrl(url);
	}

	private void launchIntent(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
    }

	/**
	 * 打开指定Url
	 * 
	 * @param url 待打开的URL
	 * @param requestCode 请求ID
	 */
	public void openUrl(String url, int requestCode) {
		openUrl(url, requestCode, null);
	}
	
	
	/**
	 * 打开指定Url
	 * 
	 * @param url 待打开的Url
	 */
	public void openUrl(String url) {
		// Results from pages opened this way return to onActivityResult with request code 0xff.
		openUrl(url, 0xff);
	}


	/**
	 * 设置标题栏是否支持StatusBar
	 * @param titleBar
     */
	public void setTitleSupportStatusBar(View titleBar){
		// This and the title-bar setters below do nothing when contentContainer is null, as after
		// onDestroy has cleared it.
		if (contentContainer != null)
			contentContainer.setTitleSupportStatusBar(titleBar);
	}

	/**
	 * 设置左侧按钮显示模式
	 * 
	 * @param mode 按钮模式
	 */
	public void setLeftButtonVisible(int mode) {
		if(null != contentContainer){
			contentContainer.setBaseActivityLeftButtonVisible(mode);
		}
	}
	
	/**
	 * 设置标题栏左侧关闭按钮显示模式
	 */
	public void setTitleCloseStyle(int mode) {
		if(null != contentContainer){
			contentContainer.setCloseButtonVisible(mode);
		}
	}
	

	/**
	 * 设置左侧按钮事件监听
	 * 
	 * @param listener 监听对象;
	 * @see View.OnClickListener#onClick(View)
	 */
	public void setReturnClickListener(View.OnClickListener listener) {
		if(null != contentContainer){
			contentContainer.setOnReturnClickListener(listener);
		}
	}
	
	/**
	 * 设置关闭按钮点击监听
	 * 
	 * @param listener
	 */
	public void setCloseClickListener(View.OnClickListener listener) {
		if(null != contentContainer){
			contentContainer.setOnCloseClickListener(listener);
		}
	}
	

	/**
	 * 设置标题点击监听
	 * 
	 * @param listener 监听对象;
	 * @see  View.OnClickListener#onClick(View)
	 */
	public void setTitleClickListener(View.OnClickListener listener) {
		if(null != contentContainer){
			contentContainer.setTitleClickListener(listener);
		}
	}
	
	/**
	 * 设置标题
	 * 
	 * @param title 标题文字
	 */
	public void setTitle(String title) {
		if(null != contentContainer){
			contentContainer.setTitle(title);
		}
	}

	/**
	 * 设置标题图片
	 *
	 * @param title 标题图片
	 */
	public boolean setTitleImage(String title) {
		// Returns whether the container existed, not whether the image was applied.
		if(null != contentContainer){
			contentContainer.setTitleImage(title);
			return true;
		}
		return false;
	}
	
	/**
	 * 按钮 统一样式
	 */

	public void setTitleStyle(String color, boolean isDarkStatus) {
		if(null != contentContainer){
			contentContainer.setTitleColorFromString(color,isDarkStatus);
		}
		
	}

	/**
	 * 设置标题栏
	 * @param color 颜色
	 */
	public void setButtonVisible(int color, boolean needStatusBar) {
		// onCreate calls this with the SDK title colour and needStatusBar false.
		if(null != contentContainer)
			contentContainer.setTitleBarColor(color, needStatusBar);
	}
	
	/**
	 * 设置标题右侧按钮
	 * 
	 * @param visible 控制按钮是否可见，以及一些操作命令;
	 * @param text 按钮文字
	 * @param hint 最下方提示文字
	 * @param listener 点击按钮的处理事件监听器
	 */
	public void setRightButton(boolean visible, String text, String hint, View.OnClickListener listener) {
		setRightButton(visible, text, hint, false, listener);
	}
	
	/**
	 * 设置标题右侧按钮
	 * 
	 * @param visible 控制按钮是否可见，以及一些操作命令 ;
	 * @param text  按钮文字;
	 * @param hint  最下方提示文字;
	 * @param light 是否高亮;
	 * @param listener 点击按钮的处理事件监听器;
	 */
	public void setRightButton(boolean visible, String text, String hint, boolean light, View.OnClickListener listener) {
		if(null != contentContainer){
			contentContainer.setRightButtonWithHint(visible, text, hint, light, listener);
		}
	}
	
	/**
	 *  设置右侧按钮；
	 * @param visible 控制按钮是否可见，以及一些操作命令;
	 * @param text  按钮文字;
	 * @param listener  点击按钮的处理事件监听器;
	 */
	public void setRightAddButton(boolean visible, String text, View.OnClickListener listener){
		// This sets the title bar's extra right-hand button.
		if (this.contentContainer != null) {
			this.contentContainer.setRightAddButton(visible, text, listener);
		}
	}
	
	
	/**
	 * 以模态方式显示提示信息 
	 * 
	 * @param cancelable 是否可以“取消”关闭加载动画
	 */
	public void showProgress(final boolean cancelable, final boolean fullScreen) {

		// All view work is inside this Runnable, so it can run directly or be posted to the main
		// thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (null != contentContainer) {
					// Stored for onKeyDown, which lets back hide the overlay only when this is
					// true.
					backEnabled = cancelable;
					// Inflated once with the container as the parent for layout params, then
					// reused by later calls.
					if (progressLayout == null) {
						progressLayout = (RelativeLayout) LayoutInflater.from(BaseActivity.this).inflate(
								R.layout.ixlelor_progress_layout, contentContainer, false);
						progressView = (CircleProgressView) progressLayout.findViewById(R.id.mCpvLoadingView);
					}
					// The spinner colour is reset to white on every call.
					progressView.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.ixlelor_white));
					progressView.setVisibility(View.VISIBLE);
					// The overlay is clickable, so it takes the touches meant for the content
					// under it.
					progressLayout.setClickable(true);
					// The attach check stops a second add; calling again while shown only updates
					// backEnabled and the colour.
					if (!isProgressShowing() && contentContainer != null) {
						contentContainer.addView(progressLayout);
						ViewAnimUtil.fadeIn(progressLayout, 300);
					}
				}
			}
		};
		// Off-thread calls are posted, so isProgressShowing may still return false right after
		// showProgress returns.
		if (isMainThread()) {
			r.run();
		} else {
			FqlPaySDK.getMainHandler().post(r);
		}
	}
	
	public void showLoading() {
		// The overlay shown here cannot be dismissed with back.
		showProgress(false, true);
	}

	/**
	 * 当前加载提示是否正在显示
	 */
	public boolean isProgressShowing() {
		// Shows only when the overlay is attached directly to the current container.
		return this.contentContainer != null && this.progressLayout != null && this.progressLayout.getParent() == this.contentContainer;
	}
	
	/**
	 * 隐藏加载动画
	 */
	public void hideProgress() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// When no overlay is attached this does nothing, so repeated calls are harmless.
				if (isProgressShowing()) {
					progressView.setVisibility(View.GONE);
					ViewAnimUtil.fadeOut(progressLayout, 300);
					contentContainer.removeView(progressLayout);
				}
			}
		};
		if (isMainThread()) {
			runnable.run();
		} else {
			FqlPaySDK.getMainHandler().post(runnable);
		}
	}
	
	protected String getStringExtra(String key) {
		// Returns "" when the key or the extras are absent.
		return getStringExtra(key, "");
	}


	public static boolean isMainThread(){
		// myLooper is null on a thread without a looper, so such threads count as off the main
		// thread.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	protected String getStringExtra(String key, String defValue) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getString with a default also returns the default when the key maps to null.
			return extras.getString(key, defValue);
		}
		return defValue;
	}
	
	protected boolean getBooleanExtra(String key) {
		return getBooleanExtra(key, false);
	}
	
	protected boolean getBooleanExtra(String key, boolean defaultValue) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			return extras.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
	
	protected Object getSerializableExtra(String key) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Returns null when the key or the extras are absent.
			return extras.getSerializable(key);
		}
		return null;
	}
	
	protected int getIntExtra(String key) {
		return getIntExtra(key, 0);
	}
	
	protected int getIntExtra(String key, int defaultVal) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			return extras.getInt(key, defaultVal);
		}
		return defaultVal;
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Parcelable> T getParcelableExtra(String key) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Unchecked cast; a value of another Parcelable type fails only at the caller's
			// assignment with ClassCastException.
			return (T) extras.getParcelable(key);
		}
		return null;
	}
	
	/**
	 * 显示短时Toast
	 */
	public void showShortToast(String msg) {
		ToastUtil.show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示长时Toast
	 */
	public void showLongToast(String msg) {
		ToastUtil.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
	}
	
	protected void focusEditText(EditText editText){
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// The keyboard request is delayed by 300 ms in showSoftInput, after focus has been
		// requested.
		showSoftInput();
	}
	
	protected void showSoftInput(){
		// toggleSoftInput flips the keyboard's state, so if it is already open this call can close
		// it.
		FqlPaySDK.getMainHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
			}

		}, 300);
	}
	
	protected void hideSoftInput(View view){
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public final void setSelectEndOnFocus(final EditText editText){
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Places the cursor after the last character each time the field gains focus.
					Selection.setSelection(editText.getText(), editText.getText().length());
				}
			}
		});
	}

	/**
	 * 是否是快速点击
	 * @return  快速点击为true反之false
	 */
	public boolean isDoubleClick() {
		// Compares with the previous call and always updates the timestamp; calls at 1000 ms and
		// 1400 ms differ by 400, so the second returns true, and taps 400 ms apart keep returning
		// true.
		boolean isDoubleClick;
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastClickTime;
		if ( timeDiff <= 500) {
			isDoubleClick = true;
		} else {
			isDoubleClick = false;
		}
		lastClickTime = currentTime;
		return isDoubleClick;
	}

	public boolean isAppForeground() {
		// This returns the negation of ContextUtils.isContextInvalid for this activity.
		return !ContextUtils.isContextInvalid(this);
	}

  /**
   * True when the fragment's host activity is mClass or a subclass of it; a null or detached
   * fragment gives false.
   */
  public static boolean isActivityOf(Fragment mFragment,Class<? extends Activity> mClass){
      if (mFragment!= null){
          Activity mActivity = mFragment.getActivity();
          if (mActivity!= null && mClass.isAssignableFrom(mActivity.getClass())){
              return true;
          }
      }
      return false;
  }

	/**
	 * 设置titleView的Visibility
	 * @param visible
     */
  public void setTitleVisible(boolean visible){
		if (contentContainer != null){
			contentContainer.setTitleVisibility(visible);
		}
  }

	public int getStatusBarHeight(){
		// Returns 0 when there is no container.
		return contentContainer != null ? contentContainer.getStatusBarHeight(): 0;
	}

	//设置title不在占用StatusBar位置
	public void setStatusBarDoNotHaveTitle(View statusBarView){
		if (contentContainer != null){
			contentContainer.setStatusBarDoNotHaveTitle(statusBarView);
		}
	}
}
