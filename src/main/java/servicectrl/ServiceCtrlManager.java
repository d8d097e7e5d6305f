package servicectrl;

import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.homepage.model.ServiceConfigModel;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;

import log.Logger2;

/**
 * Which of the app's functions the server lets the home page show. The server answers a list of
 * function switches ({@link ServiceConfigModel}: id, status in init, setting in visible); each is
 * kept in {@link ServiceCtrlPrefs} under "key_servicectrl_" + id. A function the server never
 * named is on.
 */
public class ServiceCtrlManager {
    private static final String TAG = "ServiceCtrlManager";

    // the function ids of the fake service-control list (1..6, 11); 3 banner, 4 service and
    // 6 union area are the ids the home data gives its sections. Transport, union cards and
    // the car key: our reading of the first, second and last id.
    public static final int FUNC_TRANSPORT = 1;
    public static final int FUNC_UNION = 2;
    public static final int FUNC_CAR_KEY = 11;

    /**
     * The key of a function switch, e.g. function 11 is stored as "key_servicectrl_11".
     */
    private static final String KEY_PREFIX = "key_servicectrl_";

    private static volatile ServiceCtrlManager sInstance;

    public static ServiceCtrlManager getInstance() {
        // Double-checked locking. The volatile field makes the second read see a fully built
        // instance.
        if (sInstance == null) {
            synchronized (ServiceCtrlManager.class) {
                if (sInstance == null) {
                    sInstance = new ServiceCtrlManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the server for the function switches and keeps them; r is marked successful only
     * when the server answered a list.
     */
    public ServiceConfigModel[] requestServiceConfigs(Result r) {
        ServerResult<ServiceConfigModel[]> s = new MzServerRequest("https://pay-api.example/unOauth/app/serviceCtrl.do")
                .parseAs(ServiceConfigModel[].class);
        // On failure the stored switches stay as they were, and r gets the server's message.
        if (!s.isValid()) {
            Result.setMessage(r, s.getMessage());
            return null;
        }
        ServiceConfigModel[] configs = s.getValue();
        // A function left out of the answer keeps its stored switch, or stays on if it was never
        // stored.
        for (ServiceConfigModel config : configs) {
            if (config != null) {
                // on when its status is on and its setting does not hide it
                ServiceCtrlPrefs.putBoolean(KEY_PREFIX + config.id, config.init == 1 && config.visible == 1);
                Logger2.info(TAG, "requestServiceConfigs() " + config);
            }
        }
        // r is marked successful only after every switch is stored.
        Result.setSuccessData(r, configs);
        return configs;
    }

    public boolean isFunctionEnabled(int funcId) {
        // Defaults to true, so a function the server never named stays shown.
        return ServiceCtrlPrefs.getBoolean(KEY_PREFIX + funcId, true);
    }

    public boolean isTransportEnabled() {
        return isFunctionEnabled(FUNC_TRANSPORT);
    }

    public boolean isUnionEnabled() {
        return isFunctionEnabled(FUNC_UNION);
    }

    public boolean isCarKeyAvailable() {
        return isFunctionEnabled(FUNC_CAR_KEY);
    }
}
