/*
 * Holds an AlertDialog together with cancelable and force-update flags, all fixed at construction,
 * as a DialogProvider.
 */
package com.meizu.update.display;

import com.meizu.update.DialogProvider;

public class DialogWrapper implements DialogProvider {

    private final flyme.support.v7.app.AlertDialog dialog;
    private final boolean cancelable;
    private final boolean forceUpdate;

    public DialogWrapper(flyme.support.v7.app.AlertDialog dialog, boolean cancelable, boolean forceUpdate) {
        this.dialog = dialog;
        this.cancelable = cancelable;
        this.forceUpdate = forceUpdate;
    }
}
