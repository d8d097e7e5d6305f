/*
 * Handles the H5 call that writes service phone numbers into the contact book. execute fetches
 * from the server a phone list, a title, a hint message and an extra object used as a version. If
 * the list is non-empty, a consent dialog is shown when the hint has not been handled; otherwise
 * the flow goes straight to the permission check. That check skips writing when the stored version
 * equals the current extra object, writes at once when both contact permissions are held, and
 * otherwise requests them and continues in onRequestPermissionsResult. WebViewSpUtil keeps the
 * hint flag and the last written version across runs.
 */
package com.ixlelor.web.jsbridge;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixlelor.fql_pay.R;
import com.ixlelor.net.NetRequest;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseCallback;
import com.ixlelor.tools.CommonUtils2;
import com.ixlelor.tools.ContextUtils;
import com.ixlelor.tools.CustomPermissionException;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.tools.ThreadPoolUtils;
import com.ixlelor.risk_manage.contact.ContactBookReader;
import com.ixlelor.view.CustomAlertDialog;
import com.ixlelor.web.WebViewSpUtil;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.scene.GetServicePhoneNumBean;
import com.ixlelor.web.scene.GetServicePhoneNumScene;
import com.ixlelor.web.view.WebViewActionBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * H5调用写入电话到通讯录的接口
 */
public class ServicePhoneEvent extends WebViewActionBase {
    public static final String DEFAULT_VALUE= "";

    private List<String> phoneNumList= new ArrayList<>();

    private String title= DEFAULT_VALUE;

    private String hintMsg= DEFAULT_VALUE;

    private JSONObject extraObject= new JSONObject();

    private WebViewSpUtil spHelper;

    public ServicePhoneEvent( JsController controller) {
        // 53 is the action id this event is created with.
        super(controller, 53);
    }

    @Override public void execute() {
        // 功能关闭时不执行
        if (!ContactBookReader.disabled) {
            spHelper= new WebViewSpUtil(activity);
            logH5Call();
        }
    }

    @Override public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. On grant the write moves to a pool thread; on
        // denial the user is sent to system settings with the contacts-permission message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override public void run() {
                    saveToContacts();
                }
            });
        } else {
            CustomPermissionException.gotoSystemSetting(activity, activity.getString(R.string.ixlelor_request_contacts_permission));
        }
    }

    /**
     * 请求客服电话列表{@link GetServicePhoneNumScene}
     */
    private void logH5Call() {
        GetServicePhoneNumScene scene= new GetServicePhoneNumScene();
        RequestSubmitter.submit(new NetRequest<>(new ResponseCallback<GetServicePhoneNumBean>() {
            @Override public void onSuccess( GetServicePhoneNumBean responseBean) {
                phoneNumList= responseBean.mPhoneNumList;
                title= responseBean.mStrTitle;
                hintMsg= responseBean.mStrHintMsg;
                // A null extra object becomes an empty JSONObject, so the later toString
                // comparison and version write never see null.
                extraObject= responseBean.mObject != null ? responseBean.mObject : new JSONObject();
                // An empty list ends the flow here after a debug log, so no dialog, permission
                // request or write happens.
                if (CommonUtils2.isEmptyValue(phoneNumList)) {
                    DebugDialog.getInstance().addLog(getClass().getSimpleName(), "电话列表为空");
                    return;
                }
                checkHintAndShow();
            }

            @Override public void onError( NetworkException e) {
                showShortToast(e.getMessage());
            }
        }, scene, GetServicePhoneNumBean.class));
    }

    /**
     * 检查提示，显示
     */
    private void checkHintAndShow() {
        if (!spHelper.isHintShown()) {
            showHintDialog();
        } else {
            ensureContactsPermission();
        }
    }

    /**
     * 显示提示。
     */
    private void showHintDialog() {
        // With an empty hint message neither the dialog nor any write happens. The hint flag stays
        // false, so the next call checks again.
        if (TextUtils.isEmpty(hintMsg)) {
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), "提示标题为空");
            return;
        }
        if (ContextUtils.isContextInvalid(activity)) { return; }
        CustomAlertDialog.Builder builder= new CustomAlertDialog.Builder(activity);
        builder.setMessage(hintMsg);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override public void onClick( DialogInterface dialog, int which) {
                ensureContactsPermission();
            }
        });
        builder.setNegativeButton("算了", new DialogInterface.OnClickListener() {
            @Override public void onClick( DialogInterface dialog, int which) {
                // Declining marks the hint as handled, so later calls skip the dialog and go
                // straight to the permission check and write.
                spHelper.setHintShown(true);
            }
        });
        builder.create().show();
    }

    /**
     * 保证有通讯录权限，进行添加。
     */
    private void ensureContactsPermission() {
        if (isPhoneNumAdded()) {
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), "此版本已经电话已经添加到通讯录中了");
            return;
        }
        if (PermissionUtils.hasWriteContactsPermission(activity) && PermissionUtils.hasReadContactsPermission(activity)) {
            saveToContacts();
            return;
        }
        // allocRequestCode supplies the code for this request; the answer arrives in
        // onRequestPermissionsResult above.
        PermissionUtils.requestContactsPermission(activity, allocRequestCode());
    }

    private boolean isPhoneNumAdded() {
        String version= spHelper.getVersion();
        // Example: if the last successful write stored {"v":2} and the server sends the same
        // object again, the toString values match and the write is skipped. A changed object, or
        // an empty stored version, lets it run again.
        return !TextUtils.isEmpty(version) && extraObject != null && extraObject.toString().equals(version);
    }

    /**
     * 写入联系人
     */
    private void saveToContacts() {
        // The hint flag is set before writing, so the dialog does not come back even if the write
        // fails.
        spHelper.setHintShown(true);
        try {
            ContactBookReader.writeContacts(activity, title, phoneNumList);
            // The version is stored only after writeContacts returns. On an exception it stays
            // unchanged, so the next call tries the write again.
            spHelper.setVersion(extraObject.toString());
        } catch (Exception e) {
            ErrorLogger.report(90040000, e, 0);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), e.getMessage());
        }
    }
}
