/*
 * Maps Android permission and permission-group names to localized descriptions read from string
 * resources, so callers can show a readable label for a permission name they receive.
 * getPolicyModifyPermissionMap builds a fresh map from the given context on every call.
 * getPolicyModifyPerKey is a single lookup over that map that falls back to the name itself. No
 * state is kept between calls, so each result follows the strings the context resolves at that
 * moment.
 */
package com.meizu.flyme.policy.sdk.util

import android.content.Context
import com.meizu.flyme.policy.sdk.R

/**
 * @Description 隐私权限工具类
 */
object PolicySdkPermissionManifestUtils {
    const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"

    const val ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"
    const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    /**
     * Group names use the android.permission-group prefix, so a lookup can pass either a single
     * permission or a whole group and get the same text for both.
     */
    const val LOCATION_GROUP = "android.permission-group.LOCATION"
    const val ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION"
    const val WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"
    const val CALENDAR_GROUP = "android.permission-group.CALENDAR"
    const val WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"
    const val CALL_LOG_GROUP = "android.permission-group.CALL_LOG"
    const val WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
    const val CONTACTS_GROUP = "android.permission-group.CONTACTS"
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
    const val MICROPHONE_GROUP = "android.permission-group.MICROPHONE"
    const val READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
    const val ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION"
    const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
    const val READ_MEDIA_AURAL_GROUP = "android.permission-group.READ_MEDIA_AURAL"
    const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
    const val READ_MEDIA_VISUAL_GROUP = "android.permission-group.READ_MEDIA_VISUAL"

    /**
     * Several keys share one resource: coarse location, background location and the location group
     * all resolve to the location text, while fine location has its own. READ_PHONE_STATE,
     * ACTIVITY_RECOGNITION and ACCESS_MEDIA_LOCATION have no group entry.
     */
    fun getPolicyModifyPermissionMap(context: Context): Map<String, String> {
        val resultMap = mutableMapOf<String, String>()
        resultMap[READ_PHONE_STATE] =
            context.getString(R.string.policy_sdk_permission_read_phone_state)
        resultMap[ACCESS_COARSE_LOCATION] =
            context.getString(R.string.policy_sdk_permission_location)
        resultMap[ACCESS_FINE_LOCATION] =
            context.getString(R.string.policy_sdk_permission_fine_location)
        resultMap[ACCESS_BACKGROUND_LOCATION] =
            context.getString(R.string.policy_sdk_permission_location)
        resultMap[LOCATION_GROUP] = context.getString(R.string.policy_sdk_permission_location)
        resultMap[ACTIVITY_RECOGNITION] =
            context.getString(R.string.policy_sdk_permission_activity_recognition)
        resultMap[WRITE_CALENDAR] = context.getString(R.string.policy_sdk_permission_write_calendar)
        resultMap[CALENDAR_GROUP] = context.getString(R.string.policy_sdk_permission_write_calendar)
        resultMap[WRITE_CALL_LOG] = context.getString(R.string.policy_sdk_permission_write_call_log)
        resultMap[CALL_LOG_GROUP] = context.getString(R.string.policy_sdk_permission_write_call_log)
        resultMap[WRITE_CONTACTS] = context.getString(R.string.policy_sdk_permission_write_contacts)
        resultMap[CONTACTS_GROUP] = context.getString(R.string.policy_sdk_permission_write_contacts)
        resultMap[RECORD_AUDIO] = context.getString(R.string.policy_sdk_permission_record_audio)
        resultMap[MICROPHONE_GROUP] = context.getString(R.string.policy_sdk_permission_record_audio)
        resultMap[ACCESS_MEDIA_LOCATION] =
            context.getString(R.string.policy_sdk_permission_access_media_location)
        resultMap[READ_MEDIA_AUDIO] =
            context.getString(R.string.policy_sdk_permission_read_media_audio)
        resultMap[READ_MEDIA_AURAL_GROUP] =
            context.getString(R.string.policy_sdk_permission_read_media_audio)
        // Images, video and the visual media group collapse to one shared media description, while
        // audio and its aural group use a separate one.
        resultMap[READ_MEDIA_IMAGES] =
            context.getString(R.string.policy_sdk_permission_read_media)
        resultMap[READ_MEDIA_VIDEO] =
            context.getString(R.string.policy_sdk_permission_read_media)
        resultMap[READ_MEDIA_VISUAL_GROUP] =
            context.getString(R.string.policy_sdk_permission_read_media)
        return resultMap
    }

    /**
     * Rebuilds the full map for each lookup and returns the stored text. For a name with no entry,
     * such as android.permission.CAMERA, it returns that same name unchanged, so the result is
     * never null.
     */
    fun getPolicyModifyPerKey(context: Context, permissionKey: String): String {
        return getPolicyModifyPermissionMap(context)[permissionKey] ?: permissionKey
    }
}
