package com.meizu.cardwallet;

import android.os.Binder;
import android.os.Bundle;

/**
 * Receives the outcome of an ICardWalletService call: a result bundle (its "callbackType" says
 * which step it reports) or an error code with a description.
 */
public interface ICardWalletCallback {

    /**
     * The result bundle's "callbackType" tells which step is reporting.
     */
    void onResult(Bundle result);

    /**
     * Reports a failure as an error code and its description.
     */
    void onError(int errorCode, String errorDesc);

    /** Base for callbacks handed across the service boundary. */
    abstract class Stub extends Binder implements ICardWalletCallback {
    }
}
