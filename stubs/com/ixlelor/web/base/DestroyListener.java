// Stand-in for the instalment-pay SDK's page life-cycle listener (outside code): every step does nothing unless overridden.
package com.ixlelor.web.base;

public abstract class DestroyListener {
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onPageStarted(String url) {
    }
}
