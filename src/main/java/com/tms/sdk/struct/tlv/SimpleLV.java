/*
 * Length-value PDU whose value may be a byte array, a single Byte, a ByteBuffer or another PDU.
 * getValueLength measures the value, getPDULength adds the size of the length prefix, and
 * getPDUBytes writes prefix then value into a buffer sized by getPDULength. The prefix is one byte
 * for lengths under 0xFF, otherwise 0xFF followed by a big-endian 16-bit length. Decoding goes
 * through a PDUDecodeTemplate, either the one attached to an instance or one passed to the static
 * decode, and yields a new object.
 */
package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.struct.PDUDecodeTemplate;
import com.tms.sdk.utils.ByteBuffer;
import com.tms.sdk.utils.ByteUtils;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>SimpleLV表示没有TAG的Length-Value类型的简单PDU数据。
 * 该类只是简单记录了数据的长度和值。该类数据的语义通常依赖于上下文数据。<br>
 * LV-VALUE的构造采用如下规则：<br>
 * 可支持字节/字节序列/PDU序列的构造。<br>
 * <pre>
 *	Length(1 byte)  Value(unknown bytes)
 * </pre>
 */
public class SimpleLV<T> implements PDU{

	private String name;
	private T value;

	/**
	 * Needed only by the instance decode; stays null unless given to the three-argument
	 * constructor or setDecodeTemplate.
	 */
	private PDUDecodeTemplate<T> decodeTemplate;

	/**
	 * 构造一个空的简单LV数据
	 */
	public SimpleLV(){
		// nothing to do
	}
	
	/**
	 * 返回解码数据模板对象。
	 * @return PDUDecodeTemplate<T> 解码数据模板对象
	 */
	public PDUDecodeTemplate<T> getDecodeTemplate() {
		return decodeTemplate;
	}

	/**
	 * 通过预连接的PDUDecodeTemplate解码给定缓冲区中的Value数据，
	 * 并返回一个新的SimpleLV对象。
	 * @return SimpleLV<T>
	 */
	public SimpleLV<T> decode(ByteBuffer buffer) {
		// 根据模板解码，并且构造新的对象
		PDUDecodeTemplate<T> template = getDecodeTemplate();
		
		if( template == null )
			throw new IllegalArgumentException("Cannot decode SimpleLV data, missing decodeTemplate.");
		
		// The template reads the value straight from buffer; no length prefix is consumed here, so
		// the caller must supply just the value bytes.
		T decodedValue = template.decode(buffer);
		
		// Builds a new object carrying over name and template; this instance keeps its old value.
		return new SimpleLV<T>(name, decodedValue, this.decodeTemplate);
	}
	
	/**
	 * 使用给定的值Value构造一个简单的LV类型的数据。
	 * 这里没有给定的名称name。
	 * @param value 给定的值
	 */
	public SimpleLV(T value) {
		this(null, value);
	}
	
	/**
	 * 构造指定名称的简单的LV数据。
	 */
	public SimpleLV(String name, T value) {
		this(name, value, null);
	}
	
	/**
	 * 构造指定名称的简单的LV数据。
	 * 需要给定PDUDecodeTemplate参数，
	 * 用于在执行SimpleLV.decode方法时使用该PDUDecodeTemplate参数解析ByteBuffer数据。
	 */
	public SimpleLV(String name, T value, PDUDecodeTemplate<T> decodeTemplate) {
		this.name = name;
		this.value = value;
		this.decodeTemplate = decodeTemplate;
	}
	
	/**
	 * 从ByteBuffer数据的头部解析一段Value数据，并将其转换为SimpleLV数据。
	 * 该方法假设传入的数据长度也是Value数据的长度。对于一些需要带长度通过
	 * 解码实现的自定义数据，需要在传入进来之前处理。
	 * @param buffer
	 * @param template 
	 * @return 构造的SimpleLV<?>数据。
	 */
	public static <T> SimpleLV<?> decode(ByteBuffer buffer, PDUDecodeTemplate<T> template) {
		// 解码
		if( template == null ) 
			throw new IllegalArgumentException("Cannot decode SimpleLV data, missing decodeTemplate.");
		
		T value = template.decode(buffer);
		
		// The result has no name and no template, so calling the instance decode on it throws
		// unless setDecodeTemplate is called first.
		return new SimpleLV<T>(value);
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public byte[] getPDUBytes() {
        ByteBuffer buffer = new ByteBuffer(getPDULength());

        // 先追加长度
        int vlen = getValueLength();

        // 0xFF serves as the escape byte, so a length of exactly 255 takes the three-byte form FF
        // 00 FF.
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
            throw new IllegalArgumentException("Too large value length for SimpleLV: " + vlen);
        }

        // A null value has length 0, so only the single prefix byte 00 is written.
        if( value != null ) {
            if (value instanceof byte[]) {
                buffer.appendByteArray((byte[]) value);
            } else if (value instanceof Byte) {
                buffer.appendByte((Byte) value);
            } else if (value instanceof ByteBuffer) {
                buffer.appendBuffer((ByteBuffer) value);
            } else if (value instanceof PDU) {
                ((PDU) value).writeTo(buffer);
            } else {
                throw new IllegalArgumentException("Unknown PDU value type: " + this.value.getClass());
            }
        }
		
		return buffer.getData();
	}
	
	@Override
	public int getPDULength() {		
		int vlen = getValueLength();
		
		int lengthSize = 0;
		// Must use the same thresholds as getPDUBytes, whose buffer is sized from this result;
		// e.g. a 300-byte value gives 3 + 300 = 303.
		if( vlen < 0xff ) {
			// 一字节长度
			lengthSize = 1;
		}
		else if( vlen <= 0xffff ) {
			// 三字节长度
			lengthSize = 3;
		}
		else {
			throw new IllegalArgumentException("Too large value length for SimpleLV: " + vlen);
		}
		
		return lengthSize + vlen;
	}
	
	public T getValue() {
		return value;
	}
	
	public int getValueLength() {
		if( value == null ) {
			return 0;
		}
		
		int vlen;
		if( value instanceof byte[] ) {
			vlen = ((byte[])value).length;
		}
		else if( value instanceof Byte ) {
			vlen = 1;
		}
		else if( value instanceof ByteBuffer ) {
			vlen = ((ByteBuffer)value).size();
		}
		else if( value instanceof PDU ) {
			// A nested PDU counts its full encoded length, including its own header bytes.
			vlen = ((PDU)value).getPDULength();
		}
		else {
			throw new IllegalArgumentException("Unknown PDU value type: " + this.value.getClass());
		}
		
		return vlen;
	}
	
	/**
	 * 设置Value数据解码器模板对象。
	 * @param decodeTemplate 数据解码器
	 */
	public void setDecodeTemplate(PDUDecodeTemplate<T> decodeTemplate) {
		this.decodeTemplate = decodeTemplate;
	}
	
	/**
	 * 设置当前PDU数据的名称。
	 * @param name 当前PDU数据的名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 给当前PDU数据设置Value数据。
	 * @param value Value数据
	 */
	public void setValue(T value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Built from the encoded bytes, so it throws on the same value types and lengths as
		// getPDUBytes, and size includes the prefix, e.g. a 2-byte value shows size=3.
		StringBuilder buffer = new StringBuilder();
		
		// 处理数据内容
		byte[] content = getPDUBytes();
		
		if( name == null ) {
			buffer.append("<SimpleLV>");
		}
		else {
			buffer.append("<SimpleLV-");
			buffer.append(name);
			buffer.append(">");
		}
		
		buffer.append("[")
			  .append("size=").append(content.length).append(", ")
		      .append("value=").append( ByteUtils.toHexString(content) ).append("]");
		
		return buffer.toString();
	}
}
