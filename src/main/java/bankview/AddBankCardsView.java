/*
 * Only declarations: the presenter's calls back into the screen, passing span status lists, the
 * verification data with its bundle, download progress per card with a type code, and results or
 * errors as strings. The screen gives its activity to the presenter through getActivity.
 */
package bankview;

import android.os.Bundle;

import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;

/**
 * The screen that adds the chosen bank cards one after the other, as its presenter sees it.
 */
public interface AddBankCardsView {

    AbsMeizuPayActivity getActivity();

    void saveSpanStatusList(ArrayList<SpanInfoStatusBean> statusList);

    void showPhoneVerifyDialog(bankpresenter.AddBankCardsPresenter.VerifyInfo verifyInfo, Bundle bundle);

    void dismissVerifyDialog();

    void sendStatusMessage(ArrayList<SpanInfoStatusBean> statusList);

    void showError(String msg);

    void onStartDownloading(SpanInfoStatusBean spanInfoStatusBean, int type);

    void onDownloadingProgressChange(SpanInfoStatusBean spanInfoStatusBean, int type);

    void onVerifyResult(String code, String message);

    void openUserCheck();

    void onComplete();
}
