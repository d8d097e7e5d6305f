package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.struct.tag.ByteTag;
import com.tms.sdk.utils.ByteBuffer;
import com.tms.sdk.utils.ByteUtils;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>SimpleTLV表示最简单的TLV格式PDU数据。<br>
 * TLV-VALUE的构造采用如下规则：<br>
 * 可支持字节/字节序列/PDU序列的构造。<br>
 * <pre>
 *	Tag(1 byte)  Length(1 byte)  Value(ByteBuffer)
 * </pre>
 * 或者为：
 * <pre>
 *	Tag(1 byte)  Length(3 byte)  Value(ByteBuffer)
 * </pre>
 */
public class SimpleTLV implements PDU {
	// 缺省为0
	private byte tag;
	/**
	 * Value bytes. A null value encodes as length 0.
	 */
	private ByteBuffer value;

	/**
	 * 构造一个空的简单TLV数据
	 */
	public SimpleTLV(){
		// 其他内容为空
		this.tag = 0;
	}

	/**
	 * 设置当前TLV的PDU数据。
	 * @param pdu 当前TLV的PDU数据
	 */
	public void setPDUBytes(byte[] pdu) {
		setPDUBytes(new ByteBuffer(pdu));
	}

	/**
	 * 设置当前TLV的PDU数据。
	 * @param pdu 当前TLV的PDU数据
	 */
	public void setPDUBytes(ByteBuffer pdu) {
		// 解析tag、length以及value
		if( pdu == null || pdu.size() < 2 )
			throw new IllegalArgumentException("Invalid SimpleTLV, too short pdu.");

		// 读取标签
		this.tag = pdu.removeByte();

		// 读取长度
		int vlen = pdu.removeByte() & 0xff;

		// 支持偶有的三字节长度定义格式
		if(vlen == 0xff) {
			// 扩展到三个字节
			vlen = pdu.removeShort() & 0xffff;
		}

		// 读取值
		this.value = pdu.removeByteBuffer(vlen);
	}

	/**
	 * 通过给定的标签构造一个没有值的简单TLV数据。
	 * @param tag TLV标签
	 */
	public SimpleTLV(byte tag) {
		this.tag = tag;
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签
	 * @param value 值为一个字节的数值。
	 */
	public SimpleTLV(byte tag, byte value) {
		this(tag, ByteBuffer.newByte(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签
	 * @param value 值为字节数组数值。
	 */
	public SimpleTLV(byte tag, byte ... value) {
		this(tag, ByteBuffer.newBytes(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签
	 * @param value 值为字节数组数值。
	 */
	public SimpleTLV(byte tag, byte[] value, int offset, int length) {
		this(tag, ByteBuffer.newBytes(value, offset, length));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签
	 * @param value 值为双字节的数值。
	 */
	public SimpleTLV(byte tag, short value) {
		this(tag, ByteBuffer.newInt16(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签
	 * @param value 值为四字节的数值。
	 */
	public SimpleTLV(byte tag, int value) {
		this(tag, ByteBuffer.newInt32(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签
	 * @param value 值为八字节的数值。
	 */
	public SimpleTLV(byte tag, long value) {
		this(tag, ByteBuffer.newInt64(value));
	}
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签
	 * @param value 值为ByteBuffer数值。
	 */
	public SimpleTLV(byte tag, ByteBuffer value) {
		// The buffer is kept as given, not copied, so later changes to it also change this TLV.
		this.tag = tag;
		this.value = value;
	}
	
	/**
	 * 通过给定的标签构造一个没有值的简单TLV数据。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取，为null时标签为0。
	 */
	public SimpleTLV(ByteTag tag) {
		if( tag == null )
			this.tag = 0;
		else
			this.tag = (byte)tag.getTag();
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为一个字节的数值。
	 */
	public SimpleTLV(ByteTag tag, byte value) {
		this(tag, ByteBuffer.newByte(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为字节数组数值。
	 */
	public SimpleTLV(ByteTag tag, byte ... value) {
		this(tag, ByteBuffer.newBytes(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * 当使用字节序列构造TLV时，传入的字节序列会被直接设置给Value属性。
	 * 字节序列构造SimpleTLV时需要注意避免相关属性被外部修改。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为字节数组数值。
	 */
	public SimpleTLV(ByteTag tag, byte[] value, int offset, int length) {
		this(tag, ByteBuffer.newBytes(value, offset, length));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为双字节的数值。
	 */
	public SimpleTLV(ByteTag tag, short value) {
		this(tag, ByteBuffer.newInt16(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为四字节的数值。
	 */
	public SimpleTLV(ByteTag tag, int value) {
		this(tag, ByteBuffer.newInt32(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取。
	 * @param value 值为八字节的数值。
	 */
	public SimpleTLV(ByteTag tag, long value) {
		this(tag, ByteBuffer.newInt64(value));
	}
	
	/**
	 * 通过给定的标签和值构造一个简单的TLV数据。
	 * @param tag TLV标签，该Tag的数值通过getTag方法获取，为null时标签为0。
	 * @param value 值为ByteBuffer数值。
	 */
	public SimpleTLV(ByteTag tag, ByteBuffer value) {
		if( tag == null )
			this.tag = 0;
		else
			this.tag = (byte)tag.getTag();
		this.value = value;
	}
	
	/**
	 * 该方法要求传入的数据必须是以一个TAG开始，而不能是其他PDU数据，
	 * 也就是说，该方法只解析一个且仅一个TLV数据。如果传入的数据
	 * 少于两个字节，则会抛出错误。
	 * @param tlv 要解析的TLV
	 * @return 构造的TLV数据
	 */
	public static SimpleTLV removeTLV(ByteBuffer tlv) {
		// Reads exactly one TLV from the front of the buffer and consumes it; any bytes after it
		// stay in the buffer.
		SimpleTLV result = new SimpleTLV();
		result.setPDUBytes(tlv);
		
		return result;
	}

	@Override
	public byte[] getPDUBytes() {
        ByteBuffer buffer = new ByteBuffer(getPDULength());

        // 先追加标签
        buffer.appendByte(tag);

        // 然后追加长度
        int vlen = getValueLength();

        // Lengths up to 254 take one byte; 255 to 65535 are written as FF followed by the length
        // high byte first. For example, 255 becomes FF 00 FF.
        if( vlen < 0xff ) {
            // 追加长度
            buffer.appendByte((byte) vlen);
        }
        else if( vlen <= 0xffff ) {
            // 追加长度
            buffer.appendByte((byte) 0xff);
            buffer.appendByte((byte) ((vlen >>> 8) & 0xff)); // 高字节
            buffer.appendByte((byte) (vlen & 0xff));
        }
        else {
            throw new IllegalArgumentException("Too large value length for SimpleTLV: " + vlen);
        }

        // 只有存在数据时才追加
        if (vlen > 0) {
            buffer.appendBuffer(value);
        }

        return buffer.getData();
	}
	
	@Override
	public int getPDULength() {		
		int vlen = getValueLength();
		
		int lengthSize = 0;
		if( vlen < 0xff ) {
			// 一字节长度
			lengthSize = 1;
		}
		else if( vlen <= 0xffff ) {
			// 三字节长度
			lengthSize = 3;
		}
		else {
			throw new IllegalArgumentException("Too large value length for SimpleTLV: " + vlen);
		}
		
		// The total is the tag byte, plus 1 or 3 length bytes, plus the value length; a 300-byte
		// value gives 1 + 3 + 300 = 304.
		return 1 + lengthSize + vlen;
	}
	
	/**
	 * 获取当前TLV数据的Tag。
	 * @return 当前TLV数据的Tag
	 */
	public byte getTag() {
		return tag;
	}
	
	/**
	 * 获取当前TLV数据的值。
	 * @return 当前TLV数据的值
	 */
	public ByteBuffer getValue() {
		return value;
	}

	/**
	 * 获取当前TLV数据的值的长度。
	 * @return 当前TLV数据的值的长度
	 */
	public int getValueLength() {
		ByteBuffer value = this.value;
		if(value == null) return 0;
		return value.size();
	}
	
	/**
	 * 解析指定的数据，期望其中包含和当前一样的Tag参数数值，如果不包含，则返回false。
	 * @param tlv TLV数据缓冲区
	 * @param checkTag 是否检查标签
	 * @return 是否包含指定的Tag数值
	 */
	public boolean parseTLV(ByteBuffer tlv, boolean checkTag) {
		// Only the first byte is read before deciding, so a tag mismatch leaves the buffer
		// untouched.
		if(tlv == null || tlv.size() < 2 ) 
			throw new IllegalArgumentException("Invalid SimpleTLV, too short pdu.");
		
		// 直接检查Tag是否相等
		byte tag = tlv.getByteAt(0);
		// A tag of 0 accepts any tag, and a successful parse replaces this object's tag with the
		// one read.
		if( this.tag == 0 || !checkTag || tag == this.tag ) {
			// 解析、并且更新
			setPDUBytes(tlv);
			
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * 设置当前TLV标签。
	 * @param tag 当前TLV标签
	 */
	public void setTag(byte tag) {
		this.tag = tag;
	}

	/**
	 * 更新当前TLV的值。
	 * @param data 新的TLV数据
	 */
	public void setValue(ByteBuffer data)  {
		this.value = data;
	}
	
	@Override
	public String toString() {
		// 处理数据内容
		byte[] content = getPDUBytes();
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("<SimpleTLV>");
		buffer.append("[size=").append(content.length).append(", ")
			  .append("tag=").append( ByteUtils.toHexString(tag) ).append(", ")
		      .append("value=").append( ByteUtils.toHexString(content) ).append("]");
		
		return buffer.toString();
	}

}
