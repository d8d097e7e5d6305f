package repair;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Makes the repair model that the repair screen's presenter runs.
 */
public class RepairPresenterFactory {

    /**
     * Uses the application context, so the model holds no screen.
     */
    public static RepairModel create() {
        return new RepairModel(MeizuPayApp.getAppContext());
    }
}
