/*
 * Exposes the named methods that page JavaScript calls on the SDK's bridge object. Each method
 * builds a fresh handler around the shared jsController, passes the raw argument string through
 * setTag when it takes one, and calls getActionName. The five String methods return that result to
 * the page synchronously, while the void ones discard it. The JavaScript-visible method names are
 * the contract with pages, so they must stay fixed even when the handler behind one is replaced.
 */
package com.ixlelor.web.view;

import android.webkit.JavascriptInterface;

import com.ixlelor.web.base.JsApiDescription;
import com.ixlelor.web.base.JsBridge;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.jsbridge.AppInstalledHandler;
import com.ixlelor.web.jsbridge.BaseActivityNavHandler;
import com.ixlelor.web.jsbridge.CameraHandler;
import com.ixlelor.web.jsbridge.CloseHandler;
import com.ixlelor.web.jsbridge.ContactPickEvent;
import com.ixlelor.web.jsbridge.ContactsHandler;
import com.ixlelor.web.jsbridge.DeviceInfoHandler;
import com.ixlelor.web.jsbridge.FaceRecognitionEvent;
import com.ixlelor.web.jsbridge.GoBackHandler;
import com.ixlelor.web.jsbridge.IdCardIdentifyEvent;
import com.ixlelor.web.jsbridge.LoadingHandler;
import com.ixlelor.web.jsbridge.LocationHandler;
import com.ixlelor.web.jsbridge.LoginHandler;
import com.ixlelor.web.jsbridge.LogoutHandler;
import com.ixlelor.web.jsbridge.NetInfoHandler;
import com.ixlelor.web.jsbridge.OpenBrowserHandler;
import com.ixlelor.web.jsbridge.OpenCashPageHandler;
import com.ixlelor.web.jsbridge.OpenPageHandler;
import com.ixlelor.web.jsbridge.OpenWebViewHandler;
import com.ixlelor.web.jsbridge.PayResultHandler;
import com.ixlelor.web.jsbridge.PermissionHandler;
import com.ixlelor.web.jsbridge.PhoneNumberHandler;
import com.ixlelor.web.jsbridge.PhotoSelectHandler;
import com.ixlelor.web.jsbridge.QqAccountsHandler;
import com.ixlelor.web.jsbridge.RefreshHandler;
import com.ixlelor.web.jsbridge.RiskReportEvent;
import com.ixlelor.web.jsbridge.RiskTokenHandler;
import com.ixlelor.web.jsbridge.ServicePhoneEvent;
import com.ixlelor.web.jsbridge.SetIconEvent;
import com.ixlelor.web.jsbridge.SetRightClickListenerEvent;
import com.ixlelor.web.jsbridge.SetRightVisibleEvent;
import com.ixlelor.web.jsbridge.SetTitleBarVisibleEvent;
import com.ixlelor.web.jsbridge.SetTitleBgEvent;
import com.ixlelor.web.jsbridge.SetTitleEvent;
import com.ixlelor.web.jsbridge.SetVisibleEvent;
import com.ixlelor.web.jsbridge.ShowMethodListEvent;
import com.ixlelor.web.jsbridge.SmsCodeHandler;

/**
 * This class keeps no reference to the handlers it creates, so nothing carries over from one
 * JavaScript call to the next through it.
 */
public class WebJsBridge extends JsBridge {

    /**
     * The controller goes to the JsBridge base, which provides the jsController field that every
     * method below uses.
     */
    public WebJsBridge(JsController jsController) {
        super(jsController);
    }

    @JavascriptInterface
    @JsApiDescription(example = "{\"url\":\"http://m.shop.example/app/pocket/intro.html\"}")
    public void loadUrl(String tag) {
        // The argument is raw JSON text such as the url object in the annotation; nothing is
        // parsed here, and the text reaches OpenPageHandler unchanged.
        new OpenPageHandler(jsController)
                .setTag(tag)
                .getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"url\":\"http://m.shop.example/app/pocket/intro.html\"}")
    public void openUrl(String tag) {
        // Same payload shape as loadUrl but delegates to OpenWebViewHandler, so the two JavaScript
        // names reach different handlers with the same url object.
        new OpenWebViewHandler(jsController)
                .setTag(tag)
                .getActionName();
    }
    
    //获取风控token
    @JavascriptInterface
    @JsApiDescription(example = "")
    public String getFraudmetrixToken() {
        // Takes no argument and returns the handler's result directly to the calling script as a
        // string.
        return new RiskTokenHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlCustomCallBack\",\"scene\":\"4\",\"sourceId\":\"O20170919516885000069\",\"bizType\":\"30\"}")
    public void startFaceRecognize(String tag) {
        // The payload carries callBackName, scene, sourceId and bizType fields, all forwarded
        // together as one string.
        new FaceRecognitionEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "")
    public void goBack() {
        new GoBackHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "")
    public void onCloseClicked() {
        new CloseHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"visible\":1,\"type\":\"text\",\"content\":\"测试按钮\",\"needRedPoint\":\"1\",\"callBackName\":\"fqlcustomCallBack\"}")
    public void setTitleRightIcon(String tag) {
        // The visible, type, content, needRedPoint and callBackName fields go to SetIconEvent as
        // one string.
        new SetIconEvent(jsController).setTag(tag).getActionName();
    }

    @JavascriptInterface
    public void hideProgress() {
        // Takes no argument; this call is the only link between the JavaScript name hideProgress
        // and BaseActivityNavHandler.
        new BaseActivityNavHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    public String getPhoneNum() {
        return new PhoneNumberHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    public void hideTitle() {
        // hideTitle is served by LoadingHandler; to change what it does, replace the handler here
        // rather than renaming the method, because pages call it by name.
        new LoadingHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    public void showTitle() {
        // showTitle is served by SetTitleBarVisibleEvent and sets no tag, so that event gets no
        // value from the page.
        new SetTitleBarVisibleEvent(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"type\":1,\"title\":\"标题名称\"}")
    public void setTitle(String tag) {
        new SetTitleEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    public String getNetInfo() {
        return new NetInfoHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\"}")
    public void getLBS(String tag) {
        // Only a callBackName is sent, as in the example; because the method is void, no result
        // comes back from this call itself.
        new LocationHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    public void hideLoading() {
        // hideLoading is served by RefreshHandler with no tag.
        new RefreshHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\"}")
    public void getContacts(String tag) {
        new ContactsHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "")
    public String getDeviceInfo() {
        return new DeviceInfoHandler(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"listenerFlag\":\"1\", \"callBackName\":\"fqlcustomCallBack\"}")
    public void setReturnClickListener(String tag) {
        // setReturnClickListener reaches SetRightClickListenerEvent, with listenerFlag and
        // callBackName carried in the tag.
        new SetRightClickListenerEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\"}")
    public void chooseContacts(String tag) {
        new ContactPickEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\"}")
    public void getUserQQNum(String tag) {
        new QqAccountsHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"allowEditing\":\"1\",\"callBackName\":\"fqlcustomCallBack\",\"isLowQuality\":\"0\"}")
    public void choosePhoto(String tag) {
        // In the example, allowEditing and isLowQuality are sent as the strings "1" and "0", not
        // as numbers.
        new PhotoSelectHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"url\":\"http://m.mall.shop.example/app/cash/index.html\"}")
    public void openSysBrowser(String tag) {
        new OpenBrowserHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"url\":\"http://m.mall.shop.example/app/cash/index.html\"}")
    public void closeAllActivityAndOpenNew(String tag) {
        new OpenCashPageHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\"}")
    public void receiveSMS(String tag) {
        new SmsCodeHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "")
    public void addServicePhoneNum() {
        new ServicePhoneEvent(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"title_bg_color\":\"#E91E63\"}")
    public void setTitleBg(String tag) {
        new SetTitleBgEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{visible: '0'}")
    public void setLeftButtonVisible(String tag) {
        // setLeftButtonVisible is served by SetRightVisibleEvent; its example {visible: '0'} uses
        // an unquoted key and single quotes, so it is not strict JSON.
        new SetRightVisibleEvent(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"callBackName\":\"fqlcustomCallBack\",\"isLowQuality\":\"0\"}")
    public void getCameraImg(String tag) {
        new CameraHandler(jsController).setTag(tag).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"order_id\":\"\",\"callBackName\":\"callBackMethod\"}")
    public void startIDCardIdentify(String callBack) {
        // The parameter is named callBack but carries the whole payload with order_id and
        // callBackName, just like tag elsewhere.
        new IdCardIdentifyEvent(jsController).setTag(callBack).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"scene_type\":\"1022\",\"data_type\":\"1,2,3,4,5,8,9,10,11\",\"step_type\":\"0\"}")
    public void unifyReportAntiData(String antiData) {
        // antiData carries scene_type, a data_type list with commas such as 1,2,3, and step_type,
        // all as strings.
        new RiskReportEvent(jsController).setTag(antiData).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{ \"authorityType\": 5, \"authorityValue\": \"12\", \"isApplyForAuthority\": 1, \"isShowGotoSetting\": 1, \"alertTitle\": \"通讯录权限未开启\", \"alertContent\": \"您可以点击【去开启】，开启通讯录权限，以便继续操作。\", \"cancelBtnTitle\": \"\", \"comfirmBtnTitle\": \"\", \"callBackName\": \"fqlcustomCallBack\" }")
    public void commonAuthorizationStatus(String callBack) {
        // The payload bundles authorityType, authorityValue, the isApplyForAuthority and
        // isShowGotoSetting flags, the alert and button texts and callBackName, all forwarded as
        // one string.
        new PermissionHandler(jsController).setTag(callBack).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{visible: '0'}")
    public void setNavCloseButtonVisible(String show) {
        // show takes the same {visible: '0'} form as setLeftButtonVisible but goes to
        // SetVisibleEvent.
        new SetVisibleEvent(jsController).setTag(show).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{ \"retCode\": -2, \"retInfo\": \"取消\"}")
    public void fqlPayResultWithRetCode(String retInfo) {
        // retInfo holds the whole result object, for example retCode -2 with its text, not just
        // the message.
        new PayResultHandler(jsController).setTag(retInfo).getActionName();
    }
    
    @JavascriptInterface
    public String isFQLAppInstalled() {
        return new AppInstalledHandler(jsController).getActionName();
    }
    
    //显示H5 方法列表
    @JavascriptInterface
    public void showMethodList() {
        // Takes no argument and returns nothing; ShowMethodListEvent receives only the controller.
        new ShowMethodListEvent(jsController).getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "{\"url\":\"https://mall.m.shop.example/html/app/test.html?_FTAG=mine.bar.set,\",\"callBackName\":\"FQL_JSBridge_Cb_onLogIn_onReturn\"}")
    public void onLogIn(String tag) {
        // The url and callBackName payload goes to LoginHandler, while onLogOut sends no payload
        // to LogoutHandler.
        new LoginHandler(jsController)
                .setTag(tag)
                .getActionName();
    }
    
    @JavascriptInterface
    @JsApiDescription(example = "")
    public void onLogOut() {
        new LogoutHandler(jsController).getActionName();
    }
    
}
