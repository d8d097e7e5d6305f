/*
 * Pairs one app from the app list with an integer index; both fields are public and can be
 * changed.
 */
package com.meizu.mznfcpay.buscard.model;

import com.meizu.mznfcpay.model.GetAppListModel;

public class AppEntry {
    public GetAppListModel.App app;
    public int index;

    public AppEntry(GetAppListModel.App app, int index) {
        this.app = app;
        this.index = index;
    }
}
