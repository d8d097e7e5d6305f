// Stand-in for the transit-card SDK's com.elterix.business.common.SnowballService (outside code).
package com.elterix.business.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the SDK's wallet provider. The issuer servers behind the SDK are not here: the provider
 * reports no SDK-issued cards, and operations that need an issuer server answer result_code
 * "-1" ("issuer service unavailable").
 */
public class SnowballService {
    private static SnowballService sInstance;
    private final IWalletServiceProvider provider = new LocalProvider();

    private SnowballService(Context context) {
    }

    public static synchronized SnowballService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SnowballService(context);
        }
        return sInstance;
    }

    public IWalletServiceProvider getWalletServiceProvider() {
        return provider;
    }

    public void destroy() {
        synchronized (SnowballService.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    static String reply(String code, String msg, String data) {
        JSONObject o = new JSONObject();
        try {
            o.put("result_code", code);
            o.put("result_msg", msg);
            if (data != null) {
                o.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private static final class LocalProvider implements IWalletServiceProvider {
        private static final String UNAVAILABLE = "-1";

        @Override
        public String cardListQuery() {
            return reply("0", "success", "{\"card_list\":[]}");
        }

        @Override
        public String cardQuery(String param) {
            return reply(UNAVAILABLE, "card not found", null);
        }

        @Override
        public String cardSwitch(String param) {
            return reply(UNAVAILABLE, "card not found", null);
        }

        @Override
        public String transQuerySe(String param) {
            return reply("0", "success", "{\"record_list\":[]}");
        }

        @Override
        public String getCplc() {
            return reply(UNAVAILABLE, "cplc unavailable", null);
        }

        @Override
        public String setUid() {
            return reply("0", "success", null);
        }

        @Override
        public String appletManage(String param) {
            return reply(UNAVAILABLE, "issuer service unavailable", null);
        }

        @Override
        public String issueCard(String param) {
            return reply(UNAVAILABLE, "issuer service unavailable", null);
        }

        @Override
        public String cardTopup(String param) {
            return reply(UNAVAILABLE, "issuer service unavailable", null);
        }

        @Override
        public String service(String operation, String param) {
            return reply(UNAVAILABLE, operation + ": issuer service unavailable", null);
        }
    }
}
