package com.meizu.mznfcpay.network;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.business.config.URLConfig;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.carkey.model.CarKeyServerInfo;
import com.meizu.mznfcpay.carkey.model.DigitalKeyInfo;
import com.meizu.mznfcpay.carkey.model.SupportDevicesResult;
import com.meizu.mznfcpay.carkey.model.MailboxInfo;
import com.meizu.mznfcpay.carkey.model.ServerShareItem;
import com.meizu.mznfcpay.model.MailboxResponse;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.push.PushMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import parser.JsonResponseParser;
import log.Logger2;

/**
 * The car key server's account side: the account's digital keys, the keys' labels, and the key
 * pushes the app fetches and confirms. Replies are {result_code, result_msg, data}.
 */
public class MzCarKeyServerAccess extends BaseServerAccess {
    private static final String TAG = "MzCarKeyServerAccess";

    /**
     * The TypeToken is an anonymous subclass so the full generic type reaches Gson. With a plain
     * class, data would come back as maps instead of model objects. A body Gson cannot read throws
     * JsonSyntaxException out of this method.
     */
    private static <T> SnbResultModel<T> post(HttpRequestBuilder builder, TypeToken<SnbResultModel<T>> type, Result result)
            throws AuthException {
        // false picks the app's own request manager, not the TSM one.
        String body = execute(builder, new JsonResponseParser(), false, result);
        SnbResultModel<T> model = body == null ? null : new Gson().fromJson(body, type.getType());
        if (model != null) {
            // The server's outcome goes into result only when a body was parsed. Otherwise result
            // keeps its failure and any network error message.
            applyResult(result, model);
        }
        return model;
    }

    /** The account's digital keys as the server keeps them; throws when the server does not answer. */
    public static List<DigitalKeyInfo> queryDigitalKeys() {
        // Starts as a failure, so every path that does not reach a successful reply reports
        // failure.
        Result result = Result.newFailure();
        try {
            SnbResultModel<DigitalKeyInfo[]> model = post(newRequest(URLConfig.DK_KEY_LIST),
                    new TypeToken<SnbResultModel<DigitalKeyInfo[]>>() {
                    }, result);
            if (model != null && model.isSuccess()) {
                DigitalKeyInfo[] keys = model.getDataObj();
                // A success with no data gives an empty list. The ArrayList copy lets callers add
                // and remove, which the fixed-size Arrays.asList view would not allow.
                return keys == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(keys));
            }
        } catch (AuthException e) {
            Logger2.error(TAG, "queryDigitalKeys() err: " + e.getMessage());
        }
        // Reached on no reply, on a server failure or after an AuthException. Throwing keeps a
        // failed query apart from an account with no keys, which gives an empty list. The message
        // is the server's or the network error text.
        throw new IllegalStateException("queryDigitalKeys failed: " + result.getMessage());
    }

    /** Uploads one key's label (instanceID, carName); true when the server took it. */
    public static Boolean uploadCarKeyInfo(List<Pair<String, String>> params) throws AuthException {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_KEY_INFO_UPLOAD);
        // The caller's pairs go in after cplc.
        builder.addParams(params);
        Result result = Result.newFailure();
        SnbResultModel<Object> model = post(builder, new TypeToken<SnbResultModel<Object>>() {
        }, result);
        // Never null: both no reply and a server failure give false.
        return model != null && model.isSuccess();
    }

    /** The key pushes the server holds for this phone (empty when there are none or it fails). */
    public static List<PushMsg> queryPushMsgs() {
        Result result = Result.newFailure();
        try {
            SnbResultModel<PushMsg[]> model = post(newRequest(URLConfig.DK_PUSH_LIST),
                    new TypeToken<SnbResultModel<PushMsg[]>>() {
                    }, result);
            // Unlike queryDigitalKeys, a failure and having no pushes both give an empty list, and
            // the caller cannot tell them apart.
            if (model != null && model.isSuccess() && model.getDataObj() != null) {
                return new ArrayList<>(Arrays.asList(model.getDataObj()));
            }
        } catch (AuthException e) {
            Logger2.error(TAG, "queryPushMsgs() err: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /** Confirms a push (handled: isControl true); true when the server took it. */
    public static Boolean confirmPush(int pushId, boolean isControl) throws AuthException {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_PUSH_CONFIRM);
        // Both values are sent as text, for example 17 and true become "17" and "true".
        builder.addParam("pushId", String.valueOf(pushId));
        builder.addParam("isControl", String.valueOf(isControl));
        Result result = Result.newFailure();
        SnbResultModel<Object> model = post(builder, new TypeToken<SnbResultModel<Object>>() {
        }, result);
        return model != null && model.isSuccess();
    }

    // ------------------------------------------------------------------ sharing
    // The share endpoints answer {code, message, data} (code 200: success), read as MailboxResponse.

    private static <T> MailboxResponse<T> mailbox(HttpRequestBuilder builder, TypeToken<MailboxResponse<T>> type)
            throws AuthException {
        // This Result is thrown away, so the network error message is lost. The caller only sees
        // null, and the server's code stays inside the returned response.
        String body = executeRaw(builder, false, Result.newFailure());
        return body == null ? null : new Gson().fromJson(body, type.getType());
    }

    /** Records the owner's new share (its mailbox, session, friend, expiry, function area, link). */
    public static MailboxResponse<Object> createShare(List<Pair<String, String>> params) throws AuthException {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_SHARE_CREATE);
        builder.addParams(params);
        // Null when nothing came back. A server failure comes back as a response whose isSuccess
        // is false.
        return mailbox(builder, new TypeToken<MailboxResponse<Object>>() {
        });
    }

    /** Deletes the share of the mailbox; true when the server did. */
    public static Boolean deleteShare(String mailboxId) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_SHARE_DELETE);
        builder.addParam("mailboxIdentifier", mailboxId);
        try {
            MailboxResponse<Object> response = mailbox(builder, new TypeToken<MailboxResponse<Object>>() {
            });
            // False covers no reply, a server refusal and an auth failure alike.
            return response != null && response.isSuccess();
        } catch (AuthException e) {
            Logger2.error(TAG, "deleteShare() err: " + e.getMessage());
            return false;
        }
    }

    /** The owner's shares of the car (the key's cn). */
    public static MailboxResponse<List<ServerShareItem>> queryShareList(String cn) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_SHARE_LIST);
        builder.addParam("cn", cn);
        try {
            // Null both when nothing came back and after an AuthException. The TypeToken carries
            // List<ServerShareItem>, so the items are real ServerShareItem objects.
            return mailbox(builder, new TypeToken<MailboxResponse<List<ServerShareItem>>>() {
            });
        } catch (AuthException e) {
            Logger2.error(TAG, "queryShareList() err: " + e.getMessage());
            return null;
        }
    }

    /** The friend received the shared key (its key id) from the mailbox; true when recorded. */
    public static Boolean reportShareReceived(String mailboxId, String shareKeyId) throws AuthException {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_SHARE_RECEIVED);
        builder.addParam("mailboxIdentifier", mailboxId);
        builder.addParam("shareKeyId", shareKeyId);
        // Unlike deleteShare, an AuthException goes to the caller.
        MailboxResponse<Object> response = mailbox(builder, new TypeToken<MailboxResponse<Object>>() {
        });
        return response != null && response.isSuccess();
    }

    /** The share's mailbox as the friend's link names it. */
    public static MailboxResponse<MailboxInfo> getMailboxInfo(String mailboxId) throws AuthException {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_MAILBOX_INFO);
        builder.addParam("mailboxIdentifier", mailboxId);
        return mailbox(builder, new TypeToken<MailboxResponse<MailboxInfo>>() {
        });
    }

    // ------------------------------------------------------------------ the car's record

    /** Records the model the user chose for the car (the key's cn); true when the server took it. */
    public static Boolean uploadVehicleModel(String cn, String carModel) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_VEHICLE_MODEL_UPLOAD);
        builder.addParam("cn", cn);
        builder.addParam("carModel", carModel);
        try {
            SnbResultModel<Object> model = post(builder, new TypeToken<SnbResultModel<Object>>() {
            }, Result.newFailure());
            return model != null && model.isSuccess();
        } catch (AuthException e) {
            Logger2.error(TAG, "uploadVehicleModel() err: " + e.getMessage());
            return false;
        }
    }

    /** The server's record of the car (the key's cn), null when it has none. */
    public static CarKeyServerInfo queryServerInfo(String cn) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_VEHICLE_INFO);
        builder.addParam("cn", cn);
        try {
            SnbResultModel<CarKeyServerInfo> model = post(builder, new TypeToken<SnbResultModel<CarKeyServerInfo>>() {
            }, Result.newFailure());
            // Null covers no reply, a server failure and a success without data alike.
            return model != null && model.isSuccess() ? model.getDataObj() : null;
        } catch (AuthException e) {
            Logger2.error(TAG, "queryServerInfo() err: " + e.getMessage());
            return null;
        }
    }

    /** The phones that can receive a shared key of the brand and model (keyType: the key's kind). */
    public static SupportDevicesResult querySupportDevices(String brandId, String carModel, String keyType) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_SUPPORT_DEVICES);
        builder.addParam("brandId", brandId);
        builder.addParam("carModel", carModel);
        builder.addParam("keyType", keyType);
        try {
            SnbResultModel<SupportDevicesResult> model = post(builder, new TypeToken<SnbResultModel<SupportDevicesResult>>() {
            }, Result.newFailure());
            return model != null && model.isSuccess() ? model.getDataObj() : null;
        } catch (AuthException e) {
            Logger2.error(TAG, "querySupportDevices() err: " + e.getMessage());
            return null;
        }
    }

    /** Tells the server the digital key applet's new status (4: about to be deleted); true when recorded. */
    public static boolean resetDkAppletStatus(int status) {
        HttpRequestBuilder builder = newRequest(URLConfig.DK_APPLET_STATUS_RESET);
        // Sent as decimal text, for example 4 gives "4".
        builder.addParam("status", String.valueOf(status));
        try {
            SnbResultModel<Object> model = post(builder, new TypeToken<SnbResultModel<Object>>() {
            }, Result.newFailure());
            return model != null && model.isSuccess();
        } catch (AuthException e) {
            Logger2.error(TAG, "resetDkAppletStatus() err: " + e.getMessage());
            return false;
        }
    }
}
