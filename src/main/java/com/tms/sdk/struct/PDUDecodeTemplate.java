package com.tms.sdk.struct;

import com.tms.sdk.utils.ByteBuffer;

/**
 * <p>Title: TMS SDK Project</p>
 * <p>PDUDecodeTemplate接口</p>
 * <p>用于实现特定PDU的数据解码。</p>
 */
public interface PDUDecodeTemplate<T>{

    /**
     * 解码一个数据块。传入的缓冲区只需要包含对应PDU的字节，
     * 这里不需要检查缓冲区数据是否足够。
     *
     * @param buffer 等待解码的数据缓冲区。
     * @return 解码后得到的数据对象。
     */
    public T decode(ByteBuffer buffer);
}
