/*
 * Groups Android permission names into public static lists, one per kind of access, and loads
 * localized display labels for those kinds from the library's string resources for each instance.
 * The static initializer fills the lists once when the class is first loaded, before any
 * constructor runs, so callers can read them without creating an instance. Each instance resolves
 * its labels in the constructor from the given context's resources.
 */
package flyme.support.v7.util;

import android.Manifest;
import android.content.Context;

import flyme.support.v7.appcompat.R;

import java.util.ArrayList;

public class PermissionStrings {
    /**
     * Each list holds the manifest permission strings for one kind of access; the filled lists
     * hold one entry each, except location and bluetooth, which hold two. The lists are mutable
     * and shared across the process, so an add or remove anywhere changes them for every reader.
     */
    public static ArrayList<String> callPhonePermissions = new ArrayList<String>();
    public static ArrayList<String> readContactsPermissions = new ArrayList<String>();
    public static ArrayList<String> readSmsPermissions = new ArrayList<String>();
    public static ArrayList<String> changeNetworkStatePermissions = new ArrayList<String>();
    public static ArrayList<String> changeWifiStatePermissions = new ArrayList<String>();
    public static ArrayList<String> locationPermissions = new ArrayList<String>();
    public static ArrayList<String> recordAudioPermissions = new ArrayList<String>();
    public static ArrayList<String> cameraPermissions = new ArrayList<String>();
    public static ArrayList<String> bluetoothPermissions = new ArrayList<String>();
    public static ArrayList<String> receiveBootCompletedPermissions = new ArrayList<String>();
    public static ArrayList<String> readCallLogPermissions = new ArrayList<String>();
    public static ArrayList<String> readSmsCompatPermissions = new ArrayList<String>();
    public static ArrayList<String> readPhoneStatePermissions = new ArrayList<String>();
    public static ArrayList<String> nfcPermissions = new ArrayList<String>();
    public static ArrayList<String> writeContactsPermissions = new ArrayList<String>();
    public static ArrayList<String> writeSmsPermissions = new ArrayList<String>();
    public static ArrayList<String> sendSmsPermissions = new ArrayList<String>();
    public static ArrayList<String> receiveSmsPermissions = new ArrayList<String>();
    public static ArrayList<String> sendMmsPermissions = new ArrayList<String>();
    public static ArrayList<String> readPhoneNumbersPermissions = new ArrayList<String>();
    public static ArrayList<String> receiveMmsPermissions = new ArrayList<String>();
    public static ArrayList<String> writeCallLogPermissions = new ArrayList<String>();
    public static ArrayList<String> writeSettingsPermissions = new ArrayList<String>();
    public static ArrayList<String> processOutgoingCallsPermissions = new ArrayList<String>();
    public static ArrayList<String> systemAlertWindowPermissions = new ArrayList<String>();
    public static ArrayList<String> internetPermissions = new ArrayList<String>();
    
    // Display labels for the permission groups
    private String callLabel;
    private String contactsLabel;
    private String readSmsLabel;
    private String gprsLabel;
    private String wifiLabel;
    private String locationLabel;
    private String recordAudioLabel;
    private String cameraLabel;
    private String bluetoothLabel;
    private String bluetoothAdminLabel;
    private String callLogLabel;
    private String mmsLabel;
    private String recordAudioPhoneLabel;
    private String nfcLabel;
    private String writeContactsLabel;
    private String writeSmsLabel;
    
    private String sendSmsLabel;
    private String receiveSmsLabel;
    private String sendMmsPrefixLabel;
    private String sendMmsLabel;
    private String receiveMmsLabel;
    private String writeCallLogLabel;
    private String writeSettingsLabel;
    private String processOutgoingCallsLabel;
    private String systemAlertWindowLabel;
    private String onlineInternetLabel;

    /**
     * Labels are read eagerly here, so the context's resources must be usable at construction; the
     * static lists need no context.
     */
    public PermissionStrings(Context context) {
        loadLabels(context);
    }

    static {
        // Runs once per class loader, before the first access to any list; location gets coarse
        // before fine, and bluetooth gets BLUETOOTH before BLUETOOTH_ADMIN, which is the order
        // callers see when iterating.
        callPhonePermissions.add(Manifest.permission.CALL_PHONE);
        readContactsPermissions.add(Manifest.permission.READ_CONTACTS);
        readSmsPermissions.add(Manifest.permission.READ_SMS);
        changeNetworkStatePermissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        changeWifiStatePermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        recordAudioPermissions.add(Manifest.permission.RECORD_AUDIO);
        cameraPermissions.add(Manifest.permission.CAMERA);
        bluetoothPermissions.add(Manifest.permission.BLUETOOTH);
        bluetoothPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        receiveBootCompletedPermissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        readCallLogPermissions.add(Manifest.permission.READ_CALL_LOG);
        // READ_SMS is placed in both readSmsPermissions and readSmsCompatPermissions, so the two
        // lists hold equal contents while remaining separate objects.
        readSmsCompatPermissions.add(Manifest.permission.READ_SMS);
        nfcPermissions.add(Manifest.permission.NFC);
        writeContactsPermissions.add(Manifest.permission.WRITE_CONTACTS);
        // WRITE_SMS is added as a literal permission string rather than through a
        // Manifest.permission constant.
        writeSmsPermissions.add("android.permission.WRITE_SMS");
        
        sendSmsPermissions.add(Manifest.permission.SEND_SMS);
        receiveSmsPermissions.add(Manifest.permission.RECEIVE_SMS);
        receiveMmsPermissions.add(Manifest.permission.RECEIVE_MMS);
        writeCallLogPermissions.add(Manifest.permission.WRITE_CALL_LOG);
        processOutgoingCallsPermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        systemAlertWindowPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        internetPermissions.add(Manifest.permission.INTERNET);
    }

    /**
     * Each label is resolved through context.getResources(), so its text follows that context's
     * locale and configuration at construction time and is not refreshed if the configuration
     * later changes.
     */
    private void loadLabels(Context context) {
        callLabel = context.getResources().getString(R.string.mz_pm_call);
        contactsLabel = context.getResources().getString(R.string.mz_pm_contacts);
        readSmsLabel = context.getResources().getString(R.string.mz_pm_r_sms);
        gprsLabel = context.getResources().getString(R.string.mz_pm_set_gprs_on);
        wifiLabel = context.getResources().getString(R.string.mz_pm_set_wifi_on);
        locationLabel = context.getResources().getString(R.string.mz_pm_location);
        recordAudioLabel = context.getResources().getString(R.string.mz_pm_recordaudio_local);
        cameraLabel = context.getResources().getString(R.string.mz_pm_camera);
        bluetoothLabel = context.getResources().getString(R.string.mz_pm_set_bluetooth_on);
        // bluetoothAdminLabel, writeContactsLabel and writeSmsLabel are set without a resource
        // lookup.
        bluetoothAdminLabel = "";
        callLogLabel = context.getResources().getString(R.string.mz_pm_call_log);
        mmsLabel = context.getResources().getString(R.string.mz_pm_r_mms);
        recordAudioPhoneLabel = context.getResources().getString(R.string.mz_pm_recordaudio_phone);
        nfcLabel = context.getResources().getString(R.string.mz_pm_nfc);
        writeContactsLabel = "";
        writeSmsLabel = "";
        
        // Of the labels set below, only sendSmsLabel, sendMmsLabel and onlineInternetLabel come
        // from resources; the rest get empty strings.
        sendSmsLabel = context.getResources().getString(R.string.mz_pm_s_sms);
        receiveSmsLabel = "";
        sendMmsPrefixLabel = "";
        sendMmsLabel = context.getResources().getString(R.string.mz_pm_s_mms);
        receiveMmsLabel = "";
        writeCallLogLabel = "";
        writeSettingsLabel = "";
        processOutgoingCallsLabel = "";
        systemAlertWindowLabel = "";
        onlineInternetLabel = context.getResources().getString(R.string.mz_pm_online_intenert);
    }
}
