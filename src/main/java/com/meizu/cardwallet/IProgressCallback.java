package com.meizu.cardwallet;

import android.os.Binder;

/** Receives the progress (0..100) of a long card operation such as issuing or topping up. */
public interface IProgressCallback {

    /**
     * progress runs from 0 to 100.
     */
    void onProgress(int progress);

    /** Base for callbacks handed across the service boundary. */
    abstract class Stub extends Binder implements IProgressCallback {
    }
}
