// Stand-in for the cashier SDK's com.alipay.android.app.base.message.IMessageHandlerAdapter: one
// handler of the cashier's message bus.
package com.alipay.android.app.base.message;

public interface IMessageHandlerAdapter {
    void execute(MspMessage msg) throws Throwable;
}
