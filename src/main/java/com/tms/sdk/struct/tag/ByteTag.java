/*
 * Holds a one-byte tag value with an optional label that only toString uses; equals and hashCode
 * compare the stored int alone, and getAsBytes emits it as a single byte.
 */
package com.tms.sdk.struct.tag;

import com.tms.sdk.utils.ByteUtils;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>ByteTag实现了1字节标签。
 */
public class ByteTag implements Tag{
	public static final int   TAG_SIZE  = 1;
	
	// 允许原始数值和无符号数值
	private static final int MAX_VALUE = 0xff;
	/**
	 * Both signed and unsigned forms are accepted, so -1 and 255 both encode to byte 0xFF yet
	 * compare unequal, because equals and hashCode use the stored int.
	 */
	private static final int MIN_VALUE = -128;
	
	private final int tag;
	private final String message;
	
	public ByteTag(int tag) throws IllegalArgumentException {
		this(tag, null);
	}
	
	public ByteTag(int tag, String message) throws IllegalArgumentException {
		if( tag < MIN_VALUE || tag > MAX_VALUE )
			throw new IllegalArgumentException(
						"The specified tag is out of range [-128 ~ 255]" );
		this.tag     = tag;
		this.message = message;
	}
	
	@Override
	public boolean equals(Object object) {
		if( object == null ) return false;
		if( object == this ) return true;
		// 只判断数值是否相等
		if( object.getClass() != this.getClass() ) return false;
		return this.tag == ((ByteTag)object).tag ? true : false;
	}
	
	@Override
	public byte[] getAsBytes() {
		return new byte[]{ (byte)this.tag };
	}

	/**
	 * 获取Tag的原始数值。该数值保持原始数值，范围是[-128 ~ 255]
	 */
	@Override
	public int getTag() {
		return this.tag;
	}

	@Override
	public int getTagSize() {
		return TAG_SIZE;
	}

	@Override
	public int hashCode() {
		final int prime  = 31;
		// 31 + tag stays consistent with equals because both depend only on tag.
		return prime + this.tag;
	}
	
	@Override
	public String toString() {
		if( message != null )
			return "tag-" + ByteUtils.toHexString((byte)this.tag) + "(" + message + ")";
		return "tag-" + ByteUtils.toHexString((byte)this.tag);
	}
	
	/**
	 * 通过int值（0~255）构造ByteTag。
	 */
	public static ByteTag valueOf(int value) {
		// Masking maps any int into 0..255, e.g. -1 becomes 255, so this factory never hits the
		// range check.
		return new ByteTag(value & 0xff);
	}

}
