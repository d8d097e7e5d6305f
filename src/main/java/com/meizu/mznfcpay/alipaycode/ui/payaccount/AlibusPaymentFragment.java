/*
 * Payment page for an Alibus card that keeps a VIEW intent built from the account's access-token
 * URI and launches it when the pay button is tapped. When no intent is held, or nothing resolves
 * it, the page shows an auth-expired error instead, and retrying starts the re-authorisation flow.
 * Any launch made while the device is locked first goes through DismissKeyguardActivity.
 * onActivityResult then repeats the deferred action 200 ms after a successful unlock. Request
 * codes link each launch to its handling: 8 re-auth, 10 detail, 11 pay, 19 unlock before pay and
 * 24 unlock before re-auth.
 */
package com.meizu.mznfcpay.alipaycode.ui.payaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddAlibusAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.AlibusAccountDetailActivity;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.widget.AlibusPayView;
import com.meizu.mznfcpay.widget.PayErrorView;

public class AlibusPaymentFragment extends CardPaymentFragment {
    /**
     * A plain Intent rather than a PendingIntent; null means there is no usable token, and
     * refreshView then shows the error state.
     */
    private Intent pendingIntent;
    private AlibusPayView payView;
    private AlibusCardItem cardItem;

    private View detailButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = LayoutInflater.from(com.meizu.flyme.sdk.ContextHelper.wrap(getActivity(), true, true));
        View root = themedInflater.inflate(R.layout.fragment_alibus_account_payment, container, false);
        payView = (AlibusPayView) root.findViewById(R.id.alibus_pay_view);
        payView.setActionListener(actionClickListener);
        payView.setErrorClickListener(errorClickListener);

        detailButton = root.findViewById(R.id.card_detail_tv);
        if (detailButton != null) {
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cardItem stays null until startPayment has received an AlibusCardItem; the
                    // detail screen's result always triggers a refresh under code 10.
                    startActivityForResult(AlibusAccountDetailActivity.createIntent(getContext(), cardItem), 10);
                }
            });
            // Visibility is decided once, when the view is created, so later changes in lock state
            // or payment state do not update it.
            boolean showDetail = !isPaying() && !DeviceUtils.isScreenLocked(getContext());
            detailButton.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // startPayment only refreshes while the fragment is visible, so an intent stored before
        // the view existed first shows up here.
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful re-auth the token is read again from the database, because the
        // add-account screen does not return it.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                loadAccountIntent();
                refreshView();
            }
        } else if (requestCode == 10) {
            refreshView();
        } else if (requestCode == 11) {
            // returning from the launched pay intent needs no action
        } else if (requestCode == 24) {
            if (resultCode == Activity.RESULT_OK) {
                // After an unlock, requestAddAccount runs again and now reaches
                // AddAlibusAccountActivity; if the device is still locked, it goes back to the
                // keyguard screen.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        requestAddAccount();
                    }
                }, 200);
            }
        } else if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        launchIntent(pendingIntent);
                    }
                }, 200);
            }
        }
    }

    private void refreshView() {
        // For example, a token URI that no installed activity can handle resolves to null, is
        // dropped here, and leads to the error view.
        clearInvalidIntent();
        if (pendingIntent == null) {
            payView.showAuthExpiredError();
        } else {
            payView.showPayButton();
        }
    }

    private void clearInvalidIntent() {
        if (pendingIntent != null &&
                pendingIntent.resolveActivity(getContext().getPackageManager()) == null) {
            pendingIntent = null;
        }
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resolution is checked again at tap time instead of relying on the last refresh,
            // since installed handlers can change in between.
            if (pendingIntent != null &&
                    pendingIntent.resolveActivity(getContext().getPackageManager()) != null) {
                launchIntent(pendingIntent);
            } else {
                pendingIntent = null;
                //无效 alibus token，显示错误页面
                refreshView();
            }
        }
    };
    private PayErrorView.ErrorListener errorClickListener = new PayErrorView.ErrorListener() {
        @Override
        public void onRetry() {
            // When offline, a network dialog is shown and the re-auth flow is not started.
            if (!DeviceUtils.isNetworkAvailable(getContext())) {
                NetworkErrorDialog.showFragment(getFragmentManager());
            } else {
                requestAddAccount();
            }
        }
    };

    private void launchIntent(Intent intent) {
        if (DeviceUtils.isScreenLocked(getActivity())) {
            startActivityForResult(new Intent(getContext(), DismissKeyguardActivity.class), 19);
        } else {
            startActivityForResult(intent, 11);
            // The stats call is made only on a real launch, not when the keyguard must be
            // dismissed first.
            StatsTracker.getInstance().trackTransitConsume(isPaying());
        }
    }

    private void requestAddAccount() {
        if (DeviceUtils.isScreenLocked(getActivity())) {
            startActivityForResult(new Intent(getContext(), DismissKeyguardActivity.class), 24);
        } else {
            Intent intent = new Intent(getContext(), AddAlibusAccountActivity.class);
            intent.putExtra("extra_reauth", true);
            startActivityForResult(intent, 8);
        }
    }

    private void loadAccountIntent() {
        PayAccountDao dao = new PayAccountDao(getContext());
        // If no account is stored, pendingIntent keeps its previous value rather than being
        // cleared.
        PayAccountInfo account = dao.getAlibusAccount();

        if (account != null) {
            // The stored access token is itself a URI string and becomes the data of a VIEW
            // intent.
            Uri accessToken = Uri.parse(account.getAccessToken());
            pendingIntent = new Intent(Intent.ACTION_VIEW, accessToken);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void startPayment(BaseCardItem item) {
        // Items of any other type leave cardItem and pendingIntent unchanged, but a visible page
        // is still refreshed.
        if (item instanceof AlibusCardItem) {
            cardItem = (AlibusCardItem) item;
            PayAccountInfo account = cardItem.getPayAccountInfo();
            Uri accessToken = Uri.parse(account.getAccessToken());
            pendingIntent = new Intent(Intent.ACTION_VIEW, accessToken);
        }

        if (isVisible()) {
            //刷新页面
            refreshView();
        }
    }

    @Override
    public void stopPayment() {
    }

    @Override
    public boolean getCurrentPayCode() {
        return true;
    }
}
