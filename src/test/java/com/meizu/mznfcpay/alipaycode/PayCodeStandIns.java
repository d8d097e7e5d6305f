package com.meizu.mznfcpay.alipaycode;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * What the pay-account and pay-code tests share: a signed-in phone that agreed to the privacy terms,
 * the pay partner's app (installed or not, and its engine answering through the inside SDK stand-in),
 * and the backend stand-in on 127.0.0.1 answering the partner's sign, token, user-info and transit
 * deeplink endpoints. {@link #leave} puts everything back for the next test.
 */
public final class PayCodeStandIns {
    public static final String ALIPAY_PKG = "com.eg.android.AlipayGphone";
    public static final String SIGN = "/oauth/alipay/sign.do";
    public static final String TOKEN = "/oauth/alipay/oauthToken.do";
    public static final String USER_INFO = "/oauth/alipay/userInfo.do";
    public static final String DEEPLINK = "/oauth/alipay/transportDeeplink.do";

    /** The partner engine's answers by operation (model class), and the operations it was asked for. */
    public static final Map<Class<?>, Function<BaseModel<?>, OperationResult<?>>> ENGINE = new ConcurrentHashMap<>();
    /**
     * Partner calls can arrive on worker threads while the test thread reads, hence the concurrent
     * collections.
     */
    public static final List<BaseModel<?>> ASKED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private PayCodeStandIns() {
    }

    /** A signed-in phone whose user agreed to the terms; the partner app installed at versionCode (or not, if below 0). */
    public static Application phone(int alipayVersion) {
        Application app = RuntimeEnvironment.getApplication();
        // the device fields every backend request carries
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setImei("860000000000001");
        Account account = new Account("flyme-user", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-1");
        // commit rather than apply, so the agreement is written before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // the app as installed: signed, so its signed requests carry the certificate's digest
        try (java.io.InputStream cert = PayCodeStandIns.class.getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            self.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // A negative version leaves the partner app uninstalled. leave() removes the package
        // either way.
        if (alipayVersion >= 0) {
            PackageInfo alipay = new PackageInfo();
            alipay.packageName = ALIPAY_PKG;
            alipay.versionCode = alipayVersion;
            shadowOf(app.getPackageManager()).installPackage(alipay);
        }
        // Cleared before the partner is set, so no answer or record from an earlier test is seen.
        ENGINE.clear();
        ASKED.clear();
        PAID.clear();
        InsideOperationService.setPartner((context, model) -> {
            ASKED.add(model);
            Function<BaseModel<?>, OperationResult<?>> answer = ENGINE.get(model.getClass());
            // An operation with no registered answer gets null as its result.
            return answer != null ? answer.apply(model) : null;
        });
        // Accounts are cleared at the start as well, because the database stays open from one test
        // to the next.
        clearAccounts(app);
        return app;
    }

    /** The engine's answer: a result code with its raw result text. */
    public static OperationResult<?> result(ResultCode code, String raw) {
        OperationResult<ResultCode> r = new OperationResult<>(code, "stand-in");
        r.setResult(raw);
        return r;
    }

    /** The backend stand-in answering the partner endpoints as the backend does ({code, message, value}). */
    public static BackendStandIn backend() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        // Each answer echoes its input. Nonce "n1" signs as "sign-for-n1", and code "c1" gives
        // access token "tok-c1" and refresh token "ref-c1".
        backend.answer(SIGN, call -> value("sign-for-" + call.form.get("nonce")));
        backend.answer(TOKEN, call -> value(json("access_token", "tok-" + call.form.get("code"),
                "user_id", "2088001", "refresh_token", "ref-" + call.form.get("code"), "expires_in", "3600")));
        backend.answer(USER_INFO, call -> value(json("user_id", "2088001", "nick_name", "nick-of-" + call.form.get("token"),
                "mobile", "138****0000", "avatar", "")));
        return backend;
    }

    public static String value(String value) {
        try {
            // value("x") gives {"code":200,"message":"","value":"x"}. The value is always a
            // string, so JSON passed in is nested as text.
            return new JSONObject().put("code", 200).put("message", "").put("value", value).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Arguments alternate key and value, and every value is stored as a string: json("a", "1")
     * gives {"a":"1"}. An odd count ends in AssertionError, because the out-of-bounds read is
     * caught below.
     */
    public static String json(String... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1]);
            }
            return o.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void leave(Application app) {
        // Host screens are destroyed first, so pay pages stop polling before the partner and its
        // answers are removed.
        for (org.robolectric.android.controller.ActivityController<?> c : HOSTS) {
            c.pause().stop().destroy();
        }
        HOSTS.clear();
        InsideOperationService.setPartner(null);
        ENGINE.clear();
        ASKED.clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IS_PERMISSION_GRANTED").commit();
        shadowOf(app.getPackageManager()).removePackage(ALIPAY_PKG);
        clearAccounts(app);
    }

    /** A bound pay account, as binding saves it. */
    public static PayAccountInfo boundAccount(Application app) {
        PayAccountInfo account = new PayAccountInfo.Builder()
                .setAccountType(com.meizu.mznfcpay.db.Provider.PayAccountType.ALIPAY)
                .setUserId("2088001").setAccessToken("tok-1").setNickName("nick").setMobile("138****0000")
                .setStatus(1).build();
        PayAccountDao dao = new PayAccountDao(app);
        dao.saveAccount(account);
        // Returns the account as read back from the database, not the built object, so callers use
        // what was stored.
        return dao.getAlipayAccount();
    }

    /**
     * The pay page of the account as the card page shows it (in a host screen): it asks the partner
     * engine for a pay code, and polls it for the payment.
     */
    public static PayAccountPaymentFragment openPayPage(PayAccountInfo account) {
        org.robolectric.android.controller.ActivityController<com.meizu.mznfcpay.settings.SettingsActivity> c =
                org.robolectric.Robolectric.buildActivity(com.meizu.mznfcpay.settings.SettingsActivity.class).setup();
        // Recorded so leave() destroys the host and the page stops polling.
        HOSTS.add(c);
        com.meizu.mznfcpay.settings.SettingsActivity host = c.get();
        // The cast fails unless this factory returns the pay-account page.
        PayAccountPaymentFragment page = (PayAccountPaymentFragment)
                com.meizu.mznfcpay.ui.base.CardPaymentFragment.createCardFragment(3);
        page.startPayment(new com.meizu.mznfcpay.alipaycode.model.AliCardItem(account));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "payment").commitNow();
        // Runs the work the page posted on attach, such as its first code request.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The pay pages' host screens, closed by leave() (the page stops its payment tracking then). */
    private static final List<org.robolectric.android.controller.ActivityController<?>> HOSTS = new java.util.ArrayList<>();

    /** The engine hands out pay codes 28000..01, 28000..02, ... and reports a payment of the code once paid(code) is set. */
    public static final java.util.Set<String> PAID = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static void engineIssuesCodes() {
        // The counter is new on each call, so codes restart at 01. Past 99, %02d widens and the
        // code grows to 19 digits.
        java.util.concurrent.atomic.AtomicInteger n = new java.util.concurrent.atomic.AtomicInteger();
        ENGINE.put(com.alipay.android.phone.inside.api.model.request.CreateCodeRequestModel.class, m -> result(
                com.alipay.android.phone.inside.api.result.code.GenerateCodeCode.SUCCESS,
                json("payCode", String.format("2800000000000000%02d", n.incrementAndGet()), "channelFullName", "Balance", "logoUrl", "")));
        ENGINE.put(com.alipay.android.phone.inside.api.model.request.QueryPayModel.class, m -> {
            String code = ((com.alipay.android.phone.inside.api.model.request.QueryPayModel) m).getPayCode();
            // Until the code is in PAID, every poll answers FAILED with empty text.
            if (!PAID.contains(code)) {
                return result(com.alipay.android.phone.inside.api.result.code.QueryPayCode.FAILED, "");
            }
            // The amounts agree: 12.50 original less 0.50 discount is 12.00 paid.
            return result(com.alipay.android.phone.inside.api.result.code.QueryPayCode.SUCCESS, json("shopName", "Corner Shop",
                    "originAmount", "12.50", "realAmount", "12.00", "totalDiscAmount", "0.50",
                    "paySuccessDate", "2026-12-14 10:00:00", "outBizNo", "biz-" + code));
        });
    }

    /** Removes the pay accounts: the app keeps its database open from one test to the next. */
    public static void clearAccounts(Application app) {
        PayAccountDao dao = new PayAccountDao(app);
        for (PayAccountInfo info : dao.getAllAccounts()) {
            // Trades are deleted first, while the account they belong to still exists.
            dao.deleteTrades(info);
            dao.deleteAccount(info);
        }
    }

    /**
     * Runs the main looper, its clock going on 10 ms a turn, until the condition holds (work on
     * other threads posts back to it).
     */
    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // The deadline is 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            // Advancing the looper clock 10 ms fires delayed posts such as polling. The sleep
            // gives worker threads real time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // Runs whatever was posted in the same turn that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
