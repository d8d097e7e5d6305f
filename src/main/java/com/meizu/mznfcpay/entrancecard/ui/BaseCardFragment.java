/*
 * Base for the native card pages: it holds the arguments and mode set through the CardPage chain,
 * turns onHiddenChanged into onShown and onHidden hooks that track a shown flag, logs lifecycle
 * calls through CardLog, and builds the page for a given id in createCard.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardDefaultFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardFragment;
import com.meizu.mznfcpay.ui.base.BaseFragment;

public abstract class BaseCardFragment extends BaseFragment implements CardPage {
    private boolean shown;
    /**
     * Subclasses read this in their lifecycle callbacks, so withArguments has to be called before
     * those callbacks run.
     */
    protected Object cardArgs;
    /**
     * Defaults to 1; CreatingFragment uses it to choose its title.
     */
    protected int mode = 1;

    public abstract String getName();

    /** The page name reported to stats is the page's own name. */
    @Override
    public String getPageName() {
        return getName();
    }

    @Override
    public CardPage withMode(int mode) {
        return setMode(mode);
    }

    @Override
    public Fragment getFragment() {
        return asFragment();
    }

    public BaseCardFragment asFragment() {
        return this;
    }

    public BaseCardFragment setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public CardPage withArguments(Object arguments) {
        CardLog.log(getName(), "setArgs: " + arguments);
        this.cardArgs = arguments;
        return this;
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
        CardLog.log(getName(), hashCode() + "-onHidden: ");
        this.shown = false;
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onBlur() {
    }

    @Override
    public boolean isReady() {
        // Ready when onShown has marked the page shown or when the framework reports it visible.
        return this.shown || isVisible();
    }

    protected void onShown() {
        CardLog.log(getName(), hashCode() + "-onShown: ");
        this.shown = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CardLog.log(getName(), hashCode() + "-onResume() visible: " + isVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        CardLog.log(getName(), hashCode() + "-onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        CardLog.log(getName(), hashCode() + "-onStop: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        CardLog.log(getName(), hashCode() + "-onStart: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps page ids to pages: 0 creating, 2 copy card, 3 to 5 web pages built by WebCardFragment,
     * 6 creation finished, 7 authentication. Any other id, such as 1, gives
     * CopyCardDefaultFragment.
     */
    public static CardPage createCard(int pageId) {
        CardPage cardFragment;
        switch (pageId) {
            case 0:
                cardFragment = new CreatingFragment();
                break;
            case 2:
                cardFragment = new CopyCardFragment();
                break;
            case 3:
            case 4:
            case 5:
                cardFragment = WebCardFragment.createCard(pageId);
                break;
            case 6:
                cardFragment = new CreatingFinishFragment();
                break;
            case 7:
                cardFragment = new AuthenticatingFragment();
                break;
            default:
                cardFragment = new CopyCardDefaultFragment();
                break;
        }
        return cardFragment;
    }

    @Override
    protected void handlePush(String data) {
        CardLog.log(getName(), data);
    }
}
