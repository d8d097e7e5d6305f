/*
 * Maps channel tags to PayChannel implementation classes and builds instances by reflection, using
 * each class's public (Context, String) constructor with the tag as the second argument.
 * createChannel looks up one tag and returns null, after a warning log, when the tag is unknown or
 * construction throws. logoutAll builds a fresh instance of every registered class and calls
 * logout on each. The registry is a static map filled once at class load, so a new channel needs
 * an entry there and a class with that constructor.
 */
package com.meizu.mznfcpay.spserver;

import android.content.Context;
import android.util.Log;

import com.meizu.mznfcpay.spserver.fqlpay.FqlPayChannel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付渠道管理类
 */
public class ChannelManager {
    /**
     * Keys are the tags accepted by createChannel; the same tag is handed to the constructor,
     * which is what getChannelName later returns.
     */
    private static HashMap<String, Class> channelClasses = new HashMap<String, Class>() {
        {
            // {key, value}，其中key为渠道标签，value为渠道实现的class对象
            put("fqlpay", FqlPayChannel.class);
        }
    };

    /**
     * 根据 channelTag 创建一个 PayChannel，没有对应渠道时返回 null
     *
     * @param channelTag 支付渠道标签，也是渠道的唯一标识
     */
    public static PayChannel createChannel(Context context, String channelTag) {
        Class cls = channelClasses.get(channelTag);
        PayChannel channel = null;
        if (cls != null) {
            channel = instantiateChannel(context, cls, channelTag);
        }
        if (channel == null) {
            Log.w("SpserverChannelManager", "No channel for tag: " + channelTag);
        }
        return channel;
    }

    /**
     * 退出所有的支付渠道登录态
     */
    public static void logoutAll(Context context) {
        List<PayChannel> channels = createAllChannels(context);
        for (PayChannel channel : channels) {
            // Params and callback are both null here, which FqlPayChannel's logout accepts because
            // it reads neither.
            channel.logout(null, null);
        }
    }

    /**
     * 通过反射创建渠道实例
     */
    private static PayChannel instantiateChannel(Context context, Class paymentClass, String name) {
        PayChannel channel = null;
        try {
            // getConstructor finds only a public constructor with exactly these parameter types; a
            // missing or throwing constructor is caught below and yields null.
            Constructor payConstructor = paymentClass.getConstructor(Context.class, String.class);
            channel = (PayChannel) payConstructor.newInstance(context, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 创建所有已经注册的支付渠道实例
     */
    private static List<PayChannel> createAllChannels(Context context) {
        List<PayChannel> channels = new ArrayList<>();
        for (Map.Entry<String, Class> entry : channelClasses.entrySet()) {
            PayChannel payChannel = instantiateChannel(context, entry.getValue(), entry.getKey());
            // Classes that fail to construct are left out, so the list can be shorter than the
            // registry.
            if (payChannel != null) {
                channels.add(payChannel);
            }
        }
        return channels;
    }
}
