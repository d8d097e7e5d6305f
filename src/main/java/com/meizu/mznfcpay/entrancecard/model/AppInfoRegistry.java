/*
 * Keeps a fixed table of ten app slots, indexed 0 to 9, and picks one for a new card.
 * prepareOpenCard reads the stored type-4 cards from CardStore and compares each card's AID with
 * each slot's instance ID. It then returns the first free slot after giving it a random
 * eight-digit cardUID. The returned AppInfo is the shared table entry itself, so that cardUID
 * stays on the entry for later lookups.
 */
package com.meizu.mznfcpay.entrancecard.model;

import android.util.SparseArray;

import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class AppInfoRegistry {

    private static SparseArray<AppInfo> appInfos = new SparseArray<AppInfo>();
    static {
        appInfos.put(0, AppInfo.obtain("010300", "A081A8A88D24E4273B26769BA52DBD79"));
        appInfos.put(1, AppInfo.obtain("010301", "A08235C749025555B6B9643FE9EADBA7"));
        appInfos.put(2, AppInfo.obtain("010302", "A04050391CCF8214E023B071B81DB497"));
        appInfos.put(3, AppInfo.obtain("010303", "A019E8BF842E3FB3AF2213034FE84126"));
        appInfos.put(4, AppInfo.obtain("010304", "A024ACCAAAB2C7E4982B33E0F47CE0EA"));
        appInfos.put(5, AppInfo.obtain("010305", "A08684F67924DFBF58D0BF9ACED7D4DB"));
        appInfos.put(6, AppInfo.obtain("010306", "A0CB72876AFE2E4B5234654739F318E3"));
        appInfos.put(7, AppInfo.obtain("010307", "A01E7128221E4A986A979940D31153D0"));
        appInfos.put(8, AppInfo.obtain("010308", "A0F3E3376C82C240E23F77BF7AE81664"));
        appInfos.put(9, AppInfo.obtain("010309", "A05951BB0F73C05F2ADB809C83E9E229"));
    }

    public static AppInfo findByInstanceId(String instanceId) {
        // The bound 10 matches the slots put in the static block; a slot added at index 10 or
        // above would not be searched.
        for (int i = 0; i < 10; i++) {
            AppInfo appInfo = getAppInfo(i);
            if (null != appInfo && StringUtils2.isEqual(appInfo.instanceID, instanceId)) {
                return appInfo;
            }
        }

        return null;
    }

    public static AppInfo getAppInfo(int index) {
        return appInfos.get(index);
    }

    /**
     * Returns the first slot whose instance ID is not yet used by a type-4 card, or null when all
     * 10 are taken. With no cards at all, slot 0 is returned with a new cardUID.
     */
    public static AppInfo prepareOpenCard() {
        ArrayList<BaseCardItem> bciList = CardStore.getCardsByTypes(new int[] {
                4
        });

        if (null == bciList || bciList.isEmpty()) {
            AppInfo first = getAppInfo(0);
            // nextInt(89999999) yields 0..89999998, so the UID lies in 10000000..99999998 and
            // always has eight digits.
            first.cardUID = "" + (10000000 + new Random().nextInt(89999999));
            CardLog.debug("AppList.prepareOpenCard() " + first);
            return first;
        } else {
            if (null == bciList || bciList.isEmpty()) {
                return null;
            }

            // Slots are tried in index order, so the lowest free index wins; when all ten are in
            // use the loop ends and null is returned.
            for (int i = 0; i < 10; i++) {
                AppInfo info = appInfos.get(i);

                boolean isExists = false;

                Iterator<BaseCardItem> iter = bciList.iterator();
                while (iter.hasNext()) {
                    BaseCardItem bci = iter.next();
                    if (null != bci && StringUtils2.isEqual(bci.getCardAid(), info.instanceID)) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    info.cardUID = "" + (10000000 + new Random().nextInt(89999999));
                    CardLog.debug("AppList.prepareOpenCard() " + info);

                    return info;
                }
            }
        }

        return null;
    }
}
