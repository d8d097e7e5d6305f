/*
 * Base for card pages that show web content. It inflates its own layout, optionally binds the
 * bottom bar, and places the HybridWebView created by WebFragment inside the ec_webContent
 * container. createCard chooses the page class and agreement URL for a type and passes them as
 * fragment arguments. onHiddenChanged is turned into onShown and onHidden hooks, which only log
 * here.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.model.AgreementUrls;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardWebFragment;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.hybrid.HybridWebView;
import com.meizu.mznfcpay.hybrid.WebFragment;

public abstract class WebCardFragment extends WebFragment implements CardPage {
    protected Object cardArgs;
    protected int mode = 1;

    protected abstract int getLayoutRes();

    @Override
    public CardPage withMode(int mode) {
        return setMode(mode);
    }

    @Override
    public Fragment getFragment() {
        // Hands out the fragment through startTimeout, which in this class returns this unchanged.
        return startTimeout();
    }

    @Override
    public CardPage withArguments(Object arguments) {
        this.cardArgs = arguments;
        return this;
    }

    public WebCardFragment setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Subclasses return false to skip binding the bottom bar.
     */
    protected boolean hasBottomBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the inherited parseTitle flag after the superclass's onCreate has run.
        this.parseTitle = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the superclass's web view is then added into ec_webContent, so
        // the layout must contain that container.
        View rootView = inflater.inflate(getLayoutRes(), null);
        if (hasBottomBar()) {
            BottomButtonBar.bind(rootView, this);
        }
        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.ec_webContent);
        HybridWebView webView = (HybridWebView) super.onCreateView(inflater, container, savedInstanceState);
        // Wide viewport is turned off for the embedded page.
        webView.getWebView().getSettings().setUseWideViewPort(false);
        contentView.addView(webView);
        return rootView;
    }

    /**
     * Type 3 gives CopyCardWebFragment with agreementUrl, 4 gives BlankCardFragment with
     * agreementUrlBackup, and any other type, such as 5, gives UserAgreementFragment with
     * entranceCardAgreementUrl.
     */
    public static CardPage createCard(int type) {
        String url;
        CardPage cardFragment;
        switch (type) {
            case 3:
                url = AgreementUrls.agreementUrl;
                cardFragment = new CopyCardWebFragment();
                break;
            case 4:
                url = AgreementUrls.agreementUrlBackup;
                cardFragment = new BlankCardFragment();
                break;
            default:
                url = AgreementUrls.entranceCardAgreementUrl;
                cardFragment = new UserAgreementFragment();
                break;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        // The title string is resolved from the new page's title resource through the application
        // instance, so it is fixed when the page is built.
        args.putString("titleName", MeizuPayApp.getInstance().getString(cardFragment.getTitleRes()));
        // Arguments are set only on pages that are WebFragment instances.
        if (cardFragment instanceof WebFragment) {
            ((WebFragment) cardFragment).setArguments(args);
        }
        return cardFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onShown();
        }
    }

    protected void onHidden() {
        CardLog.log(this, "onHidden: ");
    }

    protected void onShown() {
        CardLog.log(this, "onShown: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        CardLog.log(this, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        CardLog.log(this, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        CardLog.log(this, "onStop: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        CardLog.log(this, "onStart: ");
    }

    public WebCardFragment startTimeout() {
        return this;
    }
}
