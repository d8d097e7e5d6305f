/*
 * Stand-in for the Alipay "inside" SDK's M2 code manager com.alipay.android.phone.inside.barcode.M2Manager (not served by
 * any registry): the phone's side of the batch pay codes ("M2" codes). Per user and device (tid) it keeps the key
 * config (the private key that opens the sealed codes, and the public key the server sealed them for, which serves
 * as the key version) in the SDK's private preferences, and a store of fetched batches, one per business token and
 * payability, from which codes are taken one at a time. The batches and the codes whose report failed are kept in
 * memory for the process's life.
 */
package com.alipay.android.phone.inside.barcode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class M2Manager {
    private static final String GROUP = "barcode_m2";
    /** A batch with fewer codes left than this is refilled in the background. */
    private static final int ENOUGH_CODES = 2;
    private static final M2Manager INSTANCE = new M2Manager();
    private final Map<String, M2Store> stores = new LinkedHashMap<>();

    /** The key config of one user on one device. */
    public static class M2UserConfig {
        public String userId;
        public String tid;
        /** the phone's private key (hex) */
        public String encryptKey;
        /** the phone's public key (hex) the server seals codes for */
        public String keyVersion;

        public boolean isKeyEmpty() {
            return TextUtils.isEmpty(encryptKey) || TextUtils.isEmpty(keyVersion);
        }
    }

    /** One batch of sealed codes for a business token. */
    public static class M2BatchCode {
        public String bizToken;
        public long batchId;
        public boolean canPay;
        /** the sealed codes not yet shown, in order */
        public List<String> codes = new ArrayList<>();
        /** ms since the epoch */
        public long expireTime;
        public String iv;
        /** the public key the batch was sealed for */
        public String keyVersion;
        public String extInfo;

        boolean isExpired() {
            return expireTime > 0 && System.currentTimeMillis() >= expireTime;
        }
    }

    /** One sealed code taken from a batch. */
    public static class M2Code {
        public String encryptedCode;
        public String iv;
        public String keyVersion;
        public long batchId;
    }

    /** The batches of one user on one device. */
    public static class M2Store {
        private final Map<String, M2BatchCode> batches = new LinkedHashMap<>();
        private final Map<String, List<String>> unreported = new LinkedHashMap<>();

        public synchronized void addBatch(M2BatchCode batch) {
            batches.put(keyOf(batch.bizToken, batch.canPay), batch);
        }

        public synchronized List<M2BatchCode> getBatchCodes() {
            return new ArrayList<>(batches.values());
        }

        /** Keeps only the batches of the given keys (keyOf). */
        public synchronized void retainBatches(Set<String> keys) {
            batches.keySet().retainAll(keys);
        }

        /** The id of the batch held for the token (0: none). */
        public synchronized long getBatchId(String bizToken, boolean canPay) {
            M2BatchCode batch = batches.get(keyOf(bizToken, canPay));
            return batch == null ? 0L : batch.batchId;
        }

        /** Whether the token's batch is in date and has enough codes left. */
        public synchronized boolean hasEnoughCodes(String bizToken, boolean canPay) {
            M2BatchCode batch = batches.get(keyOf(bizToken, canPay));
            return batch != null && !batch.isExpired() && batch.codes.size() >= ENOUGH_CODES;
        }

        /** Whether the token's batch is in date but every code of it was shown. */
        public synchronized boolean isOverLimit(String bizToken, boolean canPay) {
            M2BatchCode batch = batches.get(keyOf(bizToken, canPay));
            return batch != null && !batch.isExpired() && batch.codes.isEmpty();
        }

        /** The next code of the token's batch (taken out of it), or null when it has none in date. */
        public synchronized M2Code takeCode(String bizToken, boolean canPay, M2UserConfig config) {
            M2BatchCode batch = batches.get(keyOf(bizToken, canPay));
            if (batch == null || batch.isExpired() || batch.codes.isEmpty()) {
                return null;
            }
            M2Code code = new M2Code();
            code.encryptedCode = batch.codes.remove(0);
            code.iv = batch.iv;
            code.keyVersion = batch.keyVersion;
            code.batchId = batch.batchId;
            return code;
        }

        /** Drops the token's batch held with the given payability; true when there was one. */
        public synchronized boolean switchCanPay(String bizToken, boolean canPay) {
            return batches.remove(keyOf(bizToken, canPay)) != null;
        }

        public synchronized String[] getUnreportedCodes(String bizToken, boolean canPay) {
            List<String> codes = unreported.get(keyOf(bizToken, canPay));
            return codes == null ? new String[0] : codes.toArray(new String[0]);
        }

        public synchronized void addUnreportedCode(String bizToken, boolean canPay, String code) {
            String key = keyOf(bizToken, canPay);
            List<String> codes = unreported.get(key);
            if (codes == null) {
                codes = new ArrayList<>();
                unreported.put(key, codes);
            }
            codes.add(code);
        }

        public synchronized void clearUnreportedCodes(String bizToken, boolean canPay) {
            unreported.remove(keyOf(bizToken, canPay));
        }
    }

    private M2Manager() {
    }

    public static M2Manager getInstance() {
        return INSTANCE;
    }

    /** The store key of a business token and its payability. */
    public static String keyOf(String bizToken, boolean canPay) {
        return bizToken + "|" + canPay;
    }

    private static String prefKey(String userId, String tid) {
        return "config_" + userId + "_" + tid;
    }

    /** The user's key config on the device (keys empty when none was made), or null without a user or tid. */
    public M2UserConfig getUserConfig(String userId, String tid) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(tid)) {
            return null;
        }
        M2UserConfig config = new M2UserConfig();
        config.userId = userId;
        config.tid = tid;
        String stored = EncryptPrefUtil.getString(GROUP, prefKey(userId, tid), null);
        if (stored != null) {
            try {
                JSONObject jo = new JSONObject(stored);
                config.encryptKey = jo.optString("encryptKey", null);
                config.keyVersion = jo.optString("keyVersion", null);
            } catch (JSONException e) {
                // an unreadable config counts as none
            }
        }
        return config;
    }

    public void saveUserConfig(M2UserConfig config) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("encryptKey", config.encryptKey);
            jo.put("keyVersion", config.keyVersion);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        EncryptPrefUtil.putString(GROUP, prefKey(config.userId, config.tid), jo.toString());
    }

    /** Forgets the user's keys and the batches sealed for them; the next request registers a new key. */
    public void resetUserConfig(M2UserConfig config) {
        if (config == null) {
            return;
        }
        config.encryptKey = null;
        config.keyVersion = null;
        saveUserConfig(config);
        synchronized (stores) {
            stores.remove(prefKey(config.userId, config.tid));
        }
    }

    public M2Store getStore(M2UserConfig config) {
        synchronized (stores) {
            String key = prefKey(config.userId, config.tid);
            M2Store store = stores.get(key);
            if (store == null) {
                store = new M2Store();
                stores.put(key, store);
            }
            return store;
        }
    }
}
