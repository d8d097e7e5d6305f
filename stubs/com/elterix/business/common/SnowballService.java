// Stand-in for the transit-card SDK's com.elterix.business.common.SnowballService (outside code).
package com.elterix.business.common;

import android.content.Context;

import com.meizu.tsmcommon.util.HexUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gives the SDK's wallet provider. Its SE-side calls run on the secure element through the Open
 * Mobile API: the CPLC (GET DATA 9F7F on the issuer security domain), a card query (SELECT of the
 * given AID: found or "card not found") and the default card (SET STATUS on the contactless
 * registry). Its issuer-side calls (appletManage, issueCard, cardTopup and the named operations
 * such as consumeParse) are a POST of the JSON input to &lt;address&gt;/&lt;operation&gt;, the address being
 * the system property "wallet.snowball", and answer the issuer's reply; with no address set they
 * answer result_code "-1" ("issuer service unavailable"). The provider reports no SDK-issued cards.
 */
public class SnowballService {
    private static final String PROPERTY = "wallet.snowball";
    private static SnowballService sInstance;
    private final IWalletServiceProvider provider;

    private SnowballService(Context context) {
        provider = new LocalProvider(context.getApplicationContext());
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
        private static final String ISD_AID = "A000000151000000";
        private static final String CRS_AID = "A00000015143525300";
        private final Context context;

        LocalProvider(Context context) {
            this.context = context;
        }

        @Override
        public String cardListQuery() {
            return reply("0", "success", "{\"card_list\":[]}");
        }

        @Override
        public String cardQuery(String param) {
            String aid = aidOf(param);
            return transmit(aid, null) != null ? reply("0", "success", "{\"instance_id\":" + JSONObject.quote(aid) + "}")
                    : reply(UNAVAILABLE, "card not found", null);
        }

        @Override
        public String cardSwitch(String param) {
            String aid = aidOf(param);
            String answer = transmit(CRS_AID, String.format("80F00101%02X4F%02X%s", aid.length() / 2 + 2, aid.length() / 2, aid));
            return "9000".equals(answer) ? reply("0", "success", null) : reply(UNAVAILABLE, "card not found", null);
        }

        @Override
        public String transQuerySe(String param) {
            return reply("0", "success", "{\"record_list\":[]}");
        }

        @Override
        public String getCplc() {
            String answer = transmit(ISD_AID, "80CA9F7F00");
            return answer != null && answer.startsWith("9F7F") && answer.endsWith("9000")
                    ? reply("0", "success", "{\"cplc\":\"" + answer.substring(6, answer.length() - 4) + "\"}")
                    : reply(UNAVAILABLE, "cplc unavailable", null);
        }

        @Override
        public String setUid() {
            return reply("0", "success", null);
        }

        @Override
        public String appletManage(String param) {
            return service("appletManage", param);
        }

        @Override
        public String issueCard(String param) {
            return service("issueCard", param);
        }

        @Override
        public String cardTopup(String param) {
            return service("cardTopup", param);
        }

        @Override
        public String service(String operation, String param) {
            String address = System.getProperty(PROPERTY);
            if (address == null || address.isEmpty()) {
                return reply(UNAVAILABLE, operation + ": issuer service unavailable", null);
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(address + "/" + operation).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((param == null ? "{}" : param).getBytes("UTF-8"));
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    return reply(String.valueOf(status), operation + ": HTTP " + status, null);
                }
                try (InputStream in = conn.getInputStream()) {
                    return new String(in.readAllBytes(), "UTF-8");
                }
            } catch (IOException e) {
                return reply(UNAVAILABLE, operation + ": " + e, null);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /** The card a call names: its JSON input's instance_id or target_id, or the input itself. */
        private static String aidOf(String param) {
            try {
                JSONObject json = new JSONObject(param);
                return json.optString("instance_id", json.optString("target_id"));
            } catch (JSONException | NullPointerException e) {
                return param == null ? "" : param;
            }
        }

        /**
         * Selects aid on a logical channel of the SE and sends apdu there (none: the SELECT alone
         * answers "9000"); the answer in hex, or null when the applet is not there.
         */
        private String transmit(String aid, String apdu) {
            final CountDownLatch connected = new CountDownLatch(1);
            SEService se = new SEService(context, new SEService.CallBack() {
                @Override
                public void serviceConnected(SEService service) {
                    connected.countDown();
                }
            });
            try {
                if (aid == null || aid.isEmpty() || !connected.await(5, TimeUnit.SECONDS)) {
                    return null;
                }
                Channel channel = se.getReaders()[0].openSession().openLogicalChannel(HexUtil.hexToBytes(aid));
                return apdu == null ? "9000" : HexUtil.bytesToHex(channel.transmit(HexUtil.hexToBytes(apdu)));
            } catch (Exception e) {
                return null;
            } finally {
                se.shutdown();
            }
        }
    }
}
