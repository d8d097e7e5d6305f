package com.tms.sdk.struct.tag;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>NoneTag没有具体标签数值。
 */
public class NoneTag implements Tag{
	/**
	 * Shared instance for data that has no tag; it writes zero tag bytes.
	 */
	public static NoneTag INSTANCE = new NoneTag();
	
	@Override
	public byte[] getAsBytes() {
		// 空数据，而不是null，避免调用错误。
		return new byte[0];
	}

	/**
	 * 该类型的Tag没有具体的标签数值。
	 * @return 0
	 */
	@Override
	public int getTag() {
		// Zero here means no tag, so callers must check getTagSize rather than the value.
		return 0;
	}

	@Override
	public int getTagSize() {
		return 0;
	}

}
