// Stand-in for the cashier SDK's message com.alipay.android.app.base.message.MspMessage: one message
// of the cashier's message bus (which trade and biz it is for, its kind and code, its payload).
package com.alipay.android.app.base.message;

public class MspMessage {
    public int tradeId;
    public int bizId;
    public int type;
    public int what;
    public Object obj;

    public MspMessage() {
    }

    public MspMessage(int bizId, Object obj) {
        this.bizId = bizId;
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "MspMessage{trade=" + tradeId + ", biz=" + bizId + ", type=" + type + ", what=" + what + "}";
    }
}
