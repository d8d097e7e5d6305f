/*
 * Coordinates the sub-views of a card payment screen (a fingerprint verify view, an NFC finish
 * view, an error view, a close-to-swipe countdown view and a car operation panel), switching among
 * idle, verifying, success and error states. The child references are bound in onFinishInflate, so
 * the state methods must run after inflation; before that the fields are null and calls on them
 * throw. Most state methods hide the other states' views before showing their own. They route
 * panel visibility through updateOperationPanel, which depends on the subType stored by
 * setSubType.
 */
package com.meizu.mznfcpay.bankcard.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.widget.CarOperationPanelView;
import com.meizu.mznfcpay.entrancecard.ui.widget.CloseToSwipeView;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.NfcPayFinishView;
import com.meizu.mznfcpay.widget.PayErrorView;

import java.util.ArrayList;
import java.util.function.Predicate;

import log.Logger2;

public class EntranceCardPayView extends FrameLayout {
    /**
     * Child views found by id in onFinishInflate; each is null until inflation finishes.
     */
    public NfcPayFinishView nfcFinishView;
    public FpVerifyView fpVerifyView;
    public PayErrorView payErrorView;
    public CarOperationPanelView operationPanel;
    public CloseToSwipeView swipeView;
    /**
     * Sub type of the last card passed to setSubType; read by updateOperationPanel to decide
     * whether the operation panel may show.
     */
    public int subType;
    /**
     * True when the last car key card has air conditioner remote control or is a net key; left
     * unchanged when a card that is not a car key is set.
     */
    public boolean isRemoteCtrlSupport;

    public EntranceCardPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntranceCardPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EntranceCardPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isRemoteCtrlSupport = false;
    }

    /**
     * Puts the fingerprint view in its locked-out look and hides the swipe countdown;
     * resetFpVerify does the same but cancels the countdown instead of hiding it.
     */
    public void resetViews() {
        fpVerifyView.showLockedOut();
        swipeView.hideCountDown();
    }


    /**
     * Null-checked because it may be called before onFinishInflate binds the view.
     */
    public boolean isNfcResultShowing() {
        return nfcFinishView != null && nfcFinishView.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the buttons to the panel, then picks the panel body: a list containing an entry with
     * id 900 or 901 updates the air conditioner view, and any other list, including an empty one,
     * shows the empty state. For example ids {1, 901} with a net item call
     * updateAirConditioner(true, item), while a null item passes false.
     */
    public void setOperateList(ArrayList<CarOperateType.OperateBean> operateList, CarKeyItem item) {
        operationPanel.setBtnData(operateList);
        if (operateList.stream().anyMatch(new Predicate<CarOperateType.OperateBean>() {
            @Override
            public boolean test(CarOperateType.OperateBean operateBean) {
                return operateBean.getId() == 900
                        || operateBean.getId() == 901;
            }
        })) {
            operationPanel.updateAirConditioner(item != null && item.isNet() , item);
        } else {
            operationPanel.showEmptyState();
        }
    }

    public void startAirConditioner() {
        operationPanel.startAirConditioner();
    }

    public void stopAirConditioner() {
        operationPanel.stopAirConditioner();
    }

    /**
     * Shows the panel only while verifying and only for a fingerprint sub type; every caller in
     * this class except showVerifying passes false, so those states hide the panel.
     */
    public final void updateOperationPanel(boolean isVerifying) {
        if (isVerifying && CarKeyUtils.isFingerprintSubType(subType)) {
            operationPanel.show();
        } else {
            operationPanel.hidePanel();
        }
    }

    public void setSwipeMode(boolean isFingerprintVerify) {
        if (isFingerprintVerify) {
            swipeView.showCountDown();
        } else {
            swipeView.hideCountDown();
        }
    }

    @Deprecated
    public void showPayErrorWithCallback(PayErrorView.ErrorListener callback) {
        showDefaultError();
        payErrorView.setErrorListener(callback);
    }

    public void showErrorMessage(String error) {
        showErrorDialog(error, getResources().getString(R.string.confirm_known));
    }

    public void showErrorWithCallback(String error, PayErrorView.ErrorListener callback) {
        showErrorMessage(error);
        payErrorView.setErrorListener(callback);
    }

    /**
     * Stops fingerprint listening and clears the countdown and success view before showing the
     * error, so only the error state remains; the retry button is enabled only when the button
     * text is non-empty.
     */
    public void showErrorDialog(String errMessage, String button) {
        fpVerifyView.stopFingerprint();
        swipeView.hideCountDown();
        nfcFinishView.hide();
        payErrorView.showErrorWithRetry(errMessage, button, !TextUtils.isEmpty(button));
        // The error view's visibility is set explicitly only while the operation panel is showing;
        // otherwise it is left to showErrorWithRetry.
        if (operationPanel.getVisibility() == VISIBLE) {
            payErrorView.setVisibility(VISIBLE);
        }
    }

    public void showErrorDialogWithCallback(String errMessage, String button, PayErrorView.ErrorListener callback) {
        showErrorDialog(errMessage, button);
        payErrorView.setErrorListener(callback);
    }

    public void showIdleState() {
        fpVerifyView.setFingerprintMode(true);
        swipeView.hideCountDown();
        nfcFinishView.hide();
        payErrorView.hide();
        updateOperationPanel(false);
    }

    public void showFpResult(long amount, long balance) {
        fpVerifyView.showResult(amount, balance);
        swipeView.hideCountDown();
        nfcFinishView.hide();
        payErrorView.hide();
        updateOperationPanel(false);
    }

    public void showFpFailure() {
        fpVerifyView.showTryAgain();
        swipeView.hideCountDown();
        nfcFinishView.hide();
        payErrorView.hide();
        updateOperationPanel(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        fpVerifyView = (FpVerifyView) findViewById(R.id.verify_view);
        nfcFinishView = (NfcPayFinishView) findViewById(R.id.nfc_finish_view);
        payErrorView = (PayErrorView) findViewById(R.id.error_view);
        swipeView = (CloseToSwipeView) findViewById(R.id.swipe_view);
        operationPanel = (CarOperationPanelView) findViewById(R.id.operation_panel);
        // When this view holds no string under the log tag key, the panel is tagged under that key
        // with this view's plain tag.
        if (TextUtils.isEmpty((String) getTag(R.id.log_tag))) {
            operationPanel.setTag(R.id.log_tag, getTag());
        }
    }

    /**
     * Verifying state: fingerprint stops, the swipe countdown runs, and the operation panel may
     * appear, subject to updateOperationPanel.
     */
    public void showVerifying() {
        fpVerifyView.stopFingerprint();
        swipeView.showCountDown();
        nfcFinishView.hide();
        payErrorView.hide();
        updateOperationPanel(true);
    }

    public void showPaySuccess(String btnText) {
        showPaySuccessResult(btnText, "", "");
    }

    // msg is not displayed.
    public void showPaySuccessResult(String btnText, String title, String msg) {
        Logger2.debug("showPaySuccess");
        fpVerifyView.stopFingerprint();
        swipeView.hideCountDown();
        payErrorView.hide();
        nfcFinishView.setResultView1Text(btnText);
        nfcFinishView.setResultView2Text(title);
        nfcFinishView.show();
    }

    public void showNfcResult() {
        nfcFinishView.show();
    }

    public void setOnBtnClickListener(CarOperationPanelView.OperateListener onOperateListener) {
        operationPanel.setOnOperateListener(onOperateListener);
    }

    @Deprecated
    public void setPayViewListener(FpVerifyView.PayViewListener cardNotifier) {
        fpVerifyView.setPayViewListener(cardNotifier);
    }

    public void setPwdVerifyEnabled(boolean isEnable) {
        fpVerifyView.setPwdVerifyEnabled(isEnable);
    }

    /**
     * Throws on a null card because getSubType is called unconditionally. isRemoteCtrlSupport is
     * computed only for car keys, so a previous car key's value survives when a later card is not
     * a car key.
     */
    public void setSubType(BaseCardItem card) {
        if (card instanceof CarKeyItem) {
            CarKeyItem carKeyItem = (CarKeyItem) card;
            isRemoteCtrlSupport = carKeyItem.hasRemoteCtrlCapability("ac_conditioner") || carKeyItem.isNet();
        }
        subType = card.getSubType();
    }

    public void showDefaultError() {
        showErrorMessage(getResources().getString(R.string.pay_errcode));
    }

    /**
     * Unlike showIdleState, the fingerprint mode follows the argument, so false takes the
     * fingerprint view out of fingerprint mode while the other views are reset to idle.
     */
    public void setFpVerifying(boolean isFpVerifying) {
        fpVerifyView.setFingerprintMode(isFpVerifying);
        swipeView.hideCountDown();
        nfcFinishView.hide();
        payErrorView.hide();
        updateOperationPanel(false);
    }

    public void stopFpVerify() {
        fpVerifyView.stopFingerprint();
    }

    public void resetFpVerify() {
        fpVerifyView.showLockedOut();
        swipeView.cancelCountDown();
    }
}
