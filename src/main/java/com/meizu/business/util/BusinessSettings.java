package com.meizu.business.util;

import com.meizu.apdu.ApduExecutor;
import com.meizu.apdu.oma.OmaApdu;
import com.meizu.data.interaction.Requester;
import com.meizu.tsmcommon.params.ParamsProvider;

/**
 * Process-wide settings of the business layer: whether the restricted-network check applies and
 * which ParamsProvider, if any, supplies the device headers.
 */
public class BusinessSettings {
    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final BusinessSettings INSTANCE = new BusinessSettings();

    private boolean enabled;
    private ParamsProvider paramsProvider;
    private Requester requester;
    private ApduExecutor channelManager;

    public static BusinessSettings getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public synchronized void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    /** The requester that sends the tasks' server requests. */
    public synchronized Requester getRequester() {
        // Created on first use. After release, the next call creates a new one.
        if (requester == null) {
            requester = new Requester();
        }
        return requester;
    }

    /** The same requester, under the name the TSM tasks use. */
    public Requester getNetworkClient() {
        // Not synchronized itself, but getRequester is.
        return getRequester();
    }

    /** The SE channel manager the script tasks run their commands on (Open Mobile API). */
    public synchronized ApduExecutor getChannelManager() {
        // Created on first use and then reused. Neither release nor clear drops it.
        if (channelManager == null) {
            channelManager = new OmaApdu();
        }
        return channelManager;
    }

    /** Lets go of the providers it holds. */
    public synchronized void release() {
        // The requester is dropped too, so later tasks get a new one.
        paramsProvider = null;
        requester = null;
    }

    /** Puts every setting back to its default. */
    public synchronized void clear() {
        // Afterwards isEnabled is false and getParamsProvider is null.
        paramsProvider = null;
        enabled = false;
    }
}
