/*
 * Wraps the list of orders decoded from a response and can cut that list at the first order that
 * opens a card.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OrderListModel {
    private List<OrderInfo> orders;

    public List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }

    /**
     * Copies orders from the start up to and including the first open-card order; for example,
     * types 2, 2, 3, 2 give the first three. With no open-card order the whole list is copied, and
     * a null or empty list gives an empty one.
     */
    public List<OrderInfo> getOrdersAfterLastOpen() {
        List<OrderInfo> ordersAfterLastOpen = new ArrayList<>();
        if (orders != null && orders.size() > 0) {
            for (OrderInfo order : orders) {
                ordersAfterLastOpen.add(order);

                if (order.isOpenCard()) {   // 找到第一个开卡流水
                    break;
                }
            }
        }

        return ordersAfterLastOpen;
    }
}
