/*
 * Describes one parameter, either as a type, length and value triple or as a type with a status
 * byte. The constructor used decides which fields are set, and the rest keep their defaults of 0
 * or null.
 */
package com.ralvelor.uwb;

import java.util.Objects;

/**
 * Parameter.
 */
public final class NxpUwbParameterTLV {
	private byte mParamStatus;
	private String mType;
	private int mLength;
	private byte[] mValue;

	public NxpUwbParameterTLV(String Type, int Length, byte[] Value) {
		mType = Type;
		mLength = Length;
		mValue = Value;
	}

	public NxpUwbParameterTLV(String Type, byte Status) {
		mType = Type;
		mParamStatus = Status;
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares only the type string, so two parameters with the same type but a
		// different length, value or status are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		  NxpUwbParameterTLV nxpUwbParameterTLV = (NxpUwbParameterTLV) o;
		return Objects.equals(mType, nxpUwbParameterTLV.mType);
	}

	public int getLength() {
		return mLength;
	}

	public byte getParamStatus() {
		return mParamStatus;
	}

	public String getType() {
		return mType;

	}

	public byte[] getValue() {
		// Returns null for an object built in the status form; otherwise it returns a copy the
		// caller can change freely.
		return mValue == null ? null : mValue.clone();
	}

	@Override
	public String toString() {
		return "NxpUwbParameterTLV {"
				+ " Type='"
				+ mType
				+ '\''
				+ ", Length="
				+ mLength
				+ ", Value="
				+ NxpUwbUtil.toHexString(mValue)
				+ ", paramstatus="
				+ mParamStatus
				+ '}';
	}
}
