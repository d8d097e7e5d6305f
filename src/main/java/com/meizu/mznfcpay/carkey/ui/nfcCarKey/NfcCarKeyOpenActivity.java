/*
 * Drives the one-tap blank car key opening flow in one activity that swaps three pages in a single
 * container: introduction, creating and finish. It reads brand, model and source from the intent
 * built by createIntent, derives car key info from them and shows the introduction first. Event
 * bus events move the flow forward: a bottom-button click on the introduction starts creation, and
 * a car key state event shows either the finish page or a retry dialog. Leaving depends on the
 * source: "OemApp" finishes the whole task affinity, while any other source opens the card list.
 */
package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.nfcpay.cardaid.CardAids;
import com.elterix.net.R;
import androidx.appcompat.app.ActionBar;
import flyme.support.v7.app.AlertDialog;

import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 一键开通时界面管理Activity
 */
public class NfcCarKeyOpenActivity extends AbsMeizuPayActivity {
    /**
     * Filled from the intent in onCreate and reused by every notifyCreating call and by the car
     * key info passed to the fragments.
     */
    public int brandId;
    public String carModel;
    public String source;
    public String carKeyInfo;

    public static Intent createIntent(Context context, int brandId, String carModel, String source) {
        Intent intent = new Intent(context, NfcCarKeyOpenActivity.class);
        intent.putExtra("brand_id", brandId);
        intent.putExtra("car_model", carModel);
        intent.putExtra("from", source);
        return intent;
    }

    @Override
    public String getPageName() {
        return "NfcCarKeyOpenActivity";
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible;
     * callers test it with instanceof, so null matches no branch.
     */
    public final Fragment getCurrentFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The fragment was captured when the failure dialog was built; retry happens only if it is a
     * CreatingFragment, and the listener is then notified again with the same brand and model.
     */
    public final void onCreatingRetryClick(Fragment currentFragment, DialogInterface dialog, int id) {
        if (currentFragment instanceof CreatingFragment) {
            ((CreatingFragment) currentFragment).retry();
            CardsUpdateListener.notifyCreating(brandId, carModel);
        }
    }

    public final void onCreatingCancelClick(DialogInterface dialog, int id) {
        handleExit();
    }

    /**
     * For source "OemApp" the task affinity is finished; for any other source, including null, the
     * card list opens and this activity finishes.
     */
    private void handleExit() {
        if (TextUtils.equals("OemApp", source)) {
            finishAffinity();
        } else {
            showCardList();
        }
    }

    /**
     * replace leaves one page in the container and adds no back stack entry, so Back is handled in
     * onBackPressed rather than by popping fragments.
     */
    public final void showIntroductionFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        IntroductionFragment.newInstance(carKeyInfo),
                        "NfcCarKeyIntroductionFragment")
                .commit();
    }

    public final void showCardList() {
        log.Logger2.info("NfcCarKeyOpenActivity", "showCardList: ");
        // finish removes this flow from the stack once the card list is started.
        startActivity(ManageCardsActivity.getStartIntent(this, 53));
        finish();
    }

    public final void showCreatingFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new CreatingFragment(), "CreatingFragment")
                .commit();
        // commit is asynchronous, so the listener may be notified before the creating fragment is
        // attached.
        CardsUpdateListener.notifyCreating(brandId, carModel);
    }

    public final void showBlankCarKeyFinishFragment() {
        // The AID is bound, with the same constant for both arguments, before the finish page
        // replaces the creating page.
        CarKeyUtils.bindAid(CardAids.CAR_KEY_LYNKCO_NFC, CardAids.CAR_KEY_LYNKCO_NFC);
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.container,
                        CardNotifier.newInstance(carKeyInfo),
                        "BlankCarKeyFinishFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        log.Logger2.info("NfcCarKeyOpenActivity", "onBackPressed: currentFragment = " + currentFragment);

        // While creating, the fragment decides what Back does and the activity does not fall
        // through to the default handling.
        if (currentFragment instanceof CreatingFragment) {
            ((CreatingFragment) currentFragment).handleBackPressed();
            return;
        } else if (currentFragment instanceof CardNotifier) {
            handleExit();
            return;
        } else if (currentFragment instanceof IntroductionFragment) {
            // From "OemApp" the affinity is finished and the default Back still runs; from other
            // sources only the default Back runs.
            if (TextUtils.equals("OemApp", source)) {
                finishAffinity();
            }
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomButtonClick(BottomButtonBar.ButtonBarClickEvent event) {
        log.Logger2.info("NfcCarKeyOpenActivity", "onBottomButtonClick: " + event);
        // event.page is the fragment that sent the click; page types other than these two are
        // ignored.
        Object source = event.page;
        if (source instanceof IntroductionFragment) {
            showCreatingFragment();
        } else if (source instanceof CardNotifier) {
            handleExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_nfc_car_key_open);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing brand_id falls back to 98, while carModel and source stay null when their
        // extras are absent.
        brandId = getIntent().getIntExtra("brand_id", 98);
        carModel = getIntent().getStringExtra("car_model");
        source = getIntent().getStringExtra("from");
        carKeyInfo = CarKeyUtils.getCarKeyInfo(brandId, carModel, "");

        // 第一次直接进入 “添加车钥匙” 说明界面
        showIntroductionFragment();

        // Registered in onCreate and unregistered in onDestroy, so events arrive only while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开通空白车钥匙回调事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openCarKeyEvent(CarKeyStateEvent carKeyStateEvent) {
        log.Logger2.info("NfcCarKeyOpenActivity", "openCarKeyEvent: " + carKeyStateEvent);

        Fragment currentFragment = getCurrentFragment();

        // A blank-key event shows the finish page whichever fragment is visible, and no dialog is
        // built.
        if (carKeyStateEvent.isBlank) {
            showBlankCarKeyFinishFragment();
            return;
        }

        // 车钥匙创建过程失败的时候，显示弹框提示是否重试
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("\u521b\u5efa\u7a7a\u767d\u8f66\u94a5\u5319\u5931\u8d25")
                .setPositiveButton(com.meizu.mznfcpay.R.string.default_card_retry,
                        (dialog, id) -> onCreatingRetryClick(currentFragment, dialog, id))
                .setNegativeButton(com.meizu.mznfcpay.R.string.car_key_dialog_cancel,
                        (dialog, id) -> onCreatingCancelClick(dialog, id));
        // The dialog cannot be cancelled, so the user must pick retry or cancel; cancel leaves
        // through handleExit, the same path as the finish page.
        DialogUtils.applyStyle(alertDialogBuilder);

        alertDialogBuilder.show();
    }

}
