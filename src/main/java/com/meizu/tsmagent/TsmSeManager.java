/*
 * Presents one SE facade that forwards each call either to SEManagerService or to one of two
 * providers obtained from ProviderManager. The providers are looked up by index once, in the
 * private constructor, and cast to their expected types; the singleton keeps them until release.
 * appletManage chooses between the two providers, the remaining applet methods all go to the
 * order-card provider, and the ISEManagerService methods go to SEManagerService. release tears
 * down both managers and clears the singleton, so the next getInstance builds fresh ones.
 */
package com.meizu.tsmagent;

import android.content.Context;

import com.meizu.business.common.OrderCardProvider;
import com.meizu.business.common.ProviderManager;
import com.meizu.business.common.TsmProvider;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.tsmagent.se.SEConstants;
import com.meizu.tsmagent.se.service.ISEManagerService;
import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmagent.util.LogUtils2;

import org.simalliance.openmobileapi.Reader;

/**
 * SE wrapper delegating to SEManagerService and the business providers.
 */
public class TsmSeManager implements ISEManagerService {

    private static final String TAG = "TsmAgentService";

    private static TsmSeManager instance = null;

    private SEManagerService seManagerService = null;

    private ProviderManager commonManager = null;
    private TsmProvider seCardManager = null;
    private OrderCardProvider appletManager = null;

    private Context context;

    private TsmSeManager(Context context, IServiceConnCallback callback) {
        this.context = context;
        commonManager = ProviderManager.getInstance(context);
        // Index 1 must yield a TsmProvider and index 2 an OrderCardProvider; any other type throws
        // ClassCastException during construction.
        seCardManager = (TsmProvider) commonManager
                .getProvider(1);
        appletManager = (OrderCardProvider) commonManager
                .getProvider(2);
        seManagerService = SEManagerService.getInstance(context, callback);
    }

    public static TsmSeManager getInstance(Context context,
            IServiceConnCallback callback) {
        // context and callback are used only when the instance is first built; later calls return
        // the existing object and ignore both arguments.
        if (null == instance) {
            synchronized (TsmSeManager.class) {
                if (null == instance) {
                    instance = new TsmSeManager(context, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Manage SE applets.
     *
     * @param command execute command
     * @param fromNet whether the Meizu TSM provider may handle the command
     * @return the execution result, null on exception
     */
    public String appletManage(String command, boolean fromNet) {
        LogUtils2.log(TAG,
                String.format("appletManage: command = %s", command));
        String response = null;
        try {
            // The TSM provider handles the command only when isMeizuTsm is true and fromNet is
            // set; for example, fromNet false always goes to appletManager.
            if (SEConstants.isMeizuTsm() && fromNet) {
                response = seCardManager.appletManage(command, fromNet);
            } else {
                response = appletManager.appletManage(command, fromNet);
            }
            LogUtils2.log(TAG,
                    String.format("appletManage: response = %s", response));
        } catch (Exception ex) {
            // Any exception is swallowed, and response stays null when the provider call itself
            // throws.
            ex.printStackTrace();
        }
        return response;
    }

    public String queryApplets(String command) {
        return appletManager.getTransactionFee(command);
    }

    public String installApplet(String command) {
        return appletManager.getOrderNo(command);
    }

    public String deleteApplet(String command) {
        return appletManager.getOrderStatus(command);
    }

    public String lockApplet(String command) {
        return appletManager.refund(command);
    }

    public String unlockApplet(String command) {
        return appletManager.queryCardList(command);
    }

    public String personalizeApplet(String command) {
        return appletManager.queryInstalledCards(command);
    }

    /** An order or card operation of the given name (see TaskFactory). */
    public String service(String operation, String command) {
        return appletManager.service(operation, command);
    }

    public String queryAppletDetail(String command) {
        return appletManager.queryCardNo(command);
    }

    /**
     * Get CPLC data from TSM client.
     *
     * @return CPLC data string
     */
    @Override
    public String getCplc() {
        // This and the following ISEManagerService methods return whatever SEManagerService
        // returns, with no caching or error mapping added here.
        return seManagerService.getCplc();
    }

    @Override
    public String queryCardInfo(String command) {
        return seManagerService.queryCardInfo(command);
    }

    @Override
    public String queryTradingRecords(String command) {
        return seManagerService.queryTradingRecords(command);
    }

    @Override
    public int setDefaultCard(String command) {
        return seManagerService.setDefaultCard(command);
    }

    @Override
    public int getDefaultCard(String[] defaultCardAid) {
        // defaultCardAid is an output array that SEManagerService fills.
        return seManagerService.getDefaultCard(defaultCardAid);
    }

    @Override
    public int getAvailableMemory() {
        return seManagerService.getAvailableMemory();
    }

    @Override
    public int hasSD(String aid) {
        return seManagerService.hasSD(aid);
    }

    /**
     * Obtain the SE reader, waiting for it up to maxTry seconds.
     *
     * @param maxTry how many one-second waits for the reader to appear
     * @return the SE reader, or null when none appeared
     */
    @Override
    public Reader getSEReader(int maxTry) {
        return seManagerService.getSEReader(maxTry);
    }

    public void release() {
        // The fields still point at the destroyed managers afterwards; clearing instance makes the
        // next getInstance construct new ones rather than reuse them.
        seManagerService.destroy();
        commonManager.destroy();
        instance = null;
    }

}
