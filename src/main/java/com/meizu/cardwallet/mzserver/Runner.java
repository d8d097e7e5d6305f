/*
 * Adapts an ExecManager to Runnable, so running it calls execute on that manager.
 */
package com.meizu.cardwallet.mzserver;

public class Runner implements Runnable {
    public final ExecManager execManager;

    public Runner(ExecManager execManager) {
        this.execManager = execManager;
    }

    @Override public void run() {
        execManager.execute();
    }
}
