/*
 * Shows the card creation screen: a banner plus a progress bar that a chain of delayed messages
 * moves through 30, 50, 70 and 100 at one-second steps. The finished flag is set when the page is
 * hidden or its view is destroyed; it stops the chain, and the banner animation is stopped at the
 * same points. dismissDialog closes the wait dialog that onBackPressed shows.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.widget.CreatingBanner;
import com.meizu.mznfcpay.entrancecard.ui.widget.CreatingProgressBar;

public class CreatingFragment extends BaseCardFragment {
    private CreatingBanner creatingView;
    private CreatingProgressBar progressBar;
    private AlertDialog dialog;
    private boolean finished = false;

    @Override
    public String getName() {
        return "ep_creating";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        // Mode 1, the default, gives the copy title; any other mode gives the new-card title.
        return this.mode == 1 ? R.string.entranceCard_copy_title : R.string.entranceCard_new_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built directly here rather than through BottomBarFragment, so this page has no
        // bottom button bar.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.entrance_card_creating, null);
        this.creatingView = new CreatingBanner(rootView, this.mode);
        this.progressBar = new CreatingProgressBar(rootView);
        CardLog.log((Object) this, "onCreateView");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting finished on resume does not restart a chain that has already stopped, because
        // a stopped message posts no follow-up.
        this.finished = false;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        this.creatingView.stop();
        this.finished = true;
        dismissDialog();
    }

    @Override
    protected void onShown() {
        super.onShown();
    }

    @Override
    public void onDestroyView() {
        this.creatingView.stop();
        this.finished = true;
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CardLog.log((Object) this, "onActivityCreated");
        // Advances the progress bar one step per second until it reaches 100
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once finished is true, a message ends the chain without posting the next one.
                // Example: if the page is hidden two and a half seconds in, the bar stays at 50
                // and message 3 does nothing.
                if (!CreatingFragment.this.finished) {
                    switch (msg.what) {
                        case 1:
                            CreatingFragment.this.progressBar.setProgress(30);
                            sendEmptyMessageDelayed(2, 1000);
                            return;
                        case 2:
                            CreatingFragment.this.progressBar.setProgress(50);
                            sendEmptyMessageDelayed(3, 1000);
                            return;
                        case 3:
                            CreatingFragment.this.progressBar.setProgress(70);
                            sendEmptyMessageDelayed(4, 1000);
                            return;
                        case 4:
                            CreatingFragment.this.progressBar.setProgress(100);
                            return;
                        default:
                            return;
                    }
                }
            }
        }.sendEmptyMessageDelayed(1, 1000);
    }

    public void onBackPressed() {
        // A new dialog is built only while the field is null, so repeated back presses do not
        // stack dialogs.
        if (this.dialog == null) {
            this.dialog = new AlertDialog.Builder(getActivity()).setMessage("门卡生成中，请稍候..").setNegativeButton(R.string.mc_allow, null).show();
        }
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog is still showing at the time it is dismissed.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
