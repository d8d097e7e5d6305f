package com.meizu.mznfcpay.homepage.newindex;

import android.os.Looper;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import log.Logger2;

/**
 * Shared state of the home page sheet ({@link MpHomeScrollView}): the page events sent to it
 * (102 show, 201 hide, 301 shown at once, 302 hidden at once), the page state it reports
 * (202 show started, 100 shown, 103 hide started, 200 hidden) and whether it is scrolling.
 */
public class HomePageController {
    /** Curve of the show and hide animations: fast start, soft landing. */
    public static final Interpolator PAGE_INTERPOLATOR = new PathInterpolator(0.2F, 0F, 0.1F, 1F);

    private static final String TAG = "HomePageController";
    private static volatile HomePageController sInstance;

    /**
     * Has no initial value, so observers get nothing until the first event.
     */
    private final MutableLiveData<Integer> pageEvent = new MutableLiveData<>();
    /**
     * Starts at 100, shown. It is volatile so that a read on another thread sees the last state
     * set.
     */
    private volatile int pageState = 100;
    private volatile boolean scrolling;
    private final MutableLiveData<Boolean> homeScrollState = new MutableLiveData<>(false);

    public static HomePageController getInstance() {
        // Double-checked locking. The field is volatile so that other threads only see a fully
        // built instance.
        if (sInstance == null) {
            synchronized (HomePageController.class) {
                if (sInstance == null) {
                    sInstance = new HomePageController();
                }
            }
        }
        return sInstance;
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public MutableLiveData<Integer> getPageEvent() {
        return pageEvent;
    }

    public void setPageState(int state) {
        // Logs the old state before it is overwritten.
        log(TAG, "setPageState: " + pageState + " -> " + state);
        pageState = state;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // The field changes at once, but off the main thread the LiveData value only arrives later
        // by post. For a while the two can differ.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            homeScrollState.setValue(scrolling);
        } else {
            homeScrollState.postValue(scrolling);
        }
    }

    /** Whether the home page is scrolling now (views that move by themselves pause meanwhile). */
    public LiveData<Boolean> getHomeScrollState() {
        return homeScrollState;
    }

    /** The sheet does not scroll vertically while it is being shown or hidden (states 202, 103). */
    public boolean isScrollLocked() {
        // Reads the volatile state, so any thread can ask.
        return pageState == 202 || pageState == 103;
    }
}
