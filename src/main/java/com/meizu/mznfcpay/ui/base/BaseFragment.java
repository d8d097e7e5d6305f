/*
 * Base for the app's fragments. Every lifecycle override passes a short label to the overridable
 * handlePush hook. onStart and onStop report page start and end to the stats proxy under the page
 * name taken in onCreate. Once the activity is created, a host activity that implements
 * PageCallback is kept, and the readiness, reset, dismiss, message and execute calls go to it.
 * Before that, or with a host of another type, those calls do nothing and isReady is false.
 */
package com.meizu.mznfcpay.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.meizu.mznfcpay.common.handler.MainThreadHandler;
import com.meizu.mznfcpay.stats.StatsAssistProxy;
import com.meizu.mznfcpay.stats.Titled;
import com.meizu.mznfcpay.ui.PageCallback;

import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseFragment extends Fragment implements Titled {

    private String logTag;
    /**
     * Main-looper handler shared with subclasses; postRunnable hands its task and timeout straight
     * to it.
     */
    protected MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
    private PageCallback host;

    protected void postRunnable(Runnable task, int timeout) {
        handler.postTask(task, timeout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be known here, before onStart, because an empty name skips both stats
        // calls.
        this.logTag = getPageName();
        handlePush("onCreate()...");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        handlePush("onActivityCreated()...");
        super.onActivityCreated(savedInstanceState);
        // The host is captured only at this point, so the delegating methods below stay no-ops
        // until the activity has been created.
        if (getActivity() instanceof PageCallback) {
            host = (PageCallback) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handlePush("onViewCreated()...");
    }

    @Override
    public void onResume() {
        super.onResume();
        handlePush("onResume()...");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and end are reported as a pair under the same name, once per onStart and onStop.
        if (!TextUtils.isEmpty(logTag)) {
            StatsAssistProxy.trackPageStart(logTag);
        }
        handlePush("onStart()...");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        handlePush("onHiddenChanged()..." + hidden);
    }

    // Lifecycle log hook, does nothing by default
    protected void handlePush(String title) {
    }

    @Override
    public void onPause() {
        super.onPause();
        handlePush("onPause()...");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(logTag)) {
            StatsAssistProxy.trackPageEnd(logTag);
        }
        handlePush("onStop()...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handlePush("onDetach()...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlePush("onDestroy()...");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handlePush("onAttach()...");
    }

    public flyme.support.v7.app.ActionBar getSupportActionBar() {
        // Returns null when the fragment is detached (getActivity() is null, so the instanceof
        // test fails) and when the activity is of another type.
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    public boolean isBackHandled() {
        return false;
    }

    public boolean isReady() {
        // False both when no host was captured and when the host reports itself not ready.
        return host != null && host.isReady();
    }

    public void reset() {
        if (host != null)
            host.reset();
    }

    public void dismiss() {
        if (host != null)
            host.dismiss();
    }

    public void showMessage(CharSequence message) {
        if (host != null)
            host.showMessage(message);
    }

    public void execute(final Runnable task) {
        if (host != null)
            host.execute(task);
    }
}
