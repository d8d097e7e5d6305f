package repair;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.repair.ui.RepairActivity;
import com.meizu.mznfcpay.personalcenter.repair.ui.RepairFailureDetailActivity;
import com.meizu.mznfcpay.personalcenter.repair.ui.view.RepairContainer;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.mznfcpay.util.MapEncoder;

/**
 * Runs the repair of the screen it is attached to (its type and card come from the RepairActivity
 * that holds the container) off the main thread and shows the outcome in the container; a failed
 * repair also opens the failure detail. After detach the outcome is dropped.
 */
public class RepairPresenter {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RepairContainer container;

    public void attach(final RepairModel model, RepairContainer container) {
        this.container = container;
        // This applies when the container is not inside a RepairActivity: all three steps (7),
        // with the default card.
        int type = RepairModel.STEP_NFC | RepairModel.STEP_SE | RepairModel.STEP_DEFAULT_CARD;
        BaseCardItem card = null;
        Context context = container.getContext();
        if (context instanceof RepairActivity) {
            type = ((RepairActivity) context).repairType;
            card = ((RepairActivity) context).card;
        }
        // These are final copies for the background runnable.
        final int repairType = type;
        final BaseCardItem repairCard = card;

        // Shown before the work starts, so progress stays up until the result is posted.
        container.showRepairing();
        ExecutorHolder.getBgExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor, off the main thread.
                final int failedStep = model.repair(repairType, repairCard);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread. If detach has run, showResult drops the
                        // outcome.
                        showResult(failedStep, repairCard);
                    }
                });
            }
        });
    }

    private void showResult(int failedStep, BaseCardItem card) {
        // Null after detach, so a repair that ends later shows nothing.
        if (container == null) {
            return;
        }
        container.showResult(failedStep);
        if (failedStep != 0) {
            Context context = container.getContext();
            // Only a failure opens the detail page, with the failed step and the given card (null
            // when the default card was used).
            MapEncoder.startActivitySafely(context, RepairFailureDetailActivity.newIntent(context, failedStep, card));
        }
    }

    public void detach() {
        container = null;
        // Also drops a result that was posted but has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
