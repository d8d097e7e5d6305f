package com.meizu.mznfcpay.common.util;

import com.meizu.mznfcpay.model.GetAppListModel;

import java.util.ArrayList;
import java.util.List;

import cache.AppListCache;

/**
 * The instance ids (AIDs) of the bus cards the wallet server offers, taken from the cached app list.
 */
public class AidListStore {

    /** A new list the caller may change; empty when no app list is cached. */
    public static List<String> getAidList() {
        List<String> aids = new ArrayList<>();
        List<GetAppListModel.App> apps = AppListCache.getInstance().getList();
        if (apps != null) {
            for (GetAppListModel.App app : apps) {
                // Null apps, null ids and repeated ids are skipped; the first-seen order is kept.
                if (app != null && app.instanceId != null && !aids.contains(app.instanceId)) {
                    aids.add(app.instanceId);
                }
            }
        }
        return aids;
    }
}
