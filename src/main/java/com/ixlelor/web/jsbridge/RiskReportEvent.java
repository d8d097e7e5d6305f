/*
 * Reports device data for a risk scene requested by the page. execute reads scene_type,
 * action_info, step_type and a comma-separated data_type list, and keeps only the types
 * AntiConfigManager configures for that scene. For step 0 or 2 it either requests the missing
 * permissions or reports at once. The permission callback reports with the sceneType, dataTypes
 * and actionInfo fields stored by execute, so those fields carry state between the two calls.
 */
package com.ixlelor.web.jsbridge;

import android.text.TextUtils;

import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.risk_manage.newanti.AntiConfigManager;
import com.ixlelor.tools.StringUtil;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RiskReportEvent extends WebViewActionBase {
    private static final String LOG_TAG = "UnifyReportAntiDataEvent";
    // 默认参数
    public static final String DEFAULT_PARAMS = "{" +
            "\"scene_type\":\"1022\"," +
            "\"data_type\":\"1,2,3,4,5,8,9,10,11\"," +
            "\"step_type\":\"0\"}";

    private int sceneType;
    /**
     * Filtered data types from the last execute; onRequestPermissionsResult reuses them.
     */
    private List<Integer> dataTypes;
    private JSONObject actionInfo;

    public RiskReportEvent(JsController controller) {
        super(controller, 66);
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(tag)) {
            DebugDialog.getInstance().addLog(LOG_TAG, "");
            return;
        }

        try {
            JSONObject json = new JSONObject(tag);

            // optInt gives 0 when the key is missing or not a number.
            sceneType = json.optInt("scene_type");
            actionInfo = json.optJSONObject("action_info");
            int stepType = json.optInt("step_type");
            String dataTypeStr = json.optString("data_type");

            if (TextUtils.isEmpty(dataTypeStr)) {return;}

            // Example: "1,2,3" splits into ["1","2","3"]; spaces around entries are kept.
            String[] dataTypeStrArray = dataTypeStr.split(",");
            List<Integer> configDataTypeList = AntiConfigManager.getScene(sceneType);
            if (configDataTypeList == null || configDataTypeList.size() == 0) {return;}

            List<Integer> dataTypeList = new LinkedList<>();
            for (String dataType: dataTypeStrArray) {
                Integer dataTypeInt = StringUtil.toInteger(dataType);

                // Example: if the scene config is [1,2,3] and the page sends "1,5,3", then
                // dataTypes becomes [1,3].
                if (configDataTypeList.contains(dataTypeInt)) {
                    dataTypeList.add(dataTypeInt);
                }
            }
            // If none of the requested types is configured, the action ends without reporting.
            if (dataTypeList.size() == 0) {return;}

            dataTypes = dataTypeList;

            if (stepType == 0) {
                // Integer.valueOf makes these calls remove the values 12 and 13 rather than the
                // entries at those indexes.
                dataTypes.remove(Integer.valueOf(12));
                dataTypes.remove(Integer.valueOf(13));

                List<String> permissionList = AntiConfigManager.getNeededPermissions(activity, dataTypes);
                if(permissionList != null && permissionList.size() > 0) {
                    AntiConfigManager.requestPermissions(activity, permissionList, allocRequestCode());
                } else {
                    AntiConfigManager.reportScene(sceneType,
                            4,
                            dataTypes, actionInfo);
                }
            } else if (stepType == 1) {

            } else if (stepType == 2) {
                // Step 2 follows the same permission-or-report path as step 0, but keeps types 12
                // and 13.
                List<String> permissionList = AntiConfigManager.getNeededPermissions(activity, dataTypes);
                if (permissionList != null && permissionList.size() > 0) {
                    AntiConfigManager.requestPermissions(activity, permissionList, allocRequestCode());
                } else {
                    AntiConfigManager.reportScene(sceneType,
                            4,
                            dataTypes, actionInfo);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; no report is sent.
            ErrorLogger.logException(e);
            DebugDialog.getInstance().addLog(LOG_TAG, "" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCode is not checked. The grant results go to AntiConfigManager, and the scene is
        // reported whatever was granted.
        AntiConfigManager.onPermissionResult(permissions, grantResults, dataTypes);
        AntiConfigManager.reportScene(sceneType,
                4,
                dataTypes, actionInfo);
    }
}
