package presenter;

import android.content.Context;
import android.content.Intent;

import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity;

import java.util.ArrayList;

import log.Logger2;

/**
 * Shows the add progress of the spans picked out for adding (SmartAddBankCardsHelper marks the one
 * a bank pushed): the span add screen opens with them and adds them one after the other. Nothing
 * marked, nothing opens. A null context means the application's.
 */
public class SpanStatusPresenter {
    private static final String TAG = "SpanStatusPresenter";

    private final Context context;
    private ArrayList<SpanInfoStatusBean> statusList = new ArrayList<>();

    public SpanStatusPresenter(Context context) {
        this.context = context;
    }

    public void setStatusList(ArrayList<SpanInfoStatusBean> statusList) {
        this.statusList = statusList == null ? new ArrayList<SpanInfoStatusBean>() : statusList;
    }

    public void present() {
        ArrayList<GetSpanListResp.Value.SpanInfo> spans = new ArrayList<>();
        for (SpanInfoStatusBean bean : statusList) {
            if (bean.status == 1) {
                spans.add(bean.spanInfo);
            }
        }
        if (spans.isEmpty()) {
            Logger2.info(TAG, "present(): no span to add");
            return;
        }
        Context from = context != null ? context : MeizuPayApp.getContext();
        Intent intent = UnionMixAddBankCardsActivity.createIntentWithSpans(from, spans, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }
}
