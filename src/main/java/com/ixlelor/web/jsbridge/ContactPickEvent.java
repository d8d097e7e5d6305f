/*
 * Lets the web page pick one phone number from the device contacts. execute reads the JavaScript
 * callback name from the JSON tag, then either opens the system contact picker or asks for
 * contacts permission, and a granted permission opens the picker. The returned contact URI is read
 * by ContactBookReader into a list with the name at index 0 and numbers after it. One number is
 * sent at once, and several open a choice dialog on the main thread. sendResult wraps the outcome
 * in a retcode/retmsg JSON string and hands it to the callback named in callBackName.
 */
package com.ixlelor.web.jsbridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixlelor.fql_pay.R;
import com.ixlelor.risk_manage.contact.ContactBookReader;
import com.ixlelor.tools.CommonUtils2;
import com.ixlelor.tools.CustomPermissionException;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.tools.ToastUtil;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取联系人
 */

public class ContactPickEvent extends WebViewActionBase {

    /**
     * Number sent in the last successful reply; it is set just before sendResult(true, ...) in
     * both the single-number and dialog paths.
     */
    private String selectedNumber = "";
    private String callBackName = "";

    /**
     * Sample tag for this action; it carries only the callback name the reply is sent to.
     */
    public static final String DEFAULT_PARAMS = "{" +
            "\"callBackName\":\"fqlcustomCallBack\"" +
            "}";

    public ContactPickEvent(JsController controller) {
        // 33 is passed to WebViewActionBase as this action's id.
        super(controller, 33);
    }

    @Override
    public void execute() {
        try {
            // With an empty tag callBackName stays "", and later replies still go through handle
            // with that empty name.
            if (!TextUtils.isEmpty(tag)) {
                JSONObject jsonObject = new JSONObject(tag);
                callBackName = jsonObject.optString("callBackName");
            }
        } catch (Exception e) {
            // A malformed tag ends the action here, so the page gets no callback at all.
            ErrorLogger.reportException(90040000, e, 0);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), activity.getResources().getString(R.string.ixlelor_js_debug_json_error));
            return;
        }

        //判断是否有权限
        if (PermissionUtils.hasContactsPermission(activity)) {
            logH5Call();
        } else {
            // A fresh request code is allocated, but onRequestPermissionsResult does not compare
            // it, so any permission result reaches that method.
            PermissionUtils.requestContactsPermission(activity, allocRequestCode());
        }
    }

    private void logH5Call() {
        // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI in data.getData(),
        // which onActivityResult reads.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, allocRequestCode());
    }

    /**
     * Success gives {"retmsg":"success","retcode":"0","data":{"contactName":..,"contactNum":..}},
     * and failure gives only retmsg "fail" and retcode "1". A JSON error is logged and no reply is
     * sent.
     */
    private void sendResult(boolean success, String name, String number) {
        try {
            JSONObject responseMap = new JSONObject();

            if (success) {
                responseMap.put("retmsg", "success");
                responseMap.put("retcode", "0");

                JSONObject jsonResponseData = new JSONObject();
                jsonResponseData.put("contactName", name);
                jsonResponseData.put("contactNum", number);

                responseMap.put("data", jsonResponseData);
            } else {
                responseMap.put("retmsg", "fail");
                responseMap.put("retcode", "1");
            }
            handle(callBackName, responseMap.toString());
        } catch (Exception e) {
            ErrorLogger.reportException(90040000, e, 0);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * requestCode is not checked, so any result delivered to this action is treated as a contact
     * pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri contactData = data.getData();
            ArrayList<String> li = new ArrayList<String>();
            try {
                // If the reader throws CustomPermissionException, li stays the empty list made
                // above, and handlePickedContact then treats it as a failed read.
                li = ContactBookReader.readContact(this.getContext(), contactData);
            } catch (CustomPermissionException e) {
                ErrorLogger.reportException(90040000, e, 0);
            }
            this.handlePickedContact(li);
        } else {
            // A cancelled picker or missing intent data is reported to the page as a failure.
            sendResult(false, null, null);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), "用户关闭了选择界面");
        }
    }

    private void handlePickedContact(ArrayList<String> li) {
        // A usable result needs a name and at least one number, both non-empty. Anything else
        // shows the settings prompt with the contacts-permission text and reports failure.
        if (CommonUtils2.isEmptyValue(li) || li.size() < 2 || TextUtils.isEmpty(li.get(0)) || TextUtils.isEmpty(li.get(1))) {
            CustomPermissionException.gotoSystemSetting(this.activity, this.activity.getString(R.string.ixlelor_request_contacts_permission));
            sendResult(false, null, null);
            return;
        }

        final String contactName = li.get(0);

        // Example: ["Ann","123"] sends "123" directly, while ["Ann","123","456"] shows a dialog
        // with two rows.
        if (li.size() == 2) {
            selectedNumber = li.get(1);
            sendResult(true, contactName, selectedNumber);
        } else {
            // options is a view of li from index 1, so the dialog row index `which` maps straight
            // to options.get(which).
            final List<String> options = li.subList(1, li.size());
            // The dialog is built inside a Runnable posted to the main handler, so it is created
            // on the UI thread.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.createListDialog(activity, "", options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedNumber = options.get(which);
                            sendResult(true, contactName, selectedNumber);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without choosing reports failure, so the page
                            // still gets an answer.
                            sendResult(false, null, null);
                        }
                    }).show();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. On denial the settings prompt is shown and no
        // reply is sent to the page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            logH5Call();
        } else {
            CustomPermissionException.gotoSystemSetting(activity, this.activity.getString(R.string.ixlelor_request_contacts_permission));
        }
    }
}
