/*
 * Describes one card instance as the server lists it, decoded by Gson. It holds the instance id,
 * plus install, shift-in, shift-out and activation states as strings, and a nested ExtraInfo
 * object. Both toString methods build log text from these fields.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SnbSeCardInfo {

    @SerializedName("instance_id")
    public String instanceId;

    @SerializedName("extra_info")
    public ExtraInfo extraInfo;

    @SerializedName("install_status")
    public String installStatus;

    /**
     * The fields are spelled shitInEnabled and shitOutEnabled, but SerializedName binds them to
     * shift_in_able and shift_out_able, so renaming the fields does not change decoding.
     */
    @SerializedName("shift_in_able")
    public String shitInEnabled;

    @SerializedName("shift_out_able")
    public String shitOutEnabled;

    @SerializedName("activation_status")
    public String activationStatus;

    /**
     * Its JSON keys are camelCase, unlike the snake_case keys of the outer object.
     */
    @Keep
    public static class ExtraInfo {
        @SerializedName("instanceID")
        public String instanceID;

        @SerializedName("token")
        public String token;

        @SerializedName("cardType")
        public int cardType;

        @SerializedName("cardLabel")
        public String cardLabel;

        @SerializedName("cardUID")
        public String cardUID;

        @SerializedName("cardStatus")
        public int cardStatus;

        @SerializedName("flymeID")
        public int flymeID;

        /**
         * Leaves out token and cardStatus, and puts no separator between the instance id and
         * card_type.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("instanceID:").append(instanceID);
            sb.append("card_type:").append(cardType);
            sb.append('/').append("card_label:").append(cardLabel);
            sb.append('/').append("cardUID:").append(cardUID);
            sb.append('/').append("flymeID:").append(flymeID);
            return sb.toString();
        }
    }

    /**
     * A null extraInfo prints as "null" instead of failing.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("instance id:").append(instanceId);
        sb.append('/').append("install status:").append(installStatus);
        sb.append('/').append("shift_in_able:").append(shitInEnabled);
        sb.append('/').append("shift_out_able:").append(shitOutEnabled);
        sb.append('/').append("activation status:").append(activationStatus);
        sb.append('/').append("extraInfo:").append(extraInfo == null ? "null" : extraInfo.toString());
        return sb.toString();
    }
}
