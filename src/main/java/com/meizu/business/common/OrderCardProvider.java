/*
 * Exposes order and card operations as methods that pass their request text unchanged to service
 * under a fixed operation name with category 2, the key ProviderManager maps to this provider.
 */
package com.meizu.business.common;

import android.content.Context;

public class OrderCardProvider extends BaseProvider{

    public OrderCardProvider(Context context){
        super(context, 2);
    }

    /**
     * isOfflineDownLoading is not forwarded, so the task sees only the operation name and the
     * request text.
     */
    public String appletManage(String reqContent, boolean isOfflineDownLoading){
        return service("appletManage", reqContent);
    }

    public String getTransactionFee(String reqContent){
        return service("getTransactionFee", reqContent);
    }

    public String getOrderNo(String reqContent){
        return service("getOrderNo", reqContent);
    }

    public String getOrderStatus(String reqContent){
        return service("getOrderStatus", reqContent);
    }

    public String refund(String reqContent){
        return service("refund", reqContent);
    }

    /**
     * The three query methods use operation names that differ from their method names, such as
     * cardListLntQuery here.
     */
    public String queryCardList(String txInfo){
        return service("cardListLntQuery", txInfo);
    }

    public String queryInstalledCards(String reqContent){
        return service("installedCardsQuery", reqContent);
    }

    public String queryCardNo(String reqContent){
        return service("cardNoQuery", reqContent);
    }

}
