package com.ralvelor.uwb;

import java.util.Objects;

/**
 * Enumeration of capability TLV parameters <P>Capability TLV parameters are the set of
 * configurations defined by NXP to get the device capability</P>
 *
 * @hide
 */
public final class NxpUwbDeviceCapabilityTlv {

    /**
     * mLength is kept exactly as the caller passes it. Nothing checks it against mValue.length, so
     * the two can disagree.
     */
    private int mLength;
    private byte[] mValue;
    private String mType;

    public NxpUwbDeviceCapabilityTlv(String type, int length, byte[] value) {
        this.mType = type;
        this.mLength = length;
        this.mValue = value;
    }

    /*
     * Compare NxpUwb Capability Tlv objects for equality by their type
     */
    @Override
    public boolean equals(Object obj) {

        // Equality uses only mType, so two TLVs with the same type but different values compare
        // equal. No hashCode override is shown, so hash-based collections will not follow this
        // rule.
        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        NxpUwbDeviceCapabilityTlv param = (NxpUwbDeviceCapabilityTlv) obj;
        return (Objects.equals(mType, param.mType));
    }

    /**
     * Get the length of the value corresponding to type
     */
    public int getLength() {
        return mLength;
    }

    /**
     * Get the type of the TLV object
     *
     * @return Type of the TLV
     */
    public String getType() {
        return mType;
    }

    /**
     * Get the value of the TLV object
     *
     * @return Value of the TLV object
     */
    public byte[] getValue() {
        // Returns a copy so callers cannot change the stored array. This throws if the TLV was
        // built with a null value.
        return mValue.clone();
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("NxpUwbDeviceCapabilityTlv { ").append("Type='").append(mType).append('\'')
                .append(", Length=").append(mLength).append(", Value=")
                .append(NxpUwbUtil.toHexString(mValue)).append('}');
        return strBuilder.toString();
    }

}
