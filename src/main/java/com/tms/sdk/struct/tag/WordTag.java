/*
 * Two-byte counterpart of ByteTag: a range-checked int value, an optional label for toString, and
 * a big-endian two-byte encoding; equality and hashing use the stored int only.
 */
package com.tms.sdk.struct.tag;

import com.tms.sdk.utils.ByteUtils;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>WordTag实现了2字节标签。
 */
public class WordTag implements Tag{
	public static final int   TAG_SIZE  = 2;
	
	// 允许原始数值和无符号数值
	private static final int MAX_VALUE = 0xffff;
	/**
	 * Lower bound is -128 as in ByteTag, so a value such as -200 is rejected even though it fits
	 * in a short.
	 */
	private static final int MIN_VALUE = -128;
	
	private final int tag;
	private final String message;
	
	public WordTag(int tag)  throws IllegalArgumentException {
		this(tag, null);
	}
	
	public WordTag(int tag, String message) throws IllegalArgumentException {
		if( tag < MIN_VALUE || tag > MAX_VALUE )
			throw new IllegalArgumentException(
						"The specified tag is out of range [-128 ~ 65535]" );
		this.tag     = tag;
		this.message = message;
	}
	
	@Override
	public boolean equals(Object object) {
		if( object == null ) return false;
		if( object == this ) return true;
		// 只判断数值是否相等
		if( object.getClass() != this.getClass() ) return false;
		return this.tag == ((WordTag)object).tag ? true : false;
	}
	
	@Override
	public byte[] getAsBytes() {
		// Big-endian order: 0x9F26 gives {0x9F, 0x26}, and a negative tag such as -1 gives {0xFF,
		// 0xFF}.
		return new byte[]{ (byte)(this.tag >>> 8), (byte)(this.tag) };
	}

	/**
	 * 获取Tag的原始数值。该数值保持原始数值，范围是[-128 ~ 65535]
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
		return prime + this.tag;
	}

	@Override
	public String toString() {
		if( message != null )
			return "tag-" + ByteUtils.toHexString((short)this.tag) + "(" + message + ")";
		return "tag-" + ByteUtils.toHexString((short)this.tag);
	}
	
	/**
	 * 通过int值（0~65535）构造WordTag。
	 */
	public static WordTag valueOf(int value) {
		// The mask keeps the low 16 bits, e.g. 0x12345 becomes 0x2345, so the range check always
		// passes.
		return new WordTag(value & 0xffff);
	}

}
