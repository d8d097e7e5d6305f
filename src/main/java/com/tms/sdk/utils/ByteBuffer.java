/*
 * Growable byte buffer whose live data is the window of elementCount bytes starting at startIndex
 * in elementData, used both as a FIFO (append at the tail, remove or skip at the head) and as a
 * random-access area (read, seek and write at positions relative to the window start). Every
 * append and extending write first calls ensureCapacityHelper, which grows the array (by
 * capacityIncrement or by doubling) or slides the live bytes back to index 0, and records that
 * slide in baseOffset. ReadCursor and WriteCursor keep absolute positions and subtract baseOffset
 * + startIndex on each call, so a cursor stays on the same byte while the buffer is compacted,
 * reallocated or consumed from the head. Multi-byte integers are encoded and decoded big-endian
 * throughout. Static helpers convert between numbers, byte arrays and hex text, and the LV/TLV/DGI
 * helpers append PDU bytes or parse such structures by removing their bytes from the head.
 */
package com.tms.sdk.utils;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.struct.tag.ByteTag;
import com.tms.sdk.struct.tag.Tag;
import com.tms.sdk.struct.tag.WordTag;
import com.tms.sdk.struct.tlv.BerLV;
import com.tms.sdk.struct.tlv.BerTLV;
import com.tms.sdk.struct.tlv.BerTLVs;
import com.tms.sdk.struct.tlv.DGI;
import com.tms.sdk.struct.tlv.SimpleLV;
import com.tms.sdk.struct.tlv.SimpleTLV;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 字节缓冲对象，即以字节为单位的缓冲区，可配合 FIFO 的方式实现缓冲，也可以配合 DataInputStream,DataOutputStream
 * 的方式实现基本数据类型的读取、写入。
 */
public class ByteBuffer implements Serializable,
        Comparable<ByteBuffer> {
    /**
     * Input stream over a ByteBuffer that reads without consuming. The position is kept as an
     * absolute index that stays valid when the backing array is compacted or reallocated. Each
     * call turns it back into a position relative to the buffer's current start.
     */
    public static class ReadCursor extends InputStream {
        /**
         * The buffer is held by reference, so appends, removals and writes made through it by
         * other code are visible to this stream at once.
         */
        private final ByteBuffer buffer;
        /**
         * Absolute index, so the relative position is always absPos minus the buffer's current
         * absolute start.
         */
        private int absPos;// 指向数据缓冲区的绝对偏移位置，用于读取
        /**
         * Absolute position saved by mark(); it stays 0 until mark() is first called, and reset()
         * copies it back into absPos.
         */
        private int mark;// 标记位置，根据绝对偏移位置计算的

        /**
         * The relative offset is fixed to an absolute index at creation, e.g. baseOffset 4,
         * startIndex 2 and offsetInBuffer 3 give absPos 9.
         */
        public ReadCursor(final ByteBuffer paramBuffer, final int offsetInBuffer) {
            this.buffer = paramBuffer;
            this.absPos = offsetInBuffer + paramBuffer.absoluteStart();
        }

        /**
         * The relative position can pass size() once head bytes are consumed elsewhere, so the
         * result is clamped at 0 instead of going negative.
         */
        @Override
        public int available() throws IOException {
            final int relPos = this.absPos - this.buffer.absoluteStart();
            return Math.max(this.buffer.size() - relPos, 0);
        }

        public ByteBuffer buffer() {
            return this.buffer;
        }

        /**
         * readLimit is ignored because nothing is discarded by reading; the data stays in the
         * buffer and any saved position can be returned to.
         */
        @Override
        public synchronized void mark(int readLimit) {
            this.mark = this.absPos;
        }

        /**
         * Always true, which lets wrappers such as DataInputStream or BufferedInputStream rely on
         * mark and reset.
         */
        @Override
        public boolean markSupported() {
            return true;
        }

        /**
         * Position relative to the current window start; it falls by n whenever n bytes are
         * removed from the buffer's head, since the cursor stays on the same byte.
         */
        public int position() {
            return this.absPos - this.buffer.absoluteStart();
        }

        /**
         * Returns the byte as an unsigned value 0 to 255 and -1 at the end of the live data, as
         * InputStream requires; reading never removes bytes from the buffer.
         */
        @Override
        public int read() throws IOException {
            final int relPos = this.absPos - this.buffer.absoluteStart();
            if (relPos >= this.buffer.elementCount)
                return -1;
            int rs = this.buffer.readByteAt(relPos) & 0xFF;
            this.absPos++;
            return rs;
        }

        /**
         * readAt shortens len to what remains after relPos, so absPos advances by the count
         * actually copied, e.g. 3 bytes left and len 8 copy and advance 3.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            final int relPos = this.absPos - this.buffer.absoluteStart();
            // End of data is reported as -1 before readAt is reached, even when len is 0.
            if (relPos >= this.buffer.elementCount)
                return -1;
            int rslen = this.buffer.readAt(relPos, b, off, len);

            this.absPos += rslen;
            return rslen;
        }

        /**
         * Goes back to the marked absolute position, which still names the same byte after the
         * buffer has been compacted.
         */
        @Override
        public synchronized void reset() throws IOException {
            this.absPos = this.mark;
        }

        /**
         * n is clamped to available(), so the cursor never moves past the end of the live data,
         * e.g. 5 bytes left and n 20 skip 5.
         */
        @Override
        public long skip(long n) throws IOException {
            long avl = this.available();

            long skip = n > avl ? avl : n;
            this.absPos += (int) skip;
            return skip;
        }

    }

    /**
     * Output stream that overwrites bytes at a position inside a ByteBuffer and lengthens the
     * buffer when it writes past the current end; createWriteCursorAt wraps it in a
     * DataOutputStream.
     */
    public static class WriteCursor extends OutputStream {
        private final ByteBuffer buffer;
        /**
         * Absolute write position; the relative position is this minus the buffer's current
         * absoluteStart().
         */
        private int absPos;

        public WriteCursor(final ByteBuffer paramBuffer, final int offsetInBuffer) {
            this.buffer = paramBuffer;
            // Stored as an absolute index, like ReadCursor, so the position is re-derived from
            // the buffer's current start on every write.
            this.absPos = offsetInBuffer + paramBuffer.absoluteStart();
        }

        public ByteBuffer buffer() {
            return this.buffer;
        }

        /**
         * Relative position of the next write within the buffer's live window.
         */
        public int position() {
            return this.absPos - this.buffer.absoluteStart();
        }

        /**
         * writeAt keeps only the low 8 bits of b and extends the buffer when relPos is at or past
         * its end, so a sequence of writes can append.
         */
        @Override
        public void write(int b) throws IOException {
            final int relPos = this.absPos - this.buffer.absoluteStart();
            this.buffer.writeAt(relPos, b);
            this.absPos++;

        }

        /**
         * absPos advances by the full len because writeAt copies exactly len bytes and grows the
         * buffer when needed.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            final int relPos = this.absPos - this.buffer.absoluteStart();
            this.buffer.writeAt(relPos, b, off, len);
            this.absPos += len;
        }
    }

    /**
     * Number of leading bytes shown in hex by toDebugString before the dump is cut with "...".
     */
    private static final int DEFAULT_DEBUG_HEAD_SIZE = 256;

    /**
     * Number of trailing bytes shown after the "..." when toDebugString shortens a long dump.
     */
    private static final int DEFAULT_DEBUG_TAIL_SIZE = 6;

    /**
     * 以十六进制方式输出字节数据时是否使用大写字符。
     */
    public static final boolean DEFAULT_HEX_STRING_UPPER_CASE = true;

    protected byte[] elementData;// 存放数据的字节数组，即数据缓冲区。

    protected int startIndex;// 数据缓冲区的绝对起始索引位置。

    protected int elementCount;// 当前数据缓冲区已存放的有效数据长度。

    /**
     * Growth step used by ensureCapacityHelper; 0 or a negative value means the capacity doubles.
     * Being transient, it comes back as 0 after deserialization, so a restored buffer grows by
     * doubling.
     */
    protected transient int capacityIncrement;

    /**
     * Total amount by which startIndex has been moved back to 0 by ensureCapacityHelper or
     * trimToSize, so cursors can keep a stable absolute position.
     */
    private transient int baseOffset;

    /**
     * Starts with room for 10 bytes and an increment of 0, so the capacity doubles each time it
     * runs out.
     */
    public ByteBuffer() {
        this(10);
    }

    /**
     * 以指定的初始容量创建一个字节缓冲对象，扩容值为 0。
     *
     * @param initialCapacity
     */
    public ByteBuffer(int initialCapacity) {
        this(initialCapacity, 0);
    }

    /**
     * 以指定容量创建一个字节缓冲对象。
     *
     * @param initialCapacity
     * @param capacityIncrement
     * @throws IllegalArgumentException
     */
    public ByteBuffer(int initialCapacity, int capacityIncrement) {
        super();
        // A capacity of 0 is allowed: the first append cannot double 0 to enough room, so
        // ensureCapacityHelper allocates exactly the required size.
        if (initialCapacity < 0)
            throw new IllegalArgumentException("illegal capacity: "
                    + initialCapacity);
        // 数据缓冲区已分配初始容量
        this.elementData = new byte[initialCapacity];
        // 数据缓冲区的扩容值为指定容量扩容值。
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * Wraps data without copying, so the caller's array becomes the storage and later writes
     * through either side are shared; offsetInArray and length are taken as given and only checked
     * when bytes are accessed.
     */
    public ByteBuffer(final byte[] data, final int offsetInArray,
                      final int length) {
        // 直接以数据数组创建缓冲对象时的扩容值统一为0
        this.capacityIncrement = 0;
        if (data == null) {
            this.elementData = new byte[0];
            this.startIndex = 0;
            this.elementCount = 0;
        } else {
            this.elementData = data;
            // 以字节数组创建时，指定了绝对偏移起始位置
            this.startIndex = offsetInArray;
            // 以字节数组创建时，统一以指定长度为长度
            this.elementCount = length;
        }
    }

    /**
     * Allocates a fresh one-element array holding item.
     */
    public ByteBuffer(byte item) {
        this(new byte[]{item});
    }

    /**
     * 以指定字节数组创建字节缓冲对象。
     *
     * @param items
     */
    public ByteBuffer(final byte... items) {
        // 直接以数据数组创建缓冲对象时的扩容值统一为0
        this.capacityIncrement = 0;
        // A null array (e.g. an explicit (byte[]) null) yields an empty buffer with an empty
        // backing array instead of failing.
        if (items == null) {
            this.elementData = new byte[0];
            this.startIndex = 0;
            this.elementCount = 0;
        } else {

            this.elementData = items;
            // 以字节数组创建时，统一以0作为其绝对偏移起始位置
            this.startIndex = 0;
            // 以字节数组创建时，统一以数据数组的长度为其数据长度。
            this.elementCount = items.length;
        }
    }

    /**
     * 以另一个字节缓冲对象创建字节缓冲对象。
     *
     * @param buffer
     */
    public ByteBuffer(ByteBuffer buffer) {
        // getBytes() copies only the live window of the source, so the new buffer shares nothing
        // with it and starts at index 0 with no spare capacity.
        if (buffer == null || buffer.isEmpty()) {
            this.elementData = new byte[0];
            this.elementCount = 0;
        } else {
            // 拷贝了原始字节数组在偏移起始位置之后的数据。
            this.elementData = buffer.getBytes();
            this.elementCount = buffer.size();
        }
        this.startIndex = 0;
        // 直接拷贝字节数组创建对象的扩容值统一为0
        this.capacityIncrement = 0;
    }

    /**
     * 以十六进制表示的字符串创建字节缓冲对象。
     *
     * @param hex
     * @throws IllegalArgumentException
     */
    public ByteBuffer(String hex) throws IllegalArgumentException {
        super();
        // Input rejected by StringUtils.isHex raises IllegalArgumentException before any
        // conversion; a null result from ByteUtils.toByteArray yields an empty buffer.
        if (!StringUtils.isHex(hex)) {
            throw new IllegalArgumentException("指定的字符串非标准的十六进制字符串。");
        }
        byte[] element = ByteUtils.toByteArray(hex);
        if (element == null) {
            this.elementData = new byte[0];
            this.elementCount = 0;
        } else {
            this.elementData = element;
            this.elementCount = element.length;
        }
        this.startIndex = 0;
        // 直接拷贝字节数组创建对象的扩容值统一为0
        this.capacityIncrement = 0;
    }

    /**
     * 将指定的 PDU 协议对象的 PDU 字节拼接在当前字节缓冲对象的尾部，忽略 PDU 协议对象为 null 的情况。
     *
     * @param lv
     */
    public void appendBerLV(BerLV<?> lv) {
        // Delegates to appendPDU, which appends the object's PDU bytes and does nothing for null.
        this.appendPDU(lv);
    }

    /**
     * 将 BerTLV 对象的 PDU 字节拼接在当前字节缓冲对象的尾部，忽略 BerTLV 对象为 null 的情况。
     *
     * @param tlv
     */
    public void appendBerTLV(BerTLV tlv) {
        this.appendPDU(tlv);
    }

    /**
     * 将 BerTLVs 对象的 PDU 字节拼接在当前字节缓冲对象的尾部，忽略 BerTLVs 对象为 null 的情况。
     *
     * @param tlvs
     */
    public void appendBerTLVs(BerTLVs tlvs) {
        this.appendPDU(tlvs);
    }

    /**
     * 将指定的字节缓冲对象的全部数据追加到当前字节缓冲对象的尾部，前提是指定的字节缓冲对象不为 null。
     *
     * @param rightBuffer
     */
    public void appendBuffer(ByteBuffer rightBuffer) {
        // Copies straight from the other buffer's backing array over its live window, so only its
        // valid bytes are taken and the other buffer is left unchanged.
        if (rightBuffer == null) {
            return;
        }
        this.appendByteArray(rightBuffer.elementData, rightBuffer.startIndex,
                rightBuffer.elementCount);
    }

    /**
     * 将一个字节数据拼接在数据缓冲对象尾部
     *
     * @param item
     */
    public void appendByte(byte item) {
        // ensureCapacityHelper may reallocate or slide the data to index 0, so the write index is
        // computed from startIndex only after that call.
        this.ensureCapacityHelper(this.elementCount + 1);
        this.elementData[this.startIndex + this.elementCount++] = item;
    }

    /**
     * 将一个字节数组拼接在当前字节缓冲对象的尾部，如果字节数组为 null 则忽略。
     *
     * @param item
     */
    public void appendByteArray(byte[] item) {
        if (item != null) {
            this.appendByteArray(item, 0, item.length);
        }
    }

    /**
     * 将字节数组中指定位置和长度的数据拼接在当前字节缓冲对象的尾部。
     *
     * @param items
     * @param offset
     * @param length
     * @throws IllegalArgumentException
     */
    public void appendByteArray(byte[] items, int offset, int length) throws IllegalArgumentException {
        // Negative offset or length and a null array are rejected before any change, so a failed
        // append leaves the buffer untouched.
        if (items == null || offset < 0 || length < 0) {
            throw new IllegalArgumentException("\u6307\u5b9a\u7684\u53c2\u6570\u4e0d\u7b26\u5408\u8981\u6c42\u3002");
        }
        if (items.length < offset + length) {
            throw new IllegalArgumentException("\u4ece\u6307\u5b9a\u7684\u504f\u79fb\u4f4d\u7f6e\u5f00\u59cb\uff0c\u622a\u53d6\u7684\u957f\u5ea6\u8d85\u8fc7\u4e86\u6570\u636e\u7684\u957f\u5ea6\u3002");
        }
        // Capacity is ensured before the copy, and the destination is computed afterwards because
        // the call may have reset startIndex to 0.
        this.ensureCapacityHelper(this.elementCount + length);
        System.arraycopy(items, offset, this.elementData, this.startIndex + this.elementCount, length);
        this.elementCount += length;
    }

    /**
     * 将字节数组以单字节长度的 LV 方式拼接在当前字节缓冲对象的尾部，字节数组为 null 时仅拼接长度 0。
     *
     * @param data
     * @throws IllegalArgumentException 数据长度超过 0xFF
     */
    public void appendByteArrayAsLV(byte[] data) throws IllegalArgumentException {
        // null is written as a zero length byte alone, the same bytes an empty array produces.
        if (data == null) {
            this.appendByte((byte) 0);
            return;
        }
        int length = data.length;
        // The length must fit the single length byte, so 0 to 255 bytes are accepted, e.g. 255
        // bytes give FF followed by the data and 256 throws.
        if (length >= 256) {
            throw new IllegalArgumentException("有效的数据长度为 0x00-0xFF.");
        }
        // Reserving length + 1 up front means the length byte and the data are stored after at
        // most one reallocation.
        this.ensureCapacityHelper(this.elementCount + length + 1);
        this.appendByte((byte) length);
        this.appendByteArray(data, 0, length);
    }

    /**
     * 将 Discretionary Data Objects 的 PDU 字节拼接在当前字节缓冲对象的尾部，忽略PDU 协议对象为 null 的情况。
     *
     * @param dgi
     */
    public void appendDGI(DGI dgi) {
        this.appendPDU(dgi);
    }

    /**
     * 将 SimpleLV 的 PDU 字节拼接在当前缓冲对象的尾部，忽略 SimpleLV 对象为 null 的情况。
     *
     * @param lv
     */
    public void appendSimpleLV(SimpleLV<?> lv) {
        this.appendPDU(lv);
    }

    /**
     * 将 SimpleTLV 的 PDU 字节拼接在当前字节缓冲对象的尾部，忽略 SimpleTLV 对象为 null 的情况。
     *
     * @param tlv
     */
    public void appendSimpleTLV(SimpleTLV tlv) {
        this.appendPDU(tlv);
    }

    /**
     * 将指定的字符串转换为字节后拼接在当前字节缓冲对象的尾部，其中字符串的字节编码按系统的默认字符集编码处理。如果字符串为 null 则忽略。
     *
     * @param str
     */
    public void appendString(String str) {
        // String.getBytes() with no argument encodes with the platform default charset, so the
        // bytes can differ between machines for non-ASCII text.
        if (str != null) {
            this.appendByteArray(str.getBytes());
        }
    }

    /**
     * 将指定的字符串按系统的默认字符集编码转换为字节后拼接在当前字节缓冲对象的尾部，可选择是否再追加一个 0 字节。
     *
     * @param str
     * @param zeroTerminated 是否追加结尾的 0 字节
     */
    public void appendString(String str, boolean zeroTerminated) {
        // The terminating zero is appended even when str is null, which leaves a single 0x00 byte.
        if (str != null) {
            this.appendByteArray(str.getBytes());
        }
        if (zeroTerminated) {
            this.appendByte((byte) 0);
        }
    }

    /**
     * 将指定的字符串按指定的字符集转换为字节后拼接在当前字节缓冲对象的尾部，可选择是否再追加一个 0 字节。
     *
     * @param str
     * @param charset
     * @param zeroTerminated 是否追加结尾的 0 字节
     */
    public void appendString(String str, Charset charset, boolean zeroTerminated) {
        // Encodes with the given Charset; a null str with zeroTerminated still appends the single
        // 0x00 byte.
        if (str != null) {
            this.appendByteArray(str.getBytes(charset));
        }
        if (zeroTerminated) {
            this.appendByte((byte) 0);
        }
    }

    /**
     * 将指定的字符串按指定名称的字符集转换为字节后拼接在当前字节缓冲对象的尾部，可选择是否再追加一个 0 字节。
     *
     * @param str
     * @param charsetName
     * @param zeroTerminated 是否追加结尾的 0 字节
     * @throws UnsupportedEncodingException
     */
    public void appendString(String str, String charsetName, boolean zeroTerminated)
            throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException before anything is appended.
        if (str != null) {
            this.appendByteArray(str.getBytes(charsetName));
        }
        if (zeroTerminated) {
            this.appendByte((byte) 0);
        }
    }

    /**
     * 获取当前字节缓冲对象中等长度的字节数组。
     *
     * @return
     */
    public byte[] getBytes() {
        // Returns a new array with a copy of the live window, so changing it does not affect the
        // buffer; an empty buffer gives a zero-length array.
        int nLength = this.size();
        byte[] bb = new byte[nLength];
        if (nLength > 0) {
            System.arraycopy(this.elementData, this.startIndex, bb, 0,
                    this.size());
        }
        return bb;
    }

    /**
     * 打印当前字节缓冲对象中的数据内存
     *
     * @param head
     * @param tabChars
     * @return
     */
    public String prettyPrint(String head, String tabChars) {
        // Passes the backing array with the window bounds so the dump shows only live bytes,
        // without copying them out first.
        return ByteBuffer.prettyPrintMemory(head, tabChars, this.elementData,
                this.startIndex, this.elementCount);
    }

    /**
     * 移除指定长度的数据段。
     *
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] removeByteArray(int length) throws IndexOutOfBoundsException {
        // FIFO consume: the head bytes are copied out and the window start moves forward; the
        // backing array is not cleared, and the space is only reclaimed when ensureCapacityHelper
        // or trimToSize compacts. E.g. startIndex 2 and elementCount 5 with length 3 leave
        // startIndex 5 and elementCount 2.
        if (length < 0) {
            throw new IllegalArgumentException("要移除的字节数量必须大于 0。");
        }
        // length 0 passes both checks and returns an empty array without changing the buffer.
        if (length > this.size()) {
            throw new IndexOutOfBoundsException(
                    "要移除的字节数量必须小于当前字节缓冲对象中的数据数量。");
        }
        byte[] sub = new byte[length];
        System.arraycopy(this.elementData, this.startIndex, sub, 0, length);
        this.startIndex += length;
        this.elementCount -= length;
        return sub;
    }

    /**
     * 从指定的相对偏移位置开始移除指定长度的数据段，偏移位置之前的数据一并被跳过。
     *
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] removeByteArray(int offset, int length) throws IndexOutOfBoundsException {
        // Both the skipped prefix and the returned bytes are consumed, e.g. 10 bytes with offset 2
        // and length 3 return bytes 2 to 4 and leave bytes 5 to 9.
        if (offset < 0 || length < 1) {
            throw new IndexOutOfBoundsException("\u8981\u79fb\u9664\u7684\u5b57\u8282\u6570\u91cf\u5fc5\u987b\u5927\u4e8e 0 \u4e14\u8d77\u59cb\u504f\u79fb\u4f4d\u7f6e\u4e0d\u80fd\u5c0f\u4e8e 0\u3002");
        }
        int end = offset + length;
        if (end > this.size()) {
            throw new IndexOutOfBoundsException("\u4ece\u6307\u5b9a\u7684\u504f\u79fb\u4f4d\u7f6e\u5f00\u59cb\uff0c\u8981\u79fb\u9664\u7684\u957f\u5ea6\u5927\u4e8e\u5b57\u8282\u7f13\u51b2\u5bf9\u8c61\u7684\u957f\u5ea6\uff01");
        }
        byte[] sub = new byte[length];
        System.arraycopy(this.elementData, this.startIndex + offset, sub, 0, length);
        // The start moves past end = offset + length, not just length, which is what drops the
        // prefix as well.
        this.startIndex += end;
        this.elementCount -= end;
        return sub;
    }

    /**
     * 将当前字节缓冲对象的前部指定长度的字节数据复制到字节数组中并返回之。
     *
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] subBytes(final int length) throws IndexOutOfBoundsException {
        // Copies the first length bytes without consuming them.
        return this.subBytes(0, length);
    }

    /**
     * 将当前字节缓冲对象中指定位置和长度的字节数据复制到字节数组中并返回之。
     *
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] subBytes(final int offset, final int length)
            throws IndexOutOfBoundsException {
        // Non-destructive copy; unlike removeByteArray, the window is left where it is.
        if (length < 0 || offset < 0) {
            throw new IllegalArgumentException(
                    "value of pos,length should be greater than 0.");
        }
        // A length of 0 returns an empty array before the bounds check, so the offset is not
        // validated in that case.
        if (length <= 0) {
            return new byte[0];
        }
        // Checked as length > elementCount - offset, e.g. size 10 and offset 7 allow lengths up to
        // 3.
        if (length > this.elementCount - offset) {
            throw new IndexOutOfBoundsException(
                    "value of length should be less than ByteBuffer size minus pos.");
        }
        byte[] item = new byte[length];
        System.arraycopy(this.elementData, this.startIndex + offset, item, 0,
                length);
        return item;
    }

    /**
     * 将当前字节缓冲对象的全部数据生成一个 1 字节 tag 的 BerTLV 对象。
     *
     * @param tag
     * @return
     */
    public BerTLV toBerTLV(byte tag) {
        // Wraps the tag byte in a ByteTag and builds the TLV from a copy of the live data.
        return this.toBerTLV(new ByteTag(tag));
    }

    /**
     * 将当前字节缓冲对象的全部数据生成一个 Discretionary Data Objects 。
     *
     * @param tag
     * @return
     */
    public DGI toDGI(byte tag) {
        // The DGI gets a copy of the live data, so later changes to this buffer do not affect it.
        return new DGI(tag, this.getBytes());
    }

    /**
     * 将当前字节缓冲对象的数据以十六进制的字符串形式输出，其中起始字节为固定 256 字节，结尾字节默认为 6 字节。
     *
     * @return
     */
    public String toDebugString() {
        return this.toDebugString(DEFAULT_DEBUG_HEAD_SIZE,
                DEFAULT_DEBUG_TAIL_SIZE);
    }

    /**
     * 将当前字节缓冲对象的数据以十六进制字符串形式返回之。
     *
     * @return
     */
    public String toHexString() {
        // Uppercase hex with no separators, two characters per byte, e.g. bytes 0A FF give "0AFF".
        byte[] element = this.getBytes();
        return ByteBuffer.toHexString(element, 0, element.length);
    }

    /**
     * <h1>::</h1> 参考 {@link Object#toString()}
     */
    @Override
    public String toString() {
        // An empty buffer prints "ByteBuffer[size=0, ]"; otherwise the size is followed by "_" and
        // the full uppercase hex, e.g. "ByteBuffer[size=2, _0AFF]".
        if (this.isEmpty()) {
            return "ByteBuffer[size=0, ]";
        }
        final byte[] element = this.getBytes();
        return "ByteBuffer[size=" + this.size() + ", _"
                + ByteBuffer.toHexString(element, 0, element.length) + "]";
    }

    /**
     * 将数据缓冲区指定偏移位置的字节数据替换为指定的数据项。
     *
     * @param offsetInBuffer
     * @param b
     */
    public void writeAt(final int offsetInBuffer, final int b) {
        // Writing at or past the end makes the buffer end just after the written byte, e.g. size 3
        // and offsetInBuffer 3 give size 4; writing inside only overwrites and keeps the size.
        if ((this.elementCount - offsetInBuffer) < 1) {
            // 扩容，例如指定的偏移位置为0时只需要1个字节
            this.ensureCapacityHelper(this.startIndex + offsetInBuffer + 1);
            this.elementCount = offsetInBuffer + 1;// 重新设置字节缓冲对象的长度
        }
        // Only the low 8 bits of b are stored because of the cast.
        this.elementData[this.startIndex + offsetInBuffer] = (byte) b;
    }

    /**
     * 写入 8位/16位/24位/32位 无符号整数，输入的参数数值大小不应超过 1/2/3/4 字节，将原有字节覆盖写入。
     *
     * @param offsetInBuffer
     * @param i
     * @param size
     */
    public void writeIntXAt(final int offsetInBuffer, final int i,
                            final int size) {
        // size is the count of bytes written from the low end of i, 1 to 4.
        if (size < 1 || size > 4) {
            throw new IndexOutOfBoundsException(
                    "valid range of size must between 1-4.");
        }
        // If fewer than size bytes lie between offsetInBuffer and the end, the buffer is grown and
        // its end moved to offsetInBuffer + size.
        int spaceLength = this.elementCount - offsetInBuffer;// 在原有位置的剩余空间长度
        if (spaceLength < size) {
            // 容量不足，扩容，例如指定的偏移位置为0时只需要4个字节
            this.ensureCapacityHelper(this.startIndex + offsetInBuffer + size);
            this.elementCount = offsetInBuffer + size;// 重新设置字节缓冲对象的长度
        }
        // Big-endian: the first shift is (size - 1) * 8, e.g. size 3 and i 0x123456 write 12 34
        // 56; bits above size bytes are dropped.
        for (int shift = (size - 1) << 3, offset = this.startIndex
                + offsetInBuffer; shift >= 0; shift -= 8, offset++) {
            this.elementData[offset] = (byte) (i >> shift);
        }
    }

    /**
     * 将指定的字节缓冲对象的数据生成 BerLV 对象，并追加到当前字节缓冲对象的尾部。
     *
     * @param lv
     */
    public void appendBerLV(ByteBuffer lv) {
        // toBerLV copies the source before wrapping it; a null lv throws NullPointerException at
        // that call.
        this.appendBerLV(lv.toBerLV());
    }

    /**
     * 将字节缓冲对象的数据以 1 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendBerTLV(byte tag, ByteBuffer buffer) {
        // The TLV is built from a copy of buffer's live data with a one-byte tag, then its PDU
        // bytes are appended.
        this.appendBerTLV(buffer.toBerTLV(tag));
    }

    /**
     * 将字节缓冲对象的数据以 2 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendBerTLV(short tag, ByteBuffer buffer) {
        // toBerTLV(short) masks the tag to 16 unsigned bits before wrapping it in a WordTag.
        this.appendBerTLV(buffer.toBerTLV(tag));
    }

    /**
     * 将字节缓冲对象的数据以指定的 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendBerTLV(Tag tag, ByteBuffer buffer) {
        this.appendBerTLV(buffer.toBerTLV(tag));
    }

    /**
     * 将字节数组以 1 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendBerTLV(byte tag, byte[] value) {
        // The array is wrapped without copying just long enough to build the TLV; a null array
        // gives an empty value.
        this.appendBerTLV(tag, new ByteBuffer(value));
    }

    /**
     * 将字节数组以 2 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendBerTLV(short tag, byte[] value) {
        this.appendBerTLV(tag, new ByteBuffer(value));
    }

    /**
     * 将字节数组以指定的 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendBerTLV(Tag tag, byte[] value) {
        this.appendBerTLV(tag, new ByteBuffer(value));
    }

    /**
     * 将十六进制字符串表示的数据以 1 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param tag
     * @param hexItem
     */
    public void appendBerTLV(byte tag, String hexItem) {
        // Text that fails StringUtils.isHex is ignored without any error, so nothing is appended.
        if (StringUtils.isHex(hexItem)) {
            this.appendBerTLV(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将十六进制字符串表示的数据以 2 字节 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param tag
     * @param hexItem
     */
    public void appendBerTLV(short tag, String hexItem) {
        if (StringUtils.isHex(hexItem)) {
            this.appendBerTLV(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将十六进制字符串表示的数据以指定的 tag 生成一个 BerTLV 对象并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param tag
     * @param hexItem
     */
    public void appendBerTLV(Tag tag, String hexItem) {
        if (StringUtils.isHex(hexItem)) {
            this.appendBerTLV(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将指定的字节缓冲对象的指定长度的数据追加到当前字节缓冲对象的尾部，前提是指定的字节缓冲对象不为 null.
     *
     * @param rightBuffer
     * @param length
     * @throws IndexOutOfBoundsException 待拼接的字节缓冲对象长度小于要拼接的长度
     */
    public void appendBuffer(ByteBuffer rightBuffer, int length) {
        // Only the upper bound is checked here; a negative length reaches appendByteArray, which
        // throws IllegalArgumentException.
        if (rightBuffer == null) {
            return;
        }
        // 待添加的字节缓冲对象长度比要添加的长度还小
        if (rightBuffer.elementCount < length) {
            throw new IndexOutOfBoundsException("指定的长度超过字节缓冲对象中的数据长度");
        }
        // Copies the first length live bytes of rightBuffer, reading its backing array from its
        // startIndex.
        this.appendByteArray(rightBuffer.elementData, rightBuffer.startIndex,
                length);
    }

    /**
     * Called when two or more arrays are passed; null entries and a null outer array are skipped,
     * and the arrays are appended in argument order.
     */
    public void appendByteArray(byte[]... items) {
        if (items != null) {
            for (byte[] item : items) {
                if (item != null) {
                    this.appendByteArray(item, 0, item.length);
                }
            }
        }
    }

    /**
     * 将字节缓冲对象的数据以 1 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendDGI(byte tag, ByteBuffer buffer) {
        // A null buffer throws NullPointerException here; the DGI gets a copy of its live data.
        DGI dgi = buffer.toDGI(tag);
        this.appendDGI(dgi);
    }

    /**
     * 将字节缓冲对象的数据生成一个 SimpleLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param buffer
     */
    public void appendSimpleLV(ByteBuffer buffer) {
        // toSimpleLV wraps a copy of the data, so the source buffer may change afterwards without
        // affecting what is appended.
        this.appendSimpleLV(buffer.toSimpleLV());
    }

    /**
     * 将字节缓冲对象的数据生成一个 SimpleTLV 对象并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendSimpleTLV(byte tag, ByteBuffer buffer) {
        // The SimpleTLV is built with a one-byte tag and a copy of buffer's data, then appended as
        // PDU bytes.
        this.appendSimpleTLV(buffer.toSimpleTLV(tag));
    }

    /**
     * 将指定的字符串转换为字节后拼接在当前字节缓冲对象的尾部，其中字符串的字节编码按指定的字符集编码处理，字符串为 null 或空时忽略。
     *
     * @param str
     * @param charset 指定的字符集
     */
    public void appendString(String str, Charset charset) {
        // Unlike the other appendString overloads, an empty string is also skipped.
        if (str != null && !str.isEmpty()) {
            this.appendByteArray(str.getBytes(charset));
        }
    }

    /**
     * 比较两个 ByteBuffer 对象中的数据。
     *
     * @param o
     * @return
     */
    @Override
    public int compareTo(ByteBuffer o) {
        // Copies both windows and compares them as unsigned bytes, then by length; a null argument
        // throws NullPointerException.
        return ByteBuffer.compareBytes(this.getData(), o.getData());
    }

    /**
     * 以默认风格输出当前字节缓冲对象的数据内容。
     *
     * @return
     */
    public String prettyPrint() {
        // A null head becomes "" and null tabChars become two spaces inside prettyPrintMemory.
        return ByteBuffer.prettyPrintMemory(null, null, this.elementData,
                this.startIndex, this.elementCount);
    }

    /**
     * 从原始数据缓冲区的指定位置开始复制当前有效长度的字节数据到字节数组中并返回之。
     *
     * @param offset
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] getBytes(int offset) throws IndexOutOfBoundsException {
        int nLength = this.size();
        byte[] bb = new byte[nLength];
        if (nLength > 0) {
            System.arraycopy(this.elementData, offset, bb, 0, this.size());
        }
        return bb;
    }

    /**
     * 将当前字节缓冲对象中指定位置和长度的字节数据复制到字节数组中并返回之。
     *
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte[] getBytes(int offset, int length) throws IndexOutOfBoundsException {
        // Unlike subBytes, a length of 0 is rejected here, and offset may equal size() only to
        // fail the length check.
        if (offset < 0 || offset > this.size()) {
            throw new IndexOutOfBoundsException("\u6307\u5b9a\u504f\u79fb\u4f4d\u7f6e\u4e0d\u7b26\u5408\u8981\u6c42\uff01");
        }
        if (length < 1 || offset + length > this.size()) {
            throw new IndexOutOfBoundsException("\u4ece\u6307\u5b9a\u7684\u504f\u79fb\u4f4d\u7f6e\u5f00\u59cb\uff0c\u8981\u83b7\u53d6\u7684\u6570\u636e\u957f\u5ea6\u5c0f\u4e8e1\u6216\u5927\u4e8e\u5b57\u8282\u7f13\u51b2\u5bf9\u8c61\u7684\u957f\u5ea6\uff01");
        }
        byte[] bb = new byte[length];
        if (this.size() > 0) {
            System.arraycopy(this.elementData, this.startIndex + offset, bb, 0, length);
        }
        return bb;
    }

    public BerTLV toBerTLV(short tag) {
        // The mask turns the signed short into an unsigned value before WordTag, e.g. (short)
        // 0x9F02 is -24830 and becomes 0x9F02 (40706).
        return this.toBerTLV(new WordTag(tag & 0xFFFF));
    }

    /**
     * 将当前字节缓冲对象的全部数据生成一个 Discretionary Data Objects 。
     *
     * @param tag
     * @return
     */
    public DGI toDGI(short tag) {
        // Builds a DGI with a two-byte tag over a copy of the live data.
        return new DGI(tag, this.getBytes());
    }

    /**
     * 将当前字节缓冲对象的数据以十六进制的字符串形式输出，头部、尾部字节数按默认值处理。
     *
     * @param headSize
     * @param tailSize
     * @return
     */
    public String toDebugString(int headSize, int tailSize) {
        return ByteBuffer.toDebugString(this.getData());
    }

    /**
     * 将指定的字节数组的数据转换为 BerLV 对象，并追加到当前字节缓冲对象的尾部。
     *
     * @param value
     */
    public void appendBerLV(byte[] value) {
        // The array is wrapped and then copied by toBerLV; a null array gives an empty value.
        this.appendBerLV(new ByteBuffer(value));
    }

    /**
     * 将十六进制字符串表示的数据转换为 BerLV 对象，并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param hexItem
     */
    public void appendBerLV(String hexItem) {
        // Non-hex text is ignored silently.
        if (StringUtils.isHex(hexItem)) {
            this.appendBerLV(new ByteBuffer(hexItem));
        }
    }

    /**
     * 将两个字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param b1
     * @param b2
     */
    public void appendByte(byte b1, byte b2) {
        // One capacity check covers both bytes, so at most one reallocation happens.
        this.ensureCapacityHelper(this.elementCount + 2);
        this.elementData[this.startIndex + this.elementCount++] = b1;
        this.elementData[this.startIndex + this.elementCount++] = b2;
    }

    /**
     * 将三个字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param b1
     * @param b2
     * @param b3
     */
    public void appendByte(byte b1, byte b2, byte b3) {
        // Same as the two-byte form with one capacity check for all three bytes.
        this.ensureCapacityHelper(this.elementCount + 3);
        this.elementData[this.startIndex + this.elementCount++] = b1;
        this.elementData[this.startIndex + this.elementCount++] = b2;
        this.elementData[this.startIndex + this.elementCount++] = b3;
    }

    /**
     * 将四个字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param b1
     * @param b2
     * @param b3
     * @param b4
     */
    public void appendByte(byte b1, byte b2, byte b3, byte b4) {
        // Four bytes appended in argument order after a single capacity check.
        this.ensureCapacityHelper(this.elementCount + 4);
        this.elementData[this.startIndex + this.elementCount++] = b1;
        this.elementData[this.startIndex + this.elementCount++] = b2;
        this.elementData[this.startIndex + this.elementCount++] = b3;
        this.elementData[this.startIndex + this.elementCount++] = b4;
    }

    /**
     * 将五个字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param b1
     * @param b2
     * @param b3
     * @param b4
     * @param b5
     */
    public void appendByte(byte b1, byte b2, byte b3, byte b4, byte b5) {
        // Five bytes appended in argument order after a single capacity check.
        this.ensureCapacityHelper(this.elementCount + 5);
        this.elementData[this.startIndex + this.elementCount++] = b1;
        this.elementData[this.startIndex + this.elementCount++] = b2;
        this.elementData[this.startIndex + this.elementCount++] = b3;
        this.elementData[this.startIndex + this.elementCount++] = b4;
        this.elementData[this.startIndex + this.elementCount++] = b5;
    }

    /**
     * 将指定个数的同一字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param item
     * @param count 必须大于 0
     * @throws IllegalArgumentException
     */
    public void appendByte(byte item, int count) throws IllegalArgumentException {
        // count must be at least 1, so asking for zero copies throws instead of doing nothing.
        if (count < 1) {
            throw new IllegalArgumentException(
                    "The parameter 'count' must be greater than 0.");
        }
        // A temporary array of count copies is built and appended in one call.
        byte[] items = new byte[count];
        for (int i = 0; i < count; i++) {
            items[i] = item;
        }
        this.appendByteArray(items);
    }

    /**
     * 将若干字节数据拼接在当前字节缓冲对象的尾部。
     *
     * @param items
     */
    public void appendByte(byte... items) {
        // Java prefers the fixed-arity overloads, so this is reached with no arguments, more than
        // five bytes, or an explicit array.
        this.appendByteArray(items);
    }

    /**
     * 将字节缓冲对象的数据以 2 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param buffer
     */
    public void appendDGI(short tag, ByteBuffer buffer) {
        DGI dgi = buffer.toDGI(tag);
        this.appendDGI(dgi);
    }

    /**
     * 将字节数组以 1 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendDGI(byte tag, byte[] value) {
        // Wraps value and appends it as a DGI with a one-byte tag; a null array gives an empty
        // value.
        this.appendDGI(tag, new ByteBuffer(value));
    }

    /**
     * 将字节数组以 2 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendDGI(short tag, byte[] value) {
        // Same as the one-byte tag form but with a two-byte tag.
        this.appendDGI(tag, new ByteBuffer(value));
    }

    /**
     * 将十六进制字符串表示的数据以 1 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param tag
     * @param hexItem
     */
    public void appendDGI(byte tag, String hexItem) {
        if (StringUtils.isHex(hexItem)) {
            // Hex text is parsed into a fresh buffer only after StringUtils.isHex accepts it;
            // other text appends nothing.
            this.appendDGI(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将十六进制字符串表示的数据以 2 字节 tag 生成一个 Discretionary Data Objects 并追加到当前字节缓冲对象的尾部，非十六进制字符串时忽略。
     *
     * @param tag
     * @param hexItem
     */
    public void appendDGI(short tag, String hexItem) {
        if (StringUtils.isHex(hexItem)) {
            // Non-hex text is ignored without error.
            this.appendDGI(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将字节数组转换为 SimpleLV 对象的简单 LV 结构，并拼接在当前缓冲对象的尾部。
     *
     * @param value
     */
    public void appendSimpleLV(byte[] value) {
        // A null array becomes an empty buffer, so only the length part is appended.
        ByteBuffer buffer = new ByteBuffer(value);
        this.appendSimpleLV(buffer);
    }

    /**
     * 将十六进制字符串表示的字节数据转换为 SimpleLV 对象的简单 LV 结构，并拼接在当前缓冲对象的尾部。
     *
     * @param hexItem
     */
    public void appendSimpleLV(String hexItem) {
        // Non-hex text is ignored; valid text is parsed by the String constructor.
        if (StringUtils.isHex(hexItem)) {
            ByteBuffer buffer = new ByteBuffer(hexItem);
            this.appendSimpleLV(buffer);
        }
    }

    /**
     * 将字节数组转换为 SimpleTLV 对象的简单 TLV 结构，并拼接在当前缓冲对象的尾部。
     *
     * @param tag
     * @param value
     */
    public void appendSimpleTLV(byte tag, byte[] value) {
        // A null array gives an empty value with the given tag.
        this.appendSimpleTLV(tag, new ByteBuffer(value));
    }

    /**
     * 将十六进制字符串表示的字节数据转换为 SimpleTLV 对象的简单 TLV 结构，并拼接在当前缓冲对象的尾部。
     *
     * @param tag
     * @param hexItem
     */
    public void appendSimpleTLV(byte tag, String hexItem) {
        // Non-hex text is ignored without error.
        if (StringUtils.isHex(hexItem)) {
            this.appendSimpleTLV(tag, new ByteBuffer(hexItem));
        }
    }

    /**
     * 将当前字节缓冲对象的全部数据以指定的 tag 生成一个 BerTLV 对象。
     *
     * @param tag
     * @return
     */
    public BerTLV toBerTLV(Tag tag) {
        // getBytes() hands BerTLV its own copy of the live data.
        return new BerTLV(tag, this.getBytes());

    }

    /**
     * 将 int 类型数据以 {@link #intXToBytes(int, int)} 的方式拼接在当前字节缓冲对象的尾部。
     *
     * @param size (1,2,3,4)
     * @param i
     */
    public void appendIntX(int i, int size) {
        // Only 1 to 4 bytes fit an int; anything else throws before the buffer is touched.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        this.ensureCapacityHelper(this.elementCount + size);
        // Written straight into the array big-endian after capacity is ensured, e.g. i 0x01020304
        // with size 2 writes 03 04; elementCount is raised only after the loop because offset
        // starts at the old end.
        for (int shift = (size - 1) << 3, offset = this.startIndex
                + this.elementCount; shift >= 0; shift -= 8, offset++) {
            this.elementData[offset] = (byte) (i >> shift);
        }
        this.elementCount += size;
    }

    /**
     * 将 long 类型数据以 {@link #intXToBytes(long, int)} 的方式拼接在当前字节缓冲对象的尾部。
     *
     * @param size (1,2,3,4,5,6,7,8)
     * @param l
     */
    public void appendLongX(long l, int size) {
        // Same as appendIntX for a long, 1 to 8 bytes.
        if (size < 1 || size > 8) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-8.");
        }
        this.ensureCapacityHelper(this.elementCount + size);
        for (int shift = (size - 1) << 3, offset = this.startIndex
                + this.elementCount; shift >= 0; shift -= 8, offset++) {
            // The shift is done on the long, so shifts up to 56 keep the high bytes, e.g. size 8
            // writes all eight bytes most significant first.
            this.elementData[offset] = (byte) (l >> shift);
        }
        this.elementCount += size;
    }

    /**
     * 将 {@link Short} 类型数据按高位在前的 2 字节拼接在当前字节缓冲对象的尾部。
     *
     * @param item
     */
    public void appendShort(final short item) {
        // Index 1 - i puts the low byte last, e.g. 0x1234 gives 12 34.
        final byte[] bb = new byte[2];
        for (int i = 0; i < 2; i++) {
            bb[1 - i] = (byte) ((item >> i * 8) & 0xFF);
        }
        this.appendByteArray(bb);
    }

    /**
     * 向当前字节缓冲对象尾部添加字节数据块，该数据块的长度正好可以补齐为指定模长的整数倍。
     *
     * @param model
     * @param data
     */
    public void appendToDivisible(int model, byte[] data) {
        // data must hold at least model bytes because up to model bytes may be taken from its
        // start.
        if (data == null || data.length < model) {
            throw new IllegalArgumentException("要添加的字节数组长度必须大于模长。");
        }
        // When the size is already a multiple of model, a whole block of model bytes is still
        // appended, e.g. model 8 and size 13 append data[0..2], but size 16 appends data[0..7].
        int length = model - this.elementCount % model;
        this.appendByteArray(data, 0, length);
    }

    /**
     * 将指定个数的 0x00 字节数据拼接在当前数据缓冲对象的尾部。
     *
     * @param count
     * @throws IllegalArgumentException
     */
    public void appendZero(final int count) throws IllegalArgumentException {
        // Goes through appendByte(item, count), so count 0 throws IllegalArgumentException.
        this.appendByte((byte) 0x00, count);
    }

    /**
     * 判断当前字节数据长度是否可被指定的整数整除，如果不能将其补 0 以做到可被指定的整数整除。
     *
     * @param model 指定的模长，必须大于等于1。
     * @throws IllegalArgumentException
     */
    public void appendZeroToDivisible(final int model) {
        // model must be at least 1, which also rules out division by zero in the remainder below.
        if (model <= 0) {
            throw new IllegalArgumentException("指定的模长不能小于 1。");
        }
        // Pads only when there is a remainder, e.g. size 13 and model 8 give remainder 5 and 3
        // zero bytes, while size 16 adds nothing; this differs from appendToDivisible.
        int mod = this.elementCount % model;
        if (mod > 0) {
            this.appendZero(model - mod);
        }
    }

    /**
     * 说明参考 {@link java.io.InputStream#available()}
     */
    public int available() {
        // Same value as size(): the buffer has no read position of its own, and bytes are consumed
        // only by remove or skip calls.
        return this.elementCount;
    }

    /**
     * 返回此字节缓冲对象可以容纳的数据容量。
     *
     * @return
     */
    public int capacity() {
        // Length of the whole backing array, including consumed bytes before startIndex and spare
        // space after the data.
        return this.elementData.length;
    }

    /**
     * 清除当前对象中的数据。
     */
    public void clear() {
        // Only the counters are reset; the array keeps its capacity and contents, and the next
        // append writes from index 0.
        this.elementCount = 0;
        this.startIndex = 0;
    }

    /**
     * 将当前字节缓冲对象生成一个新的字节缓冲对象返回之。
     *
     * @return
     */
    public ByteBuffer copy() {
        // Copies only the live window into an exactly sized array, so the copy shares nothing with
        // this buffer.
        int size = this.size();
        byte[] bb = new byte[size];// 重新创建一个足够的字节数组
        System.arraycopy(this.elementData, this.startIndex, bb, 0, size);
        return new ByteBuffer(bb);
    }

    /**
     * 用指定的相对偏移位置创建 {@link DataInputStream} 对象，利用 ReadCursor 在当前字节缓冲对象中对该位置之后的数据的读取操作。
     *
     * @param offsetInBuffer 相对偏移位置
     * @return
     */
    public DataInputStream createReadCursorAt(final int offsetInBuffer) {
        // The cursor reads the live buffer without consuming it, and DataInputStream decodes
        // multi-byte values big-endian on top of it.
        ReadCursor cursor = new ReadCursor(this, offsetInBuffer);
        return new DataInputStream(cursor);
    }

    /**
     * 用指定的相对偏移位置创建 {@link DataOutputStream} 对象，利用 WriteCursor 在当前字节缓冲对象中对该位置处写入操作。
     *
     * @param offsetInBuffer
     * @return
     */
    public DataOutputStream createWriteCursorAt(final int offsetInBuffer) {
        // DataOutputStream writes big-endian through the cursor, which overwrites bytes at the
        // position and extends the buffer past its end.
        WriteCursor cursor = new WriteCursor(this, offsetInBuffer);
        return new DataOutputStream(cursor);
    }

    /**
     * 判断当前数据缓冲区中的数据与指定字节数组是否相等。
     *
     * @return
     */
    public boolean equalsTo(byte[] bytes) {
        // Sizes are compared first, so a prefix or a longer array is unequal without scanning;
        // null is never equal.
        if (bytes == null) {
            return false;
        }
        if (bytes.length != this.elementCount) {
            return false;
        }
        int len = bytes.length;
        for (int i = 0, offset = this.startIndex; i < len; i++, offset++) {
            if (bytes[i] != this.elementData[offset]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取当前字节缓冲对象中的第一个字节数据，即绝对索引为数据缓冲区的起始偏移位置后的第一个元素，不移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte getByte() {
        // Peeks at the first live byte; an empty buffer throws IndexOutOfBoundsException.
        return this.getByteAt(0);
    }

    /**
     * 读取当前字节缓冲对象中指定相对位置的字节数据，不移除之。
     *
     * @param relPos 指定相对位置。
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte getByteAt(int relPos) throws IndexOutOfBoundsException {
        // relPos counts from the window start, e.g. startIndex 4 and relPos 1 read elementData[5];
        // relPos + 1 > size throws.
        if (this.elementCount < relPos + 1) {
            throw new IndexOutOfBoundsException("当前数据缓冲对象为空");
        }
        return this.elementData[this.startIndex + relPos];
    }

    /**
     * 获取当前字节缓冲对象中所有的字节数据，即以当前字节缓冲对象有效长度 size() 生成的字节数组。
     *
     * @return
     */
    public byte[] getData() {
        // Same copy as getBytes(); the caller owns the result.
        return this.getBytes();
    }

    /**
     * 获取此字节缓冲对象第一个字节，即第 0 个元素字节。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte getFirstByte() {
        // Same as getByte(): the byte at relative position 0.
        return this.getByteAt(0);
    }

    /**
     * 获取此字节缓冲对象最后一个字节。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte getLastByte() {
        return this.getByteAt(this.size() - 1);
    }

    /**
     * 获取缓冲区原始缓冲对象，拆除所有偏移和长度之后的原始数据缓冲对象。
     *
     * @return
     */
    public ByteBuffer getRawBuffer() {
        // Wraps the whole backing array, including bytes already consumed and spare capacity, and
        // shares it with this buffer instead of copying.
        return new ByteBuffer(this.elementData);
    }

    /**
     * 获取当前的数据缓冲区域，即原始的数据缓冲区。
     *
     * @return
     */
    public byte[] getRawBytes() {
        // Returns the internal array itself, so writes to it change this buffer; the reference is
        // replaced when ensureCapacityHelper or trimToSize reallocate, after which a held array no
        // longer reflects the buffer.
        return this.elementData;
    }

    /**
     * 获取当前的原始缓冲偏移位置。
     *
     * @return
     */
    public int getRawOffset() {
        // Use with getRawBytes: live data sits at getRawOffset() to getRawOffset() + size() - 1 of
        // that array.
        return this.startIndex;
    }

    /**
     * 判断当前的数据缓冲区是否为空白。
     *
     * @return
     */
    public boolean isEmpty() {
        return this.elementCount == 0;
    }

    /**
     * 判断当前的数据缓冲区是否不为空。
     *
     * @return
     */
    public boolean isNotEmpty() {
        return this.elementCount != 0;
    }

    /**
     * 说明参考 {@link java.io.ByteArrayInputStream#read(byte[], int, int)}
     * <p/>
     *
     * @return 实际读取的字节数量，超出有效数据的部分不读取
     */
    public int readAt(int offset, byte[] b, int off, int len) {
        // Bounds checks cover len and off only; offset is relative to the window start like the
        // other readers.
        if (len < 0) {
            throw new IndexOutOfBoundsException(
                    "length should be greater than 0.");
        }
        if (off < 0) {
            throw new IndexOutOfBoundsException();
        }
        // A zero-length read returns 0 before any position arithmetic.
        if (len == 0) {
            return 0;
        }
        int absPos = this.startIndex + offset;
        // The copy is shortened to the bytes that remain, e.g. size 10, offset 7 and len 5 copy 3
        // and return 3.
        if (absPos + len > this.startIndex + this.elementCount) {
            len = this.startIndex + this.elementCount - absPos;
        }
        System.arraycopy(this.elementData, absPos, b, off, len);
        return len;
    }

    /**
     * 读取指定相对位置的一个字节数据。
     *
     * @param relPos
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte readByteAt(int relPos) throws IndexOutOfBoundsException {
        // Same check as getByteAt but with no message; ReadCursor uses this method.
        if (this.elementCount < relPos + 1) {
            throw new IndexOutOfBoundsException();
        }
        return this.elementData[this.startIndex + relPos];
    }

    /**
     * 从当前字节缓冲对象中获取指定字节的数据转换为一个 2 字节的整数，先高位，后低位，不移除之。
     *
     * @param relPos
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int readInt16At(int relPos) throws IndexOutOfBoundsException {
        // Big-endian two bytes, unsigned 0 to 65535, not consumed.
        return this.readIntXAt(relPos, 2);
    }

    /**
     * 从当前字节缓冲对象中获取指定字节的数据转换为一个 4 字节的整数，先高位，后低位，不移除之。
     *
     * @param relPos
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int readInt32At(int relPos) throws IndexOutOfBoundsException {
        // Four bytes big-endian; a first byte of 0x80 or more makes the int negative, e.g. FF FF
        // FF FE gives -2.
        return this.readIntXAt(relPos, 4);
    }

    /**
     * 从当前字节缓冲对象中获取指定字节的数据转换为一个 8 字节的长整数，先高位，后低位，不移除之。
     *
     * @param relPos
     * @return
     * @throws IndexOutOfBoundsException
     */
    public long readInt64At(int relPos) throws IndexOutOfBoundsException {
        // Eight bytes big-endian into a long, not consumed.
        return this.readLongXAt(relPos, 8);
    }

    /**
     * 读取指定字节的数据转换为无符号的整数（0-255），不移除之。
     *
     * @param relPos
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int readInt8At(final int relPos) throws IndexOutOfBoundsException {
        // Masking with 0xFF turns the signed byte into 0 to 255, e.g. 0xFF gives 255.
        return this.readByteAt(relPos) & 0xFF;
    }

    /**
     * 读取 8位/16位/24位/32位 整数，输入的参数长度不应超过 1/2/3/4 字节。
     *
     * @param relPos
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int readIntXAt(int relPos, int size)
            throws IndexOutOfBoundsException {
        if (size <= 0 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        // The whole range relPos to relPos + size - 1 must lie inside the live data.
        if (this.elementCount < relPos + size) {
            throw new IndexOutOfBoundsException();
        }
        int l = 0;
        // Each byte is masked and shifted into its own 8 bits, so adding them equals OR-ing them,
        // e.g. 12 34 with size 2 gives 0x1234.
        for (int shift = (size - 1) << 3, offset = this.startIndex + relPos; shift >= 0; shift -= 8, offset++) {
            l += ((this.elementData[offset] & 0xFF) << shift);
        }
        return l;
    }

    /**
     * 读取 1 至 8 字节的整数，结果为长整数。
     *
     * @param relPos
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public long readLongXAt(int relPos, int size)
            throws IndexOutOfBoundsException {
        // Out-of-range size throws IndexOutOfBoundsException here, where readIntXAt throws
        // IllegalArgumentException.
        if (size < 1 || size > 8) {
            throw new IndexOutOfBoundsException(
                    "valid range of size must between 1-8.");
        }
        if (this.elementCount < relPos + size) {
            throw new IndexOutOfBoundsException();
        }
        long l = 0;
        for (int shift = (size - 1) << 3, offset = this.startIndex + relPos; shift >= 0; shift -= 8, offset++) {
            // The cast to long comes before the shift so shifts up to 56 do not overflow an int.
            l += ((long) (this.elementData[offset] & 0xFF) << shift);
        }
        return l;
    }

    /**
     * 从字节缓冲对象中移除一个 BerLV 结构并构造成一个 BerLV 对象。当数据不符合 BerLV 结构时则抛出异常。
     *
     * @return
     * @throws IllegalArgumentException
     */
    public BerLV<ByteBuffer> removeBerLV() {
        // BER length forms: 0x00 to 0x7F is the length itself, 0x81, 0x82 and 0x83 are followed by
        // 1, 2 or 3 big-endian length bytes, e.g. 82 01 00 means 256; every other first byte of
        // 0x80 or more throws.
        byte l = this.removeByte();
        int len = -1;
        int _l = (l & 0xFF);
        if (_l == 0x81) {
            len = (this.removeByte() & 0xFF);
        } else if (_l == 0x82) {
            // removeShort returns a signed short, so the mask restores 0 to 65535, e.g. FF FF
            // gives 65535 and not -1.
            len = (this.removeShort() & 0xFFFF);
        } else if (_l == 0x83) { // 0x83 后跟 3 个字节表示长度
            // One byte shifted 16 plus two more bytes form the 3-byte length, e.g. 83 01 00 00
            // gives 65536.
            len = ((this.removeByte() & 0xFF) << 16)
                    + (this.removeShort() & 0xFFFF);
        } else {
            len = (l & 0xFF);// 0x00~0x7F 直接表示长度

            if (len > 127) {
                throw new IllegalArgumentException(
                        "字节缓冲对象中的数据不符合 BerTLV 格式，其中包含的 Length 不正确：" + len);
            }
        }
        // Bytes already removed for the length stay removed if the value is shorter than the
        // length and removeByteArray throws here.
        byte[] value = this.removeByteArray(len);// 根据长度把值截取出来
        return new BerLV<ByteBuffer>(new ByteBuffer(value));
    }

    /**
     * 从字节缓冲对象中移除一个 BerTLV 结构并构造成一个 BerTLV 对象，根据指定的 tag 的字节长度来判断之。
     * <P/>
     * 当数据不符合 BerTLV 结构时则抛出异常。
     *
     * @param tagBytesLen tag 的字节长度为 1 或 2。
     * @return
     * @throws IllegalArgumentException
     */
    public BerTLV removeBerTLV(int tagBytesLen) {
        // The tag length comes from the caller and is not derived from the tag bytes themselves.
        if (tagBytesLen < 1 || tagBytesLen > 2) {
            throw new IllegalArgumentException(
                    "符合标准的 BerTLV 格式的字节数组，其 TAG 的大小一般为 1~2 字节。");
        }
        Tag tag;
        byte[] tagValue = this.removeByteArray(tagBytesLen);
        int l = -1;
        // Length decoding matches removeBerLV: short form up to 0x7F, long forms 0x81 to 0x83.
        byte b = this.removeByte();
        int _l = (b & 0xFF);
        if (_l == 0x81) {
            l = (this.removeByte() & 0xFF);
        } else if (_l == 0x82) {
            l = (this.removeShort() & 0xFFFF);
        } else if (_l == 0x83) { // 0x83 后跟 3 个字节表示长度
            l = ((this.removeByte() & 0xFF) << 16)
                    + (this.removeShort() & 0xFFFF);
        } else {
            l = (b & 0xFF);// 0x00~0x7F 直接表示长度
            if (l > 127) {
                throw new IllegalArgumentException(
                        "字节缓冲对象中的数据不符合 BerTLV 格式，其中包含的 Length 不正确：" + l);
            }
        }
        // The value is removed before the tag object is built, so a truncated value throws with
        // the tag and length already consumed.
        byte[] value = this.removeByteArray(l);// 根据长度把值截取出来
        if (tagBytesLen == 1) {
            // bytesToIntX reads the tag bytes big-endian, e.g. 9F 02 gives 0x9F02 for a WordTag.
            tag = new ByteTag(ByteBuffer.bytesToIntX(tagValue));
        } else {
            tag = new WordTag(ByteBuffer.bytesToIntX(tagValue));
        }
        return new BerTLV(tag, value);
    }

    /**
     * 读取当前缓冲对象中的第一个字节数据，并移除之，即数据游标后移一个字节。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte removeByte() throws IndexOutOfBoundsException {
        // removeByteArray throws on an empty buffer, so there is always an element to return.
        byte[] bb = this.removeByteArray(1);
        return bb[0];
    }

    /**
     * 将当前字节缓冲对象中的第一个字节数据移除，并返回之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeByteAsInt() throws IndexOutOfBoundsException {
        // Signed result from removeInt8, e.g. 0xFF gives -1, not 255.
        return this.removeInt8();
    }

    /**
     * 移除当前字节缓冲对象头部指定长度的字节数据，并将其封装为字节缓冲对象返回之。
     *
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public ByteBuffer removeByteBuffer(int length) throws IndexOutOfBoundsException {
        // The removed bytes are put in a new array, so the returned buffer shares nothing with
        // this one.
        byte[] bb = this.removeByteArray(length);
        return new ByteBuffer(bb);
    }

    /**
     * 从当前字节缓冲对象中移除一个 COctetString 结构并构造成一个字符串对象返回之。
     *
     * @param length 当前要移除的字节数据的长度。
     * @return
     * @throws IllegalArgumentException
     */
    public String removeCOctetString(int length) {
        // Scans at most min(available, length) bytes for a zero byte; the bytes before it are
        // returned and the zero byte is consumed too, e.g. "AB", 0x00, "C" with length 10 return
        // "AB" and leave "C".
        boolean hasFind = false;
        int l = this.available();
        if (l > length) {
            l = length;
        }
        for (int i = 0; i < l; i++) {
            if (this.readByteAt(i) == 0) {
                l = i;
                hasFind = true;
                break;
            }
        }
        // Without a zero byte within the limit, the whole limit is consumed as text.
        byte[] bb = this.removeByteArray(l);
        if (hasFind) {// 已找到字符串结束的零字节
            this.removeByte();// 移除该零字节
        }
        // new String(byte[]) decodes with the platform default charset.
        return new String(bb);
    }

    /**
     * 从当前字节缓冲对象的第 0 字节开始将其数据解析为一个 Discretionary Data Objects ，并移除之。
     *
     * @param tagBytesLen
     * @return
     */
    public DGI removeDGI(int tagBytesLen) {
        // Only 1 or 2 tag bytes are accepted; the rest of the layout is a length byte and the
        // value.
        if (tagBytesLen < 1 || tagBytesLen > 2) {
            throw new IllegalArgumentException(
                    "符合标准的 DGI 格式的字节数组，其 TAG 的大小一般为 1~2 字节。");
        }
        byte[] tagValue = this.removeByteArray(tagBytesLen);

        int dgiLength = 0;
        byte b = this.removeByte();
        int _dgiLength = b & 0xFF;
        // A first length byte of 0xFF means the next two bytes hold the length big-endian, e.g. FF
        // 01 00 gives 256; any other first byte is the length itself.
        if (_dgiLength == 255) {
            int tmpDgiLength = this.removeShort();
            dgiLength = tmpDgiLength & 0xFFFF;
            // 0xFFFF as a two-byte length is refused, so the extended form carries 0 to 65534.
            if (dgiLength >= 65535)
                throw new IllegalArgumentException(
                        "字节缓冲对象中的数据不符合 DGI 格式，其中包含的 Length 不正确：" + dgiLength);
        } else {
            dgiLength = b & 0xFF;
        }
        byte[] value = this.removeByteArray(dgiLength);
        if (tagBytesLen == 1) {
            return new DGI(tagValue[0], value);
        } else {
            // 高字节在前，低字节在后
            short tagData = (short) ((tagValue[0] << 8) | (tagValue[1] & 0xFF));

            return new DGI(tagData, value);
        }
    }

    /**
     * 从当前字节缓冲对象中获取头部 2 字节数据转换为一个 2 字节的整数，先高位，后低位，并移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeInt16() throws IndexOutOfBoundsException {
        // Two bytes big-endian, consumed, unsigned 0 to 65535 because removeIntX never
        // sign-extends.
        return this.removeIntX(2);
    }

    /**
     * 从当前字节缓冲对象中获取头部 4 字节数据转换为一个 4 字节的整数，先高位，后低位，与读取的数据是按“带符号数据补码处理”，并移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeInt32() throws IndexOutOfBoundsException {
        // Four bytes consumed; a first byte of 0x80 or more gives a negative int.
        return this.removeIntX(4);
    }

    /**
     * 从当前字节缓冲对象中获取头部 1 字节数据转换为一个带符号的整数，并移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeInt8() throws IndexOutOfBoundsException {
        // The cast to byte restores the sign, e.g. 0x80 gives -128.
        return (int) ((byte) this.removeIntX(1));
    }

    /**
     * 读取 8位/16位/24位/32位 整数，输入的参数长度不应超过 1/2/3/4 字节，并移除之。
     *
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeIntX(int size) throws IndexOutOfBoundsException {
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        // The bytes are removed before decoding, so a short buffer throws without partial
        // consumption.
        byte[] element = this.removeByteArray(size);
        int i = 0;
        for (int iOffset = 0; iOffset < size; iOffset++) {
            // Shift-and-OR big-endian assembly, e.g. 00 01 00 gives 256.
            i = (i << 8) | (element[iOffset] & 0xFF);
        }
        return i;
    }

    /**
     * 读取8字节的长整型数据值，并移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public long removeLong() throws IndexOutOfBoundsException {
        // Eight bytes consumed, big-endian into a long.
        return this.removeLongX(8);
    }

    /**
     * 读取 1 至 8 字节的整数，结果为长整数，并移除之。
     *
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public long removeLongX(int size) throws IndexOutOfBoundsException {
        if (size < 1 || size > 8) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-8.");
        }
        byte[] element = this.removeByteArray(size);
        long i = 0;
        for (int iOffset = 0; iOffset < size; iOffset++) {
            // i is a long, so the shift never overflows for sizes up to 8.
            i = (i << 8) | (element[iOffset] & 0xFF);
        }
        return i;
    }

    /**
     * 从当前字节缓冲对象中移除一个 int16 结构并构造成一个 short 返回之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public short removeShort() throws IndexOutOfBoundsException {
        // Signed result; callers that need a length mask it with 0xFFFF.
        return (short) this.removeIntX(2);
    }

    /**
     * 从当前字节缓冲对象中移除一个 SimpleLV 结构并构造成一个 SimpleLV 对象。 <P/>
     * 当数据不符合 SimpleLV 结构时则抛出异常。
     *
     * @return
     * @throws IllegalArgumentException
     */
    public SimpleLV<ByteBuffer> removeSimpleLV() {
        // Same length rule as removeDGI: 0xFF then two big-endian bytes, otherwise the byte
        // itself, 0x00 to 0xFE.
        byte _lv = this.removeByte();
        int lv = -1;
        if ((_lv & 0xFF) == 255) {
            lv = this.removeShort() & 0xFFFF;
            if (lv >= 65535)
                throw new IllegalArgumentException(
                        "字节缓冲对象中的数据不符合 SimpleLV 格式，其中包含的 Length 不正确：" + lv);
        } else {
            lv = _lv & 0xFF;
        }
        // 根据长度把值截取出来
        byte[] value = this.removeByteArray(lv);
        // The value is wrapped in a fresh buffer over the removed copy.
        return new SimpleLV<ByteBuffer>(new ByteBuffer(value));
    }

    /**
     * 从当前字节缓冲对象中移除一个 SimpleTLV 结构并构造成一个 SimpleTLV 对象。
     * <P/>
     * 当数据不符合此结构时则抛出异常。
     *
     * @return
     * @throws IllegalArgumentException
     */
    public SimpleTLV removeSimpleTLV() {
        // One-byte tag, then a length in the same 0xFF-escaped form as removeSimpleLV.
        byte t = this.removeByte();
        byte _lv = this.removeByte();
        int lv = -1;
        if ((_lv & 0xFF) == 255) {
            lv = this.removeShort() & 0xFFFF;
            if (lv >= 65535)
                throw new IllegalArgumentException(
                        "字节缓冲对象中的数据不符合 SimpleTLV 格式，其中包含的 Length 不正确：" + lv);
        } else {
            lv = _lv & 0xFF;
        }
        // 根据长度把值截取出来
        byte[] value = this.removeByteArray(lv);
        // Consumption order is tag, length, value; a failure on the value leaves tag and length
        // removed.
        return new SimpleTLV(t, value);
    }


    /**
     * 将当前字节缓冲对象中头部 2 字节数据移除，并以整数返回之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int removeWordAsInt() throws IndexOutOfBoundsException {
        // Unsigned 0 to 65535, the same as removeInt16.
        return this.removeInt16();
    }

    /**
     * 重置当前数据缓冲对象，即数据有效长度和绝对索引位置设置为 0。
     */
    public void reset() {
        // Same effect as clear(): counters reset, array and capacity kept.
        this.elementCount = 0;
        this.startIndex = 0;
    }

    /**
     * 获取并不移除头部的第一个字节数据。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public byte seekByte() throws IndexOutOfBoundsException {
        // Reads elementData[startIndex] directly; an empty buffer throws.
        if (this.elementCount < 1) {
            throw new IndexOutOfBoundsException();
        }
        return this.elementData[this.startIndex];
    }

    /**
     * 从当前字节缓冲对象中获取头部 4 字节数据转换为一个 4 字节的整数，先高位，后低位，与读取的数据是按“带符号数据补码处理”，不移除之。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int seekInt() throws IndexOutOfBoundsException {
        // Four bytes big-endian read in place without moving the window start.
        if (this.elementCount < 4) {
            throw new IndexOutOfBoundsException();
        }
        int offset = this.startIndex;
        int i = ((this.elementData[offset] & 0xFF) << 8)
                | (this.elementData[offset + 1] & 0xFF);
        i = (i << 8) | (this.elementData[offset + 2] & 0xFF);
        i = (i << 8) | (this.elementData[offset + 3] & 0xFF);
        return i;
    }

    /**
     * 从当前字节缓冲对象中获取头部 size 字节数据转换为 size 字节的整数，与读取的数据是按“带符号数据补码处理”，不移除之。 size 范围为 [1,4] ，高位字节在前，低位在后。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public int seekIntX(int size) {
        // Delegates to the static readIntX on the backing array at startIndex once the size and
        // the available count are checked.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        if (this.elementCount < size) {
            throw new IndexOutOfBoundsException();
        }
        return ByteBuffer.readIntX(this.elementData, this.startIndex, size);
    }

    /**
     * 获取并不移除头部的前两个字节数据。高位字节在前，低位字节在后。
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public short seekShort() throws IndexOutOfBoundsException {
        // Signed result, e.g. FF FE gives -2.
        if (this.elementCount < 2) {
            throw new IndexOutOfBoundsException();
        }
        int offset = this.startIndex;
        return (short) (((this.elementData[offset] & 0xFF) << 8) | (this.elementData[offset + 1] & 0xFF));
    }

    /**
     * 将当前数据缓冲对象中的数据重置为指定的字节数组，即先清空当前数据，然后将指定的字节数组追加到当前数据缓冲对象的尾部。
     *
     * @param data
     */
    public void setBytes(byte[] data) {
        // appendByteArray copies the data, so unlike the byte[] constructor the caller's array is
        // not shared; null leaves the buffer empty.
        this.clear();
        this.appendByteArray(data);
    }

    /**
     * 说明参考 {@link java.io.ByteArrayInputStream#skip(long)}
     * <p/>
     * 在当前字节缓冲对象中跳过头部指定长度的字节数据。
     *
     * @param length
     * @throws IndexOutOfBoundsException 长度超过当前数据长度
     */
    public void skipBytes(final int length) throws IndexOutOfBoundsException {
        // Moves the window start exactly like removeByteArray but without copying the bytes out.
        if (length < 0) {
            throw new IllegalArgumentException(
                    "length should be greater than 0.");
        }
        if (length > this.size()) {
            throw new IndexOutOfBoundsException(
                    "length should less than ByteBuffer size.");
        }
        this.startIndex += length;
        this.elementCount -= length;
    }

    /**
     * 创建一个新的影子字节缓冲对象，该字节缓冲对象复制了当前字节缓冲对象中的所有有效字节数据。
     *
     * @return
     */
    public ByteBuffer shadow() {
        // Exact-size copy of the live window, the same as copy().
        byte[] item = new byte[this.elementCount];
        System.arraycopy(this.elementData, startIndex, item, 0, elementCount);
        return new ByteBuffer(item);
    }

    /**
     * 返回当前缓冲对象的有效长度。
     *
     * @return 与 {@link #available()} 方法功能相同。
     */
    public int size() {
        // Count of live bytes in the window, not the array capacity.
        return this.elementCount;
    }

    /**
     * 获取当前字节缓冲对象中字节数据的一个子集，与当前对象共享数据缓冲区。
     *
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public ByteBuffer subBuffer(final int offset, final int length)
            throws IndexOutOfBoundsException {
        // The result shares this buffer's backing array, so writes to one side within the slice
        // show in the other, and appends to the slice write into the shared array after it while
        // there is room.
        if (length < 0 || offset < 0) {
            throw new IllegalArgumentException(
                    "value of pos,length should be greater than 0.");
        }
        // A zero-length slice is created before the bounds check, so the offset is not validated
        // in that case.
        if (length == 0) {
            return new ByteBuffer(this.elementData, this.startIndex + offset, 0);
        }
        if (length > this.elementCount - offset) {
            throw new IndexOutOfBoundsException(
                    "value of length should be less than ByteBuffer size minus pos.");
        }
        // The slice starts at startIndex + offset, e.g. startIndex 3 and offset 2 give a slice
        // starting at array index 5.
        return new ByteBuffer(this.elementData, this.startIndex
                + offset, length);
    }

    /**
     * 将当前字节缓冲对象的全部数据以字节数组返回之。
     *
     * @return
     */
    public byte[] toArray() {
        // Same copy as getBytes().
        return this.getBytes();
    }

    /**
     * 将当前字节缓冲对象的数据复制后生成一个 BerLV 对象返回之。
     *
     * @return
     */
    public BerLV<ByteBuffer> toBerLV() {
        // The copy keeps the BerLV independent of later changes to this buffer.
        return new BerLV<ByteBuffer>(this.copy());
    }

    /**
     * 将当前字节缓冲对象的数据正数按大整数对象返回之。
     *
     * @return
     */
    public BigInteger toBigInteger() {
        // Parsed as a positive hex number, so a leading byte of 0x80 or more does not make it
        // negative, e.g. FF gives 255.
        String str = this.toHexString();
        return new BigInteger(str, 16);
    }

    /**
     * 移除当前字节缓冲对象头部 4 字节数据并转换为整数返回之，为空时返回 null。
     *
     * @return
     */
    public Integer toInteger() {
        // Four bytes are removed even though the name reads like a conversion; 1 to 3 bytes make
        // removeByteArray throw.
        if (this.isEmpty()) {
            return null;
        }
        byte[] element = this.removeByteArray(4);
        int len = element.length;
        int result = 0;
        // Big-endian assembly, e.g. 00 00 01 00 gives 256.
        for (int i = 0; i < len; i++) {
            result = (result << 8) | (element[i] & 0xFF);
        }
        return result;
    }

    /**
     * 将当前字节缓冲对象中字节数据列入为 byte 对象的数组列表返回之。
     *
     * @return
     */
    public List<Byte> toList() {
        // An empty buffer gives null, not an empty list.
        if (this.isEmpty()) {
            return null;
        }
        byte[] element = this.getBytes();
        List<Byte> list = new ArrayList<Byte>();
        for (byte b : element) {
            list.add(b);
        }
        return list;
    }

    /**
     * 移除当前字节缓冲对象头部 8 字节数据并转换为长整数返回之，为空时返回 null。
     *
     * @return
     */
    public Long toLong() {
        // Eight bytes are removed, big-endian; an empty buffer gives null.
        if (this.isEmpty()) {
            return null;
        }
        byte[] element = this.removeByteArray(8);
        int len = element.length;
        long result = 0;
        for (int i = 0; i < len; i++) {
            result = (result << 8L) | (element[i] & 0xFF);
        }
        return result;
    }

    /**
     * 移除当前字节缓冲对象头部 2 字节数据并转换为短整数返回之，为空时返回 null。
     *
     * @return
     */
    public Short toShort() {
        // Two bytes are removed and the result is a signed short, e.g. FF FE gives -2.
        if (isEmpty()) {
            return null;
        }
        byte[] element = this.removeByteArray(2);
        int len = element.length;
        short result = 0;
        for (int i = 0; i < len; i++) {
            result = (short) (result << 8 | (element[i] & 0xFF));
        }
        return result;
    }

    /**
     * 将当前字节缓冲对象的数据生成一个 SimpleLV。
     *
     * @return
     */
    public SimpleLV<ByteBuffer> toSimpleLV() {
        // Wraps a copy, so the SimpleLV is independent of this buffer.
        return new SimpleLV<ByteBuffer>(this.copy());
    }

    /**
     * 将当前字节缓冲对象的数据以指定的 tag 生成一个 SimpleTLV。
     *
     * @return
     */
    public SimpleTLV toSimpleTLV(byte item) {
        // item is the one-byte tag; the value is a copy of the live data.
        return new SimpleTLV(item, this.getBytes());
    }

    /**
     * 尽可能的缩小当前字节数组对象的长度，避免额外占用过多的空间。
     */
    public void trimToSize() {
        // Shrinks the array to exactly elementCount, dropping both the consumed prefix and the
        // spare tail.
        int oldCapacity = this.elementData.length;
        if (this.elementCount < oldCapacity) {
            // 存在多余空间
            byte[] newData = new byte[this.elementCount];
            System.arraycopy(this.elementData, this.startIndex, newData, 0,
                    this.elementCount);
            this.elementData = newData;
            // Adding the old startIndex to baseOffset keeps absoluteStart() unchanged, e.g.
            // baseOffset 0 and startIndex 6 become 6 and 0, so cursors still point at the same
            // bytes.
            this.baseOffset += this.startIndex;
            this.startIndex = 0;
        }
    }

    /**
     * 写入 16位 无符号整数，输入的参数数值大小不应超过 2 字节，将原有字节覆盖写入。
     *
     * @param offsetInBuffer
     * @param i
     */
    public void writeInt16At(final int offsetInBuffer, final int i) {
        // Writes the low 16 bits of i big-endian at the position, extending the buffer if needed.
        this.writeIntXAt(offsetInBuffer, i, 2);
    }

    /**
     * 写入 32位 无符号整数，输入的参数数值大小不应超过 4 字节，将原有字节覆盖写入。
     *
     * @param offsetInBuffer
     * @param i
     */
    public void writeInt32At(final int offsetInBuffer, final int i) {
        // Writes all 32 bits of i big-endian at the position, extending the buffer if needed.
        this.writeIntXAt(offsetInBuffer, i, 4);
    }

    /**
     * 将字节数组中的数据覆盖写入当前字节缓冲对象的指定位置并扩容（如果需要的话）。
     *
     * @param offsetInBuffer
     * @param item
     */
    public void writeAt(final int offsetInBuffer, final byte[] item) {
        // null or empty input is a no-op, so the buffer never grows to an empty write.
        if (item == null || item.length <= 0) {
            return;
        }

        writeAt(offsetInBuffer, item, 0, item.length);
    }

    /**
     * 将字节数组中的数据覆盖写入当前字节缓冲对象的指定位置并扩容（如果需要的话）。
     *
     * @param offsetInBuffer
     * @param item
     * @param offsetInArray
     * @param length
     */
    public void writeAt(final int offsetInBuffer, final byte[] item,
                        final int offsetInArray, final int length) {
        // A zero-length write returns at once and never extends the buffer.
        if (length == 0) {
            return;
        }
        // When the write reaches past the end, the buffer is grown and its end moved to
        // offsetInBuffer + length; a write that stays inside only overwrites.
        int spaceLength = this.elementCount - offsetInBuffer;// 在原有位置的剩余空间长度
        if (spaceLength < length) {
            // 空间不足，扩容
            this.ensureCapacityHelper(this.startIndex + offsetInBuffer + length);
            this.elementCount = offsetInBuffer + length;// 重新设置字节缓冲对象的长度
        }
        System.arraycopy(item, offsetInArray, this.elementData, this.startIndex
                + offsetInBuffer, length);
    }

    /**
     * 写入 8-64位 无符号整数，输入的参数数值大小不应超过 1-8 字节，将原有字节覆盖写入。
     *
     * @param offsetInBuffer
     * @param i
     * @param size (1-8)
     */
    public void writeIntXAt(final int offsetInBuffer, final long i,
                            final int size) {

        // The long form allows 1 to 8 bytes; out-of-range size throws IndexOutOfBoundsException.
        if (size < 1 || size > 8) {
            throw new IndexOutOfBoundsException(
                    "valid range of size is 1-8.");
        }

        int spaceLength = this.elementCount - offsetInBuffer;// 在原有位置的剩余空间长度
        if (spaceLength < size) {
            // 空间不足，扩容
            this.ensureCapacityHelper(this.startIndex + offsetInBuffer + size);
            this.elementCount = offsetInBuffer + size;// 重新设置字节缓冲对象的长度
        }
        // Big-endian, keeping only the low size bytes, e.g. i 0x0102030405 with size 3 writes 03
        // 04 05.
        for (int shift = (size - 1) << 3, offset = this.startIndex
                + offsetInBuffer; shift >= 0; shift -= 8, offset++) {
            this.elementData[offset] = (byte) (i >> shift);
        }

    }

    /**
     * 将当前字节缓冲对象的数据以指定的字符集编码生成字符串返回之，为空时返回 null。<br/>
     *
     * @param charset 字节编码，一般与生成时保持一致。
     * @return 为空时返回 null
     */
    public String toString(Charset charset) {
        // Unlike toString(), an empty buffer gives null here.
        if (this.isEmpty()) {
            return null;
        }
        byte[] data = this.getBytes();
        return new String(data, charset);
    }

    /**
     * byte字节数组转换成int类型
     *
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static int bytesToIntX(final byte[] source)
            throws IndexOutOfBoundsException {
        // Reads the whole array, so its length must be 1 to 4; a null array throws
        // NullPointerException on source.length.
        return ByteBuffer.bytesToIntX(source, 0, source.length);
    }

    /**
     * 将 8 字节以下长度的字节数组（以高位字节在前低位字节在后的方式，默认的大端方式）生成一个长整数
     *
     * @param source
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static long bytesToLongX(final byte[] source)
            throws IndexOutOfBoundsException {
        // Reads the whole array, which must be 1 to 8 bytes long.
        return ByteBuffer.bytesToLongX(source, 0, source.length);
    }

    /**
     * 比较两个字节数组，依次按每个字节进行比较，即处理字节也处理数组大小。
     * <p/>
     * 参考 {@link String#compareTo(String)} 返回比较值：字节数组一与字节数组二的差：
     * <ul>
     * <li>
     * 相等返回 0</li>
     * <li>
     * 如果字节数组一的字节较大时按每个字节计算差额，返回正数</li>
     * <li>
     * 如果字节数组一的字节较小时按每个字节计算差额，返回负数</li>
     * <li>
     * 如果字节数组一与字节数组二对比时长度较大返回正数</li>
     * <li>
     * 如果字节数组一与字节数组二对比时长度较小返回负数</li>
     * </ul>
     *
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static int compareBytes(final byte[] bytes1, final byte[] bytes2) {
        // null sorts before any array and two nulls are equal.
        if (bytes1 == null) {
            if (bytes2 == null) {
                return 0;// 均为 null 返回 0
            }
            return -1;// 字节一为 null 直接返回 -1
        } else if (bytes2 == null) {
            return 1;// 字节二为 null 直接返回 1
        }
        int len1 = bytes1.length;
        int len2 = bytes2.length;
        if (len1 > len2) {
            len1 = len2;// 取较小的公共长度
        }
        // Bytes are compared unsigned, e.g. {01, 80} against {01, 7F} gives 128 - 127 = 1.
        for (int i = 0; i < len1; i++) {
            int b1 = bytes1[i] & 0xff;
            int b2 = bytes2[i] & 0xff;
            int comp = b1 - b2;
            if (comp != 0) {
                return comp;
            }
        }
        // With equal common bytes the shorter array sorts first, e.g. {01, 02} against {01, 02,
        // 03} gives -1.
        return bytes1.length - bytes2.length;
    }

    /**
     * 判断两个字节数组的内容是否相等，均为 null 时视为相等。
     *
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static boolean equalsBytes(final byte[] bytes1, final byte[] bytes2) {
        // Two nulls are equal; null against any array is unequal.
        if (bytes1 == null) {
            return bytes2 == null;
        }
        if (bytes2 == null) {
            return false;
        }
        if (bytes1.length != bytes2.length) {
            return false;
        }
        int len = bytes1.length;
        for (int i = 0; i < len; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建指定个数的重复字节数组的数据。
     *
     * @param item
     * @param count
     * @return
     */
    public static byte[] createDuplicateBytes(int item, int count) {
        // count 0 gives an empty array; only the low 8 bits of item are stored.
        if (count < 0) {
            throw new IllegalArgumentException(
                    "value of count should be greater than 0.");
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) item;
        }
        return bytes;
    }

    /**
     * 将 4 字节以下长度的字节数组（以高位字节在前低位字节在后的方式，默认的大端方式）生成一个整数
     *
     * @param source
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static int bytesToIntX(final byte[] source, final int offset,
                                  final int length) throws IndexOutOfBoundsException {
        // Up to 4 bytes big-endian; 4 bytes with the top bit set give a negative int, e.g. 80 00
        // 00 00 gives Integer.MIN_VALUE.
        if (length < 1 || length > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        // offset + length must not pass the array end, e.g. a 3-byte array allows offset 1 with
        // length 2.
        int l = length + offset;
        if (offset < 0 || l > source.length) {
            throw new IndexOutOfBoundsException(
                    "value of offset plus size should be less than ByteBuffer size.");
        }
        int i = 0;
        for (int k = offset; k < l; k++) {
            i = (i << 8) | (source[k] & 0xFF);
        }
        return i;
    }

    /**
     * 将 8 字节以下长度的字节数组（以高位字节在前低位字节在后的方式，默认的大端方式）生成一个长整数
     *
     * @param source
     * @param offset
     * @param length
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static long bytesToLongX(final byte[] source, final int offset,
                                    final int length) throws IndexOutOfBoundsException {
        // Same as bytesToIntX but into a long for 1 to 8 bytes.
        if (length < 1 || length > 8) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-8.");
        }
        int l = length + offset;
        if (offset < 0 || l > source.length) {
            throw new IndexOutOfBoundsException(
                    "value of offset plus size should be less than ByteBuffer size.");
        }
        long i = 0;
        for (int k = offset; k < l; k++) {
            i = (i << 8) | (source[k] & 0xFF);
        }
        return i;
    }

    /**
     * 以默认格式打印字节数组的数据内存。
     *
     * @param head
     * @param tabChars
     * @param elementData
     * @return
     */
    public static String prettyPrintMemory(String head, String tabChars,
                                           byte[] elementData) {
        // A null array is passed on with a zero range and comes back as "[null dump]".
        if (elementData == null) {
            return prettyPrintMemory(head, tabChars, null, 0, 0);
        }
        return prettyPrintMemory(head, tabChars, elementData, 0, elementData.length);
    }

    public static String prettyPrintMemory(String head, String tabChars,
                                           byte[] elementData, int offset, int length) {
        // Each row shows 16 bytes as hex with extra spaces before bytes 4 and 12 and a separator
        // before byte 8, then the same bytes as text; rows are prefixed by tabChars.
        if (head == null) {
            head = "";
        }
        if (tabChars == null) {
            tabChars = "  ";
        }
        if (elementData == null) {
            return head + "[null dump]";
        }
        // Invalid arguments give a descriptive string instead of an exception, so this can be used
        // inside logging code.
        if (offset < 0 || length < 0) {
            return head + "[invalid dump, offset=" + offset + ",length="
                    + length + "]";
        }
        if (offset >= elementData.length) {
            return head + "[invalid dump, offset is out of range, offset="
                    + offset + ",bufferSize=" + elementData.length + "]";
        }
        if (length == 0) {
            return head + "[empty dump]";
        }
        StringWriter dump = null;
        try {
            // About 5 characters per byte plus a small header is reserved as the initial size.
            dump = new StringWriter(length * 5 + 20);
            // 直接添加头部传过来的前缀字符串
            dump.write(head);
            dump.write("[dump length = ");
            dump.write(Integer.toString(length));
            // A length beyond the array is cut to what the array has, and the header states the
            // actual count.
            if (length > (elementData.length - offset)) {
                // 超过了实际提供的字节数
                length = elementData.length - offset;
                // 后部增加说明
                dump.write(", not enough data, actual = ");
                dump.write(Integer.toString(length));
            }
            dump.write("]");
            int end = offset + length;
            // Each pass prints one row of up to 16 bytes starting at loop.
            for (int loop = offset; loop < end; loop += 16) {
                if (loop == offset) {
                    dump.write("\n");// 换行
                    dump.write(tabChars);
                } else {
                    dump.write("\n");// 换行
                    dump.write(tabChars);
                }
                for (int byteNumber = 0; byteNumber < 16; byteNumber++) {
                    // The middle separator is printed only when the second half of the row has
                    // data; otherwise a space keeps the columns aligned.
                    if (byteNumber == 8) {

                        if (loop + byteNumber < end) {
                            dump.write(124);// 最中间再用 | 加一个间隔
                        } else {
                            dump.write(32);// 数据不足时补空
                        }
                        dump.write(32);
                    }
                    if (byteNumber == 4 || byteNumber == 12) {
                        dump.write(32);
                    }
                    if ((loop + byteNumber) < end) {
                        // hex表示
                        int k = elementData[loop + byteNumber];
                        // Negative bytes are lifted by 256 before taking the high nibble, e.g. -1
                        // becomes 255 and prints "FF".
                        char currentHexChars[] = new char[]{
                                forDigitHex((k < 0 ? 256 + k : k) >> 4 & 0xF),
                                forDigitHex(k & 0xF), ' '};
                        dump.write(currentHexChars);
                    } else {
                        // Missing bytes in the last row are printed as blanks so the text column
                        // stays aligned.
                        char currentHexChars[] = new char[]{' ', ' ', ' '};
                        dump.write(currentHexChars);
                    }

                }
                dump.write(124);// 结尾再用 | 来个标识
                dump.write(32);
                // The text column stops at the last real byte instead of padding.
                for (int byteNumber = 0; byteNumber < 16; byteNumber++) {
                    if ((loop + byteNumber) >= end) {
                        // 有效数据已输出完毕
                        break;
                    }
                    int k = elementData[loop + byteNumber] & 0xFF;// 转为正数
                    // Control characters and bytes of 128 or more are replaced so the dump stays
                    // single-line per row and printable.
                    if (Character.isISOControl(k)) {
                        k = 46;// 标点符号：字符'.'
                    } else if (k >= 128) {
                        k = 63;// 标点符号：字符'?'
                    }
                    dump.write(k);
                }
            }
            // The dump always ends with a newline.
            dump.write(10);// 换行

            return dump.toString();
        } catch (Exception e) {
            // Any failure is folded into the returned string, so callers never see an exception.
            return head + "[dump error, with exception = " + e.toString() + "]";
        }
    }

    /**
     * 输出十六进制字符的转换字符表，字母为大写。
     *
     * @param n 0-15 的数值
     * @return 当 n 超过范围时返回 '\0'（不可打印的空字符），否则返回字符。
     */
    public static char forDigitHex(int n) {
        char ch;
        // Values 0 to 9 map to '0' to '9' and 10 to 15 to 'A' to 'F', e.g. 11 gives 'B'.
        if (n < 16 && n >= 0) {
            ch = (char) (n < 10 ? n + '0' : 'A' + n - 10);
        } else {
            ch = '\0';
        }
        return ch;
    }

    /**
     * 将字节数组以十六进制的字符串形式输出，其中起始字节为固定 256 字节，结尾字节默认为 6 字节。
     *
     * @param data
     * @return
     */
    public static String toDebugString(byte[] data) {
        // Uses 256 head and 6 tail bytes.
        return ByteBuffer.toDebugString(data, DEFAULT_DEBUG_HEAD_SIZE, DEFAULT_DEBUG_TAIL_SIZE);
    }

    public static String toDebugString(byte[] data, int headSize, int tailSize) {
        // Negative sizes are rejected before any output is built.
        if (headSize < 0 || tailSize < 0) {
            throw new IllegalArgumentException(
                    "value of headSize,tailSize should be greater than 0.");
        }
        final StringBuilder sb = new StringBuilder();
        if (data == null) {
            sb.append("_null");
        } else {
            // Data up to headSize + tailSize bytes is printed whole after "_"; longer data shows
            // its size, the head bytes, "..." and the tail bytes, e.g. 300 bytes show the first
            // 256 and the last 6.
            if (data.length <= headSize + tailSize) {
                sb.append("_");
                sb.append(ByteBuffer.toHexString(data));
            } else {
                sb.append("_(size = ").append(data.length).append(")");
                sb.append(ByteBuffer.toHexString(data, 0, headSize));
                sb.append("...");
                sb.append(ByteBuffer.toHexString(data, data.length - tailSize,
                        tailSize));
            }
        }
        return sb.toString();
    }

    /**
     * 将字节数组以十六进制字符串输出，为 null 时返回空字符串。
     *
     * @param data
     * @return
     */
    public static String toHexString(byte[] data) {
        // null gives "" instead of an exception.
        if (data == null) {
            return "";
        }
        return ByteBuffer.toHexString(data, 0, data.length, null);
    }

    /**
     * 将字节数组中指定位置和长度的数据以十六进制字符串输出，为 null 时返回空字符串。
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static String toHexString(byte[] data, int offset, int length) {
        // null gives ""; offset and length are checked by the four-argument form.
        if (data == null) {
            return "";
        }
        return ByteBuffer.toHexString(data, offset, length, null);
    }

    /**
     * 将字节数组中指定位置和长度的数据以十六进制字符串输出，每个字节后追加指定的分隔符。
     *
     * @param data
     * @param offset
     * @param length
     * @param separator 为 null 时不追加
     * @return
     */
    public static String toHexString(byte[] data, int offset, int length, String separator) {
        // A null array with a zero range gives ""; any other null or negative value throws.
        if (data == null && offset == 0 && length == 0) {
            return "";
        }
        if (data == null || offset < 0 || length < 0) {
            throw new IllegalArgumentException(
                    "value of offset,length should be greater than 0.");
        }
        int end = offset + length;
        if (end > data.length) {
            throw new IndexOutOfBoundsException();
        }
        int separatorLength = separator != null ? separator.length() : 0;
        if (end > data.length) {
            end = data.length;
        }
        // Room for two hex digits plus the separator for each byte.
        StringBuilder sb = new StringBuilder(length * (separatorLength + 2));
        for (int i = offset; i < end; i++) {
            // Shift happens before the mask, so the sign bits of a negative byte are removed, e.g.
            // -1 gives 'F' and 'F'.
            sb.append(forDigitHex(data[i] >> 4 & 0xF));
            sb.append(forDigitHex(data[i] & 0xF));
            // The separator follows every byte, the last one included, e.g. bytes 0A FF with ":"
            // give "0A:FF:".
            if (separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 将两个字节的无符号整数转换为字节数组，高位在前
     *
     * @param i
     * @return
     */
    public static byte[] int16ToBytes(int i) {
        // Keeps the low 16 bits big-endian, e.g. 0x1234 gives 12 34 and 0x12345 gives 23 45.
        byte[] bb = new byte[2];
        for (int shift = 8, offset = 0; shift >= 0; shift -= 8, offset++) {
            bb[offset] = (byte) (i >> shift);
        }
        return bb;
    }

    /**
     * 将四字节的无符号整数转换为字节数组，高位在前
     *
     * @param i
     * @return
     */
    public static byte[] int32ToBytes(int i) {
        // All 32 bits big-endian, e.g. 0x01020304 gives 01 02 03 04.
        byte[] bb = new byte[4];
        for (int shift = 24, offset = 0; shift >= 0; shift -= 8, offset++) {
            bb[offset] = (byte) (i >> shift);
        }
        return bb;
    }

    /**
     * 将8字节的无符号长整数转换为字节数组，高位在前
     *
     * @param l
     * @return
     */
    public static byte[] int64ToBytes(long l) {
        // All 64 bits big-endian, most significant byte first.
        byte[] bb = new byte[8];
        for (int shift = 56, offset = 0; shift >= 0; shift -= 8, offset++) {
            bb[offset] = (byte) (l >> shift);
        }
        return bb;

    }

    /**
     * 将单字节的无符号整数转换为字节数组
     *
     * @param i
     * @return
     */
    public static byte[] int8ToBytes(int i) {
        // Keeps only the low 8 bits, e.g. 0x1FF gives FF.
        return new byte[]{(byte) i};

    }

    /**
     * 判断指定的字符串是否为标准格式的十六进制字符串，高位字节字符在前，例如“61”，不能为“616”，但“0x”前缀、空白和下划线是允许的。
     *
     * @param hexString
     * @return
     */
    public static boolean isValidHexString(String hexString) {
        // Validity is decided by whether toByteArray throws; the converted bytes are discarded,
        // and null counts as valid because toByteArray returns an empty array for it.
        try {
            ByteBuffer.toByteArray(hexString);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 将指定的字节数值拆封为一个字节的 ByteBuffer 返回之。
     *
     * @param item
     * @return
     */
    public static ByteBuffer newByte(final byte item) {
        // Fresh one-byte array, so nothing is shared with the caller.
        byte[] bytes = new byte[]{item};
        return new ByteBuffer(bytes);
    }

    /**
     * 以指定的字节数组创建字节缓冲对象。
     *
     * @param elementData
     * @return
     */
    public static ByteBuffer newBytes(final byte[] elementData) {
        return new ByteBuffer(elementData);
    }

    /**
     * 将指定的整数拆封为 4 字节的 ByteBuffer 返回之，其高位与低位的顺序为从左到右表示。
     *
     * @param item
     * @return
     */
    public static ByteBuffer newInt(int item) {
        // Fills from the last index while shifting right, giving the same bytes as int32ToBytes,
        // e.g. 0x01020304 gives 01 02 03 04.
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            bytes[bytes.length - i - 1] = (byte) (item & 0xFF);
            item >>= 8;
        }
        return new ByteBuffer(bytes);
    }

    /**
     * 将两个字节的无符号整数转换为字节缓冲对象，高位在前
     *
     * @param int16
     * @return
     */
    public static ByteBuffer newInt16(final int int16) {
        return new ByteBuffer(int16ToBytes(int16));
    }

    /**
     * 将四字节的无符号整数转换为字节缓冲对象，高位在前
     *
     * @param int32
     * @return
     */
    public static ByteBuffer newInt32(final int int32) {
        return new ByteBuffer(int32ToBytes(int32));
    }

    /**
     * 将8字节的无符号长整数转换为字节缓冲对象，高位在前
     *
     * @param int64
     * @return
     */
    public static ByteBuffer newInt64(final long int64) {
        return new ByteBuffer(int64ToBytes(int64));
    }

    /**
     * 将单字节的无符号整数转换为字节缓冲对象
     *
     * @param int8
     * @return
     */
    public static ByteBuffer newInt8(final int int8) {
        return new ByteBuffer(int8ToBytes(int8));
    }

    /**
     * 将长整数按 8 字节高位在前转换为字节缓冲对象。
     *
     * @param item
     * @return
     */
    public static ByteBuffer newLong(final long item) {
        // Eight bytes big-endian through intXToBytes.
        return new ByteBuffer(intXToBytes(item, 8));
    }

    /**
     * 生成指定长度的随机字节数组。
     *
     * @param length
     * @return
     */
    public static byte[] newRandomBytes(int length) {
        // A new java.util.Random is created on every call; a negative length throws
        // NegativeArraySizeException.
        byte[] rb = new byte[length];
        Random rdRandom = new Random();
        rdRandom.nextBytes(rb);
        return rb;
    }

    /**
     * 将一个两字节的数值拆封为 2 字节的 ByteBuffer 返回之，其高位与低位的顺序为从左到右表示。
     *
     * @param item
     * @return
     */
    public static ByteBuffer newShort(short item) {
        byte[] bytes = new byte[2];
        // Low byte last, high byte first, e.g. 0x1234 gives 12 34.
        bytes[1] = (byte) item;
        bytes[0] = (byte) (item >> 8);
        return new ByteBuffer(bytes);
    }

    /**
     * Parses the hex digits contained within string s as a byte array using {@link #toByteArray(String)} and then creates a new ByteBuffer covering the
     * resulting array.
     *
     * @param s a string containing an even number of hexidecimal digits
     * @return a new buffer containing the resulting bytes.
     * @throws IllegalArgumentException if the string is malformed
     */
    public static ByteBuffer parseHexString(String s) throws IllegalArgumentException {
        // toByteArray accepts the "0x" prefix, whitespace and underscores; null gives an empty
        // buffer.
        byte[] b = toByteArray(s);
        return new ByteBuffer(b);
    }

    /**
     * 读取 1 至 8 字节的整数，读取后的结果为长整数。
     *
     * @param elementData
     * @param offset
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static long readLongX(byte[] elementData, int offset, int size)
            throws IndexOutOfBoundsException {
        // offset and size are checked against the array before reading, then the bytes are
        // assembled big-endian into a long.
        if (size < 1 || size > 8) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-8.");
        }
        int l = size + offset;
        if (offset < 0 || l > elementData.length) {
            throw new IndexOutOfBoundsException(
                    "value of offset plus size should be less than ByteBuffer size.");
        }
        long i = 0L;
        for (int k = offset; k < l; k++) {
            i = (i << 8) | (elementData[k] & 0xFF);
        }
        return i;
    }

    /**
     * 将一个 int 类型的数值按指定的字节长度编码为字节数组，按大端方式。
     *
     * @param i
     * @param size (1,2,3,4)
     */
    public static byte[] intXToBytes(int i, final int size) {
        // Keeps the low size bytes of i, e.g. i 0x01020304 with size 2 gives 03 04.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        byte[] bb = new byte[size];
        for (int shift = (size - 1) << 3, offset = 0; shift >= 0; shift -= 8, offset++) {
            bb[offset] = (byte) (i >> shift);
        }

        return bb;
    }

    /**
     * 将一个 long 类型的数值按指定的字节长度编码为字节数组，按大端方式。
     *
     * @param l
     * @param size (1-8)
     * @return
     */
    public static byte[] intXToBytes(long l, final int size) {

        // Long form, 1 to 8 bytes, dropping bits above the requested size.
        if (size < 1 || size > 8) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-8.");
        }
        byte[] bb = new byte[size];
        for (int shift = (size - 1) << 3, offset = 0; shift >= 0; shift -= 8, offset++) {
            bb[offset] = (byte) (l >> shift);
        }
        return bb;
    }

    /**
     * 将整个字节数组读取为整数，为 null 时返回 0，长度不应超过 4 字节。
     *
     * @param elementData
     * @return
     */
    public static int readIntX(byte[] elementData) {
        // null gives 0; an empty array is passed on with size 0 and throws
        // IllegalArgumentException.
        if (elementData == null) {
            return 0;
        }
        if (elementData.length > 4) {
            throw new IllegalArgumentException(
                    "length of byte array should be less than 4.");
        }
        // 1 to 4 bytes read big-endian from index 0.
        return ByteBuffer.readIntX(elementData, 0, elementData.length);
    }

    /**
     * 读取 8位/16位/24位/32位 整数，输入的参数长度不应超过 1/2/3/4 字节。
     *
     * @param elementData
     * @param offset
     * @param size
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static int readIntX(byte[] elementData, int offset, int size)
            throws IndexOutOfBoundsException {
        // offset + size must stay within the array.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException(
                    "valid range of size must between 1-4.");
        }
        int l = size + offset;
        if (offset < 0 || l > elementData.length) {
            throw new IndexOutOfBoundsException(
                    "value of offset plus size should be less than ByteBuffer size.");
        }
        int i = 0;
        for (int k = offset; k < l; k++) {
            // Shift-and-OR assembly, e.g. 01 00 gives 256.
            i = (i << 8) | (elementData[k] & 0xFF);
        }
        return i;
    }

    /**
     * Parses case-insensitive hex digits with an optional "0x" or "0X" prefix, skipping
     * whitespace, control characters and underscores, e.g. "0x1A_2b" gives 1A 2B; null gives an
     * empty array and an odd number of digits throws.
     */
    public static byte[] toByteArray(String hexStr) throws IllegalArgumentException {
        if (hexStr == null) {
            return new byte[0];
        }
        int len = hexStr.length();
        int beginIndex = 0;
        // 首判断前两个字符判断是否是”0X“
        if (len > 2 && (hexStr.charAt(0) == '0')
                && (Character.toUpperCase(hexStr.charAt(1)) == 'X')) {
            len = len - 2;
            beginIndex = 2;
        }
        // Initial capacity len / 2 is an upper bound, since skipped characters only reduce the
        // byte count.
        ByteBuffer sb = new ByteBuffer(len / 2); // 字节缓冲，一个字节要两个字符
        int first = -1;
        for (int i = beginIndex; i < len + beginIndex; i++) {
            char c = Character.toUpperCase(hexStr.charAt(i));// 小写转大写
            // Every character at or below the space character counts as whitespace here.
            if (c <= ' ' || c == '_') {
                // 略过空白字符和下划线
                continue;
            }
            int nybble;
            if (c >= '0' && c <= '9') {
                nybble = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                nybble = c - 'A' + 10;
            } else {
                throw new IllegalArgumentException("bad hex string: "
                        + "invalid character '" + hexStr.charAt(i) + "' ("
                        + (int) hexStr.charAt(i) + ")");
            }
            // The first digit of a pair is held as the high nibble until the second arrives.
            if (first == -1) {// 一个字节中的高四位
                first = nybble;
            } else {// 一个字节中的低四位，与高四位合成一个字节
                sb.appendByte((byte) ((first << 4) + nybble));
                first = -1;
            }
        }
        // A digit left without its partner means an odd digit count, which is rejected.
        if (first != -1) {
            throw new IllegalArgumentException("bad hex string: missing semi-byte.");
        }
        return sb.getData();
    }

    /**
     * 将一个 4 字节 int 类型的数据拆分成字节后合成到当前的字节缓冲对象中。
     *
     * @param item
     */
    public void appendInt(int item) {
        // Same bytes as appendInt32, built through a temporary array.
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[3 - i] = (byte) ((item >> i * 8) & 0xFF);
        }
        this.appendByteArray(bytes);
    }

    /**
     * 将一个 2 字节 short 类型的数据拆分成字节后合成到当前的字节缓冲对象中。其高位与低位的顺序为从左到右表示。
     *
     * @param item
     */
    public void appendInt16(int item) {
        // The cast keeps the low 16 bits, e.g. 0x12345 is written as 23 45.
        this.appendShort((short) item);
    }

    /**
     * 将一个 4 字节 int 类型的数据拆分成字节后合成到当前的字节缓冲对象中。其高位与低位的顺序为从左到右表示。
     *
     * @param item
     */
    public void appendInt32(int item) {
        this.appendIntX(item, 4);
    }

    /**
     * 将一个整数的低 1 字节合成到当前的字节缓冲对象中。
     *
     * @param item
     */
    public void appendInt8(final int item) {
        // Only the low 8 bits are appended.
        this.appendByte((byte) item);
    }

    /**
     * Eight bytes big-endian, high byte first.
     */
    public void appendLong(long item) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte) ((item >> i * 8) & 0xFF);
        }
        this.appendByteArray(bytes);
    }

    /**
     * null is skipped; the PDU bytes go through appendByteArray(byte[]), which also skips a null
     * array.
     */
    public void appendPDU(PDU pdu) {
        if (pdu != null) {
            this.appendByteArray(pdu.getPDUBytes());
        }
    }

    /**
     * Unlike toByteArray, null and empty text are rejected here.
     */
    public void appendHexString(String hexString) throws IllegalArgumentException{
        if(hexString == null || hexString.isEmpty()){
            throw new IllegalArgumentException("要追加的十六进制字符串不能为空");
        }

        try{
            // Any failure in the conversion is turned into an IllegalArgumentException, and the
            // buffer is unchanged because nothing is appended until the whole string parses.
            this.appendByteArray(ByteBuffer.toByteArray(hexString));
        }catch (Exception e){
            throw new IllegalArgumentException("参数非标准的十六进制字符串");
        }
    }

    /**
     * 将指定的字节数组转换为字节缓冲对象，其中要指定其数据在字节数组中的位置和长度。
     *
     * @param elementData
     * @param offsetInArray
     * @param length
     */
    public static ByteBuffer newBytes(final byte[] elementData,
                                      final int offsetInArray, final int length) {
        // Wraps without copying; the window is offsetInArray to offsetInArray + length - 1 of the
        // caller's array.
        return new ByteBuffer(elementData, offsetInArray, length);
    }

    /**
     * 将一个 int 类型的数值按指定的字节长度转换为字节缓冲对象，长度范围为 1-4。
     *
     * @param value
     * @param length
     * @return
     * @throws IllegalArgumentException 异常的参数。
     */
    public static ByteBuffer newIntX(final int value, final int length)
            throws IllegalArgumentException {
        // Encodes the low length bytes of value big-endian, e.g. value 0x0102 with length 3 gives
        // 00 01 02.
        return new ByteBuffer(intXToBytes(value, length));
    }

    /**
     * 将一个 long 类型的数值按指定的字节长度转换为字节缓冲对象，长度范围为 1-8。
     *
     * @param value
     * @param length
     */
    public static ByteBuffer newIntX(final long value, final int length)
            throws IllegalArgumentException {
        // Long form, 1 to 8 bytes big-endian.
        return new ByteBuffer(intXToBytes(value, length));
    }

    /**
     * 以指定的字节数组包装为字节缓冲对象，与该数组共享数据。
     *
     * @param elementData
     * @return
     */
    public static ByteBuffer wrap(final byte[] elementData) {
        // The array is used directly as storage, so writes through either side are shared until
        // the buffer reallocates.
        return new ByteBuffer(elementData);
    }

    /**
     * 以指定的字节数组中指定位置和长度的数据包装为字节缓冲对象，与该数组共享数据。
     *
     * @param elementData
     * @param offsetInArray
     * @param length
     * @return
     */
    public static ByteBuffer wrap(final byte[] elementData,
                                  final int offsetInArray, final int length) {
        // Shares the given range of the array, like subBuffer does for an existing buffer.
        return new ByteBuffer(elementData, offsetInArray, length);
    }

    /**
     * 扩容，要么当前的容量可以满足，要么需要扩容
     *
     * @param minCapacity
     */
    private void ensureCapacityHelper(final int minCapacity) {
        // minCapacity is counted from the window start. When the array is too small it is
        // reallocated; when only the part after startIndex is too small the live bytes slide to
        // index 0; otherwise nothing moves.
        final int oldStart = this.startIndex;

        // An empty buffer restarts at index 0, which frees space consumed by earlier removals
        // without copying.
        if (this.elementCount == 0) {
            this.startIndex = 0;
        }
        int oldCapacity = this.elementData.length;
        if (minCapacity > oldCapacity) {
            byte[] oldData = this.elementData;
            // e.g. capacity 10 needing 25: doubling gives 20, below 25, so 25 is used; with
            // capacityIncrement 4, 14 is also raised to 25.
            int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement)
                    : (oldCapacity * 2);// 未指定扩容值时容量翻倍
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.elementData = new byte[newCapacity];
            // Only the live bytes are copied, to index 0, so consumed bytes and stale spare bytes
            // are left behind.
            System.arraycopy(oldData, this.startIndex, this.elementData, 0,
                    this.elementCount);
            this.startIndex = 0;
        } else if (minCapacity > (oldCapacity - this.startIndex)) {// 起始偏移之后的容量不够了
            // 将有效数据移动到数据缓冲区头部
            System.arraycopy(this.elementData, this.startIndex,
                    this.elementData, 0, this.elementCount);
            this.startIndex = 0;
        }
        // Adding the distance the start moved keeps absoluteStart() unchanged, e.g. oldStart 6
        // moved to 0 adds 6 to baseOffset, so cursors still map to the same bytes.
        this.baseOffset += oldStart - this.startIndex;

    }

    /**
     * Stable index of the first live byte: it grows only when head bytes are consumed, since
     * compaction moves the value from startIndex to baseOffset.
     */
    private int absoluteStart() {
        return this.baseOffset + this.startIndex;
    }

}
