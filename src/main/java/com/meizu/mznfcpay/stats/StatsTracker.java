/*
 * Singleton that turns app actions into named usage-stats events. Most methods build a String map,
 * converting ints and booleans with String.valueOf, and hand the event name and map to
 * StatsAssistProxy; others send the name alone. Until StatsAssistProxy.init has obtained an SDK
 * instance, each call is only logged and the event is lost. Several methods share an event name
 * such as consume or open_card_start and differ only by the card_type value and the extra keys
 * they add.
 */
package com.meizu.mznfcpay.stats;

import android.app.Application;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StatsTracker {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static StatsTracker instance = new StatsTracker();

    private StatsTracker() {

    }

    public static StatsTracker getInstance() {
        return instance;
    }

    /**
     * Call this before any track method; with online false the SDK is started in offline mode.
     */
    public void init(Application context, boolean online) {
        StatsAssistProxy.init(context, online);
    }

    public void trackHomeLaunch(int launchMode) {
        Map<String, String> params = new HashMap<>();
        // e.g. launchMode 2 is sent as launch_mode "2".
        params.put("launch_mode", String.valueOf(launchMode));
        StatsAssistProxy.trackEventWithParams("home_launch", params);
    }

    /**
     * card_type takes the caller's value here, unlike the methods that fix it; e.g. cardType 1 is
     * sent as "1".
     */
    public void trackManageCardEnter(int cardType) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("manage_card_enter", params);
    }

    /**
     * Same card_type shape as trackManageCardEnter, sent under add_card_click.
     */
    public void trackAddCardClick(int cardType) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("add_card_click", params);
    }

    /**
     * The start, success and fail methods that follow all send card_type 3, so their events group
     * under one card type.
     */
    public void trackOpenCardStart() {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(3));
        StatsAssistProxy.trackEventWithParams("open_card_start", params);
    }

    public void trackOpenCardSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(3));
        StatsAssistProxy.trackEventWithParams("open_card_success", params);
    }

    /**
     * The reason code is sent as its decimal string, e.g. reason 5 gives "5".
     */
    public void trackOpenCardFail(int reason) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(3));
        params.put("reason", String.valueOf(reason));
        StatsAssistProxy.trackEventWithParams("open_card_fail", params);
    }

    /**
     * e.g. (2, true) sends authenticate_type "2" and quick_pay "true"; booleans always arrive as
     * "true" or "false".
     */
    public void trackPayAuthenticate(int authenticateType, boolean quickPay) {
        Map<String, String> params = new HashMap<>();
        params.put("authenticate_type", String.valueOf(authenticateType));
        params.put("quick_pay", String.valueOf(quickPay));
        StatsAssistProxy.trackEventWithParams("pay_authenticate", params);
    }

    /**
     * Still sends ali_scan_code_click when called; the deprecation does not change the event.
     */
    @Deprecated
    public void trackAliScanCodeClick() {
        StatsAssistProxy.trackEvent("ali_scan_code_click");
    }

    public void trackAliCodeClick(boolean isQrCode) {
        // One method with two event names: true sends ali_qr_code_click and false sends
        // ali_bar_code_click.
        StatsAssistProxy.trackEvent(isQrCode ? "ali_qr_code_click" : "ali_bar_code_click");
    }

    public void trackConsume(String price, boolean quickPay) {
        // A null, empty or non-numeric price becomes "0", so amount is never blank or text; e.g.
        // "12.50" passes unchanged and "abc" becomes "0".
        if (TextUtils.isEmpty(price)) {
            price = "0";
        } else {
            try {
                // Parsing only checks the format; the original string, not the parsed float, is
                // what gets sent.
                Float.parseFloat(price);
            } catch (Exception e) {
                price = "0";
            }
        }
        // Sent under the shared consume name, where card_type 3 separates it from the bus, bank
        // and transit variants.
        Map<String, String> params = new HashMap<>();
        params.put("amount", price);
        params.put("card_type", String.valueOf(3));
        params.put("quick_pay", String.valueOf(quickPay));
        StatsAssistProxy.trackEventWithParams("consume", params);
    }

    /**
     * Deprecated, but it still posts ali_scan_code_result with the success flag.
     */
    @Deprecated
    public void trackAliScanCodeResult(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("ali_scan_code_result", params);
    }

    /**
     * card_type is the caller's value, sent as its decimal string.
     */
    public void trackSetDefaultCard(int cardType) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("set_default_card", params);
    }

    public void trackAliDeleteCard(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("ali_delete_card", params);
    }

    public void trackPushNotificationSwitch(boolean opened) {
        Map<String, String> params = new HashMap<>();
        params.put("opened", String.valueOf(opened));
        StatsAssistProxy.trackEventWithParams("push_notification_switch", params);
    }

    public void trackDoubleTabLaunch(boolean opened) {
        Map<String, String> params = new HashMap<>();
        params.put("opened", String.valueOf(opened));
        StatsAssistProxy.trackEventWithParams("double_tab_launch", params);
    }

    /**
     * The consume event again, now with card_type 1 and instance_id; price and instanceId go in as
     * given, without the numeric check that trackConsume applies, and a null is stored as null in
     * the map.
     */
    public void trackConsumeWithInstance(String price, String instanceId, boolean quickPay) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", price);
        params.put("card_type", String.valueOf(1));
        params.put("instance_id", instanceId);
        params.put("quick_pay", String.valueOf(quickPay));
        StatsAssistProxy.trackEventWithParams("consume", params);
    }

    /**
     * The bank check, apply, personalize and activate methods each send only a success flag under
     * their own event name.
     */
    public void trackBankCheckBin(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bank_check_bin", params);
    }

    public void trackBankApplyCard(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bank_apply_card", params);
    }

    public void trackBankPersonalized(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bank_personalized", params);
    }

    /**
     * Bank variants of open_card_start and open_card_success use card_type 0 and add issuer_name.
     */
    public void trackBankOpenCardStart(String bankName) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(0));
        params.put("issuer_name", bankName);
        StatsAssistProxy.trackEventWithParams("open_card_start", params);
    }

    public void trackBankOpenCardSuccess(String bankName) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(0));
        params.put("issuer_name", bankName);
        StatsAssistProxy.trackEventWithParams("open_card_success", params);
    }

    public void trackBankActivate(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bank_activate", params);
    }

    /**
     * Bank consume fixes card_type at 0 and puts the caller's cardType under bank_card_type, so
     * the two keys hold different values.
     */
    public void trackBankConsume(String price, int cardType, boolean quickPay) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(0));
        params.put("amount", price);
        params.put("bank_card_type", String.valueOf(cardType));
        params.put("quick_pay", String.valueOf(quickPay));
        StatsAssistProxy.trackEventWithParams("consume", params);
    }

    /**
     * Only the success flag is sent; the retry has no amount.
     */
    public void trackBusTopupRetry(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bus_topup_retry", params);
    }

    /**
     * amount is passed through as given, unlike trackConsume, which replaces bad input with "0".
     */
    public void trackBusTopup(boolean success, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        params.put("amount", amount);
        StatsAssistProxy.trackEventWithParams("bus_topup", params);
    }

    public void trackBusShiftOutStart() {
        StatsAssistProxy.trackEvent("bus_shift_out_start");
    }

    /**
     * reason is added only when success is false, so a successful finish carries just instance_id
     * and success.
     */
    public void trackBusShiftOutFinish(String aid, boolean success, int reason) {
        Map<String, String> params = new HashMap<>();
        params.put("instance_id", aid);
        params.put("success", String.valueOf(success));
        if (!success) {
            params.put("reason", String.valueOf(reason));
        }
        StatsAssistProxy.trackEventWithParams("bus_shift_out_finish", params);
    }

    public void trackBusShiftInStart() {
        StatsAssistProxy.trackEvent("bus_shift_in_start");
    }

    /**
     * Same as trackBusShiftOutFinish, using the shift-in event name.
     */
    public void trackBusShiftInFinish(String aid, boolean success, int reason) {
        Map<String, String> params = new HashMap<>();
        params.put("instance_id", aid);
        params.put("success", String.valueOf(success));
        if (!success) {
            params.put("reason", String.valueOf(reason));
        }
        StatsAssistProxy.trackEventWithParams("bus_shift_in_finish", params);
    }

    /**
     * The aid is sent as instance_id, so events for different cards can be told apart.
     */
    public void trackBusOpenPay(String aid, boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("instance_id", aid);
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bus_open_pay", params);
    }

    /**
     * Sends bus_issue_card, with the aid as instance_id.
     */
    public void onIssueCardResult(String aid, boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("instance_id", aid);
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("bus_issue_card", params);
    }

    /**
     * Bus variant of open_card_success: card_type 1 plus instance_id.
     */
    public void onOpenCardSuccess(String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(1));
        params.put("instance_id", aid);
        StatsAssistProxy.trackEventWithParams("open_card_success", params);
    }

    /**
     * Uses card_type 1, like the other bus events that carry an instance_id.
     */
    public void trackBusApplyTopup(String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(1));
        params.put("instance_id", aid);
        StatsAssistProxy.trackEventWithParams("bus_apply_topup", params);
    }

    public void trackBusRefund(boolean success, String identityType) {
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        // identityType is sent unchanged under bus_refund_type.
        params.put("bus_refund_type", identityType);
        StatsAssistProxy.trackEventWithParams("bus_refund", params);
    }

    /**
     * The transit start, success and fail methods send card_type 31 and share their event names
     * with the other card types.
     */
    public void trackTransitCardStart() {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(31));
        StatsAssistProxy.trackEventWithParams("open_card_start", params);
    }

    public void trackTransitCardSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(31));
        StatsAssistProxy.trackEventWithParams("open_card_success", params);
    }

    /**
     * Like trackOpenCardFail, but with card_type 31.
     */
    public void trackTransitCardFail(int reason) {
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(31));
        params.put("reason", String.valueOf(reason));
        StatsAssistProxy.trackEventWithParams("open_card_fail", params);
    }

    public void trackTransitConsume(boolean quickPay) {
        Map<String, String> params = new HashMap<>();
        // amount is always "0" here, because no price is passed in.
        params.put("amount", "0");
        params.put("card_type", String.valueOf(31));
        params.put("quick_pay", String.valueOf(quickPay));
        StatsAssistProxy.trackEventWithParams("consume", params);
    }

    /**
     * Sends only the success flag, under alibus_delete_card.
     */
    public void trackAliBusDeleteCard(boolean success){
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatsAssistProxy.trackEventWithParams("alibus_delete_card", params);
    }

    /**
     * The caller chooses cardType, so one cancel event covers every card kind.
     */
    public void trackOpenCardCancel(int cardType){
        Map<String, String> params = new HashMap<>();
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("open_card_cancel", params);
    }

    /**
     * Static, unlike most methods here, so it can be called without getInstance.
     */
    public static void trackEntranceOpenOk(int entranceCardType){
        Map<String, String> params = new HashMap<>();
        params.put("entrance_card_type", String.valueOf(entranceCardType));
        StatsAssistProxy.trackEventWithParams("entr_open_ok", params);
    }

    public static void trackEntranceOpenFail(int entranceCardType){
        Map<String, String> params = new HashMap<>();
        params.put("entrance_card_type", String.valueOf(entranceCardType));
        StatsAssistProxy.trackEventWithParams("entr_open_fail", params);
    }
    /**
     * Static pass-through for event names chosen by the caller, sent with no parameters.
     */
    public static void trackCustomEvent(String eventName){
        StatsAssistProxy.trackEvent(eventName);
    }

    /**
     * A null or empty value sends the event without parameters; otherwise the value goes under the
     * key value.
     */
    public static void trackCustomEventWithValue(String eventName, String value){
        StatsAssistProxy.trackEventWithValue(eventName, value);
    }

    /**
     * These bank delete and retry events carry no parameters; they reach the proxy through
     * trackEvent with an empty value.
     */
    public void trackBankDeleteClick(){
        StatsAssistProxy.trackEvent("bank_delete_click");
    }

    public void trackBankDeleted(){
        StatsAssistProxy.trackEvent("bank_deleted");
    }

    public void trackBankDeleteRetry(){
        StatsAssistProxy.trackEvent("bank_delete_retry");
    }

    public void trackBankOpenRetry(){
        StatsAssistProxy.trackEvent("bank_open_retry");
    }

    public void trackPayBackHome(){
        StatsAssistProxy.trackEvent("pay_back_home");
    }

    /**
     * success and card_type are sent together, so a failed switch still records which card was
     * tried.
     */
    public void trackQuickPayCardSwitch(int cardType, boolean success){
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("quickpay_card_switch", params);
    }

    /**
     * Same keys as trackQuickPayCardSwitch, under a separate event name.
     */
    public void trackDefaultCardSwitch(int cardType, boolean success){
        Map<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        params.put("card_type", String.valueOf(cardType));
        StatsAssistProxy.trackEventWithParams("default_card_switch", params);
    }

    public void trackAdBannerClick(String packageName){
        Map<String, String> params = new HashMap<>();
        // The package name is sent under the key action; the same holds for the two text-payment
        // methods that follow.
        params.put("action", packageName);
        StatsAssistProxy.trackEventWithParams("ad_banner_click", params);
    }

    public void trackAdTextPaymentClick(String packageName){
        Map<String, String> params = new HashMap<>();
        params.put("action", packageName);
        StatsAssistProxy.trackEventWithParams("ad_text_payment_click", params);
    }

    public void trackAdTextPaymentClose(String packageName){
        Map<String, String> params = new HashMap<>();
        params.put("action", packageName);
        StatsAssistProxy.trackEventWithParams("ad_text_payment_close", params);
    }

    /**
     * name carries the service provider name and action carries the package name.
     */
    public void trackHomepageSpServerClick(String spName, String packageName){
        Map<String, String> params = new HashMap<>();
        params.put("name", spName);
        params.put("action", packageName);
        StatsAssistProxy.trackEventWithParams("homepage_spserver_click", params);
    }

    public void trackScanCode() {
        StatsAssistProxy.trackEvent("scan_code");
    }

    public void trackScanCodeSuccess(String source) {
        Map<String, String> params = new HashMap<>();
        // The source is sent under the key channel.
        params.put("channel", source);
        StatsAssistProxy.trackEventWithParams("scan_code_success", params);
    }

    public void trackScanPageShown() {
        StatsAssistProxy.trackEvent("scan_page_shown");
    }

    public void trackScanAction(String action) {
        // action is sent under the key value, and an empty action sends the event without
        // parameters.
        StatsAssistProxy.trackEventWithValue("scan_action", action);
    }
}
