/*
 * Runs the step-by-step flow for opening an entrance card by showing one page at a time in a
 * single container, with each page picked by an integer type. Pages come from
 * BaseCardFragment.createCard, carry cardMode and are kept in pageCache, so each type has one
 * instance. showPageWithArg and showFragment hide every visible fragment, add or replace the
 * target, and record its type in currPageId, which is saved and restored when the activity is
 * recreated. Bottom button clicks and the open-card result arrive through EventBus between
 * onCreate and onDestroy, and they decide the next page. Back presses follow a fixed map in
 * navigateBack, and subclasses supply the first page and the card mode.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.action.OpenCardAction;
import com.meizu.mznfcpay.entrancecard.eventbus.BaseEvent;
import com.meizu.mznfcpay.entrancecard.eventbus.OpenEntranceCardEvent;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardDefaultFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardWebFragment;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.event.EmptyEvent;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EntranceCardActivity extends AbsMeizuPayActivity {
    private static final String TAG = "EntranceCardActivity";

    /**
     * Bundle key that onSaveInstanceState writes currPageId under and restoreCurrPage reads back.
     */
    private static final String KEY_CURR_PAGE_ID = "currPageId";
    // 开卡模式, 由 getCardMode() 决定
    protected int cardMode = 1;

    /**
     * Type of the page most recently shown by showFragment; it starts at 0 and is the only page
     * state kept across recreation.
     */
    private int currPageId;

    /**
     * One page per type. getPage fills it lazily, and restoreCurrPage refills it from the
     * fragments the FragmentManager restored, so an existing entry is reused rather than built
     * again.
     */
    protected HashMap<Integer, CardPage> pageCache = new HashMap<>();

    /**
     * if it's login from initializing, this is true
     */
    protected boolean newLogin;

    /**
     * Page type shown when the saved state holds no page id.
     */
    protected abstract int getInitialPage();

    protected abstract int getCardMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until onDestroy unregisters, the @Subscribe methods below receive their events
        // on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dummy_fragment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Passed on as the argument of page 7 when the user agreement's button 2 is clicked.
        newLogin = getIntent().getBooleanExtra("new_login", false);

        // Read before any page is built, so createPage tags the first page with this mode.
        cardMode = getCardMode();
        if (!restoreCurrPage(savedInstanceState)) {
            // 没有恢复成功. 直接显示初始页
            showPage(getInitialPage());
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Returns true whenever the bundle holds the key, and onCreate then shows nothing itself. Each
     * restored fragment that is a CardPage is cached under its type so getPage reuses it, and
     * onShown is called only on the one whose type matches currPageId.
     */
    private boolean restoreCurrPage(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURR_PAGE_ID)) {
            currPageId = savedInstanceState.getInt(KEY_CURR_PAGE_ID, currPageId);
            CardLog.log(TAG, new String[]{"restoreCurrPage, restore page " + currPageId});
            // 找到对应的fragment，放入pageCache中
            List<Fragment> list = getSupportFragmentManager().getFragments();
            CardLog.log(TAG, new String[]{"showFragment, fragments: " + list});
            if (list != null) {
                for (Fragment f : list) {
                    if (f instanceof CardPage) {
                        CardPage page = (CardPage) f;
                        pageCache.put(page.getType(), page);
                        if (page.getType() == currPageId) {
                            if (page instanceof BaseCardFragment) {
                                ((BaseCardFragment) page).onShown();
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            CardLog.log(TAG, new String[]{"restoreCurrPage, no page need restore"});
            return false;
        }
    }

    /**
     * 处理其他地方跳过来的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a visible CopyCardDefaultFragment receives the new intent; on any other page it is
        // ignored.
        CardPage page = getCurrPage();
        if (page instanceof CopyCardDefaultFragment) {
            ((CopyCardDefaultFragment) page).handleNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so restoreCurrPage can pick the same page after recreation.
        outState.putInt(KEY_CURR_PAGE_ID, currPageId);
        super.onSaveInstanceState(outState);
        CardLog.log(TAG, new String[]{"onSaveInstanceState() mCurrPageId=" + currPageId});
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Builds a new page of the type with the current cardMode and overwrites any cached entry for
     * that type.
     */
    protected CardPage createPage(int newPageType) {
        CardPage page = BaseCardFragment.createCard(newPageType).withMode(cardMode);
        pageCache.put(newPageType, page);
        return page;
    }

    /**
     * Returns the cached page, or creates and caches one. For example, the first getPage(5)
     * creates page 5, and later calls return that same object.
     */
    protected CardPage getPage(int newPageType) {
        CardPage page = pageCache.get(newPageType);
        if (page == null) {
            CardLog.log("getPageUi null createPage " + newPageType);
            page = createPage(newPageType);
        }
        return page;
    }

    /**
     * onBlur runs at once, but the hide takes effect only when the caller commits ft.
     */
    protected void hideFragment(Fragment fragment, FragmentTransaction ft) {
        if (fragment instanceof BaseCardFragment) {
            ((BaseCardFragment) fragment).onBlur();
        }
        ft.hide(fragment);
    }

    protected void showPage(int newPageType) {
        showPageWithArg(newPageType, null);
    }

    /**
     * 显示一个页面, 可附带参数.
     */
    protected void showPageWithArg(int newPageType, Object arguments) {
        CardPage page = getPage(newPageType);
        if (page == null) {
            CardLog.log(TAG, new String[]{"showFragment() skip, target fragment is null"});
            return;
        } else {
            // The shown page is the object returned by withArguments; showPage passes null
            // arguments.
            page = page.withArguments(arguments);
        }
        showFragment(page);
    }

    private void showFragment(CardPage page) {
        // A page without a fragment is skipped, and the title and currPageId stay unchanged.
        Fragment targetFragment = page == null ? null : page.getFragment();
        if (targetFragment == null) {
            CardLog.log(TAG, new String[]{"showFragment(null) " + page});
            return;
        }
        // A BaseCardFragment that reports isReady counts as already on screen, so nothing changes.
        if (page instanceof BaseCardFragment && ((BaseCardFragment) page).isReady()) {
            CardLog.log(TAG, new String[]{"showFragment, " + page + " shown already, break"});
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // hide any visible first.
        List<Fragment> list = fm.getFragments();
        CardLog.log(TAG, new String[]{"showFragment, fragments: " + list});
        // Every visible fragment is hidden in the same transaction that shows the target, so after
        // the commit only the target is visible.
        if (list != null) {
            for (Fragment f : list) {
                if (f != null && f.isVisible()) {
                    CardLog.log(TAG, new String[]{"showFragment, first hide " + f});
                    hideFragment(f, ft);
                }
            }
        }
        // show target.
        CardLog.log(TAG, new String[]{"showFragment show " + targetFragment});
        // Type 6 replaces the container contents and gets no onShown call here. Other types are
        // added only once, with onShown on that first add, so showing a hidden page again only
        // un-hides it.
        if (page.getType() == 6) {
            ft.replace(R.id.container, targetFragment);
        } else if (!targetFragment.isAdded()) {
            ft.add(R.id.container, targetFragment);
            if (page instanceof BaseCardFragment) {
                ((BaseCardFragment) page).onShown();
            }
        }
        try {
            // The commit allows state loss, so a switch made after the state was saved still takes
            // effect; other commit exceptions are dropped, and the title and currPageId are still
            // updated.
            ft.show(targetFragment).commitAllowingStateLoss();
        } catch(Exception e) {
        }

        setToolbarTitle(getString(page.getTitleRes()));
        currPageId = page.getType();
    }

    /**
     * 返回到上一页面, 返回值表示是否已处理.
     */
    protected boolean navigateBack(CardPage page) {
        boolean handled = false;

        if (page != null) {
            CardPage backTarget;
            // Back map by current type: 0 goes to 7, 3 goes to 1, and 5 and 7 go to 4 or 2 by
            // cardMode. Type 6 finishes with a result. Types 1, 2 and 4 return false, so
            // onBackPressed falls through to the default back; a null page also returns false.
            switch (page.getType()) {
                case 0:
                    backTarget = getPage(7);
                    break;
                case 1:
                case 2:
                case 4:
                    // 此时系统会处理
                    return handled;
                case 3:
                    backTarget = getPage(1);
                    break;
                case 5:
                case 7:
                    backTarget = cardMode == 2 ? getPage(4) : getPage(2);
                    break;
                case 6:
                    // finishWithResult casts the page to CreatingFinishFragment, so a type 6 page
                    // reaching here must be of that class.
                    finishWithResult(page);
                    return true;
                default:
                    // For an unknown type the target is null, and showFragment returns early, but
                    // back is still reported as handled.
                    backTarget = null;
                    break;
            }
            if (0 != 0) {
                setToolbarTitle(null);
            }
            showFragment(backTarget);
            handled = true;
        }

        return handled;
    }

    /**
     * Button 3 always goes on; any other button goes on only when
     * EntranceCardUtil.showDialogIfNeeded returns false. The clicked page's class then picks the
     * next step. For example, a click on a BlankCardFragment shows page 5, and an
     * AuthenticatingFragment whose handleNext returns false sends the flow back to page 0 and
     * starts opening the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomButtonClick(BottomButtonBar.ButtonBarClickEvent event) {
        CardLog.log(TAG, new String[]{"onBottomButtonClick " + event});
        if (event.whichButton == 3 || !EntranceCardUtil.showDialogIfNeeded(this)) {
            if (event.page instanceof BlankCardFragment || event.page instanceof CopyCardFragment) {
                showPage(5);
            } else if (event.page instanceof CopyCardWebFragment) {
                showPage(1);
            } else if (event.page instanceof UserAgreementFragment) {
                // Button 2 passes newLogin to page 7; any other button goes to page 4 or 2 by
                // cardMode.
                if (event.whichButton == 2) {
                    showPageWithArg(7, newLogin);
                } else {
                    showPage(cardMode == 2 ? 4 : 2);
                }
            } else if (event.page instanceof CreatingFinishFragment) {
                // Do Finish
                finishWithResult(event.page);
            } else if (event.page instanceof AuthenticatingFragment) {
                if (!((AuthenticatingFragment) event.page).handleNext()) {
                    resetToRoot();
                }
            }
        } // else. has show dialog before click.
    }

    /**
     * Shows page 0, then starts OpenCardAction with the current cardMode; an OpenEntranceCardEvent
     * is handled by onOpenCardFinish.
     */
    private void resetToRoot() {
        // show下开卡页面，同时启动openCard
        showPage(0);
        startOpenCard();
    }

    /**
     * The page must be a CreatingFinishFragment, or the cast throws. After onFinish it posts an
     * EmptyEvent, hands the card aid to page type -1 through showPageWithArg, and finishes the
     * activity.
     */
    protected void finishWithResult(CardPage page) {
        ((CreatingFinishFragment) page).onFinish();
        EmptyEvent.post();
        showPageWithArg(-1, ((CreatingFinishFragment) page).getCardAid());
        finish();
    }

    /**
     * Returns the first visible fragment that is a CardPage, in FragmentManager order, or null
     * when none is visible.
     */
    private CardPage getCurrPage() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        CardLog.log(TAG, new String[]{"getCurrPage, fragments: " + list});
        if (list != null) {
            for (Fragment f : list) {
                if (f instanceof Fragment) {
                    CardLog.log(TAG, new String[]{"getCurrPage, " + f + " visible: " + f.isVisible()});
                    if (f instanceof CardPage && f.isVisible()) {
                        return (CardPage) f;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The scan below repeats getCurrPage's search; a visible CardPage found there replaces
        // this value.
        CardPage currPage = getCurrPage();
        List<Fragment> list = getSupportFragmentManager().getFragments();
        CardLog.log(TAG, new String[]{"onBackPressed, fragments: " + list});
        if (list != null) {
            for (Fragment f : list) {
                if (f instanceof Fragment) {
                    CardLog.log(TAG, new String[]{"onBackPressed, " + f + " visible: " + f.isVisible()});
                    if (f instanceof CardPage && f.isVisible()) {
                        currPage = (CardPage) f;
                        break;
                    }
                }
            }
        }
        // A CreatingFragment handles back itself, and the activity neither navigates nor closes.
        if (currPage instanceof CreatingFragment) {
            ((CreatingFragment) currPage).onBackPressed();
        } else {
            boolean navigated = navigateBack(currPage);
            // The cancel stat is recorded and the default back runs only when navigateBack
            // declines.
            if (!navigated) {
                StatsTracker.trackCustomEvent("entr_open_cancel");
                super.onBackPressed();
            }
        }
    }

    protected void startOpenCard() {
        CardLog.log(TAG, new String[]{"startOpenCard()"});
        OpenCardAction.start(cardMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardFinish(OpenEntranceCardEvent event) {
        CardLog.log(TAG, new String[]{"onOpenCardFinish: " + event});
        // Only TYPE_ISSUE_SUCCESS counts as success, and it shows page 6 with
        // EntranceCardOpenHelper's card. Any other type finishes with result code 2, which
        // RootActivity answers with a failure dialog.
        boolean success = event.type == OpenEntranceCardEvent.TYPE_ISSUE_SUCCESS;
        if (success) {
            showPageWithArg(6, EntranceCardOpenHelper.getInstance().getCard());
        } else { // 失败, finish
            setResult(2);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardLabelEdited(BaseEvent data) {
        String name = String.valueOf(data.data);
    }
}
