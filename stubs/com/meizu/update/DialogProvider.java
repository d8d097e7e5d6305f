/*
 * Stand-in for the maker's app-update SDK interface com.meizu.update.DialogProvider (not served by any
 * registry): marks a holder of an update prompt dialog (the SDK's DialogWrapper). No member of it is
 * called in this app.
 */
package com.meizu.update;

public interface DialogProvider {
}
