// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi.SEService), outside code.
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connects to the secure-element service. Here the service is in-process: it offers one embedded
 * element, reader "eSE1", and reports the connection on the main thread, as a bound service would.
 */
public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader[] readers;
    private volatile boolean connected;

    public SEService(Context context, final CallBack listener) {
        readers = new Reader[]{new Reader(this, "eSE1", SecureElement.getDefault())};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) {
                    listener.serviceConnected(SEService.this);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected to system");
        }
        return readers.clone();
    }

    public void shutdown() {
        for (Reader reader : readers) {
            reader.closeSessions();
        }
        connected = false;
    }

    public String getVersion() {
        return "3.0";
    }
}
