/*
 * Converts between raw UWB message bytes and Java values: it reads numbers from a ByteBuffer in
 * big- or little-endian order, widens signed values to unsigned ones with masks, builds byte
 * arrays, formats hex strings, converts Q fixed-point values, and swaps byte order in place. The
 * TYPE_* codes select the field width for the width-driven readers and for
 * convertToRequiredFormat. Every reader advances the buffer's position. getFloat leaves the buffer
 * little-endian, which changes what later getShort, getInt, getShortLE and getIntLE calls return
 * on that same buffer.
 */
package com.ralvelor.uwb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class NxpUwbUtil {

    /**
     * These masks turn sign-extended values into unsigned ones; for example (byte) -1 & 0xFF gives
     * 255.
     */
    public static final int BYTE_TO_INT = 0xFF;

    public static final int SHORT_TO_INT = 0xFFFF;

    public static final long BYTE_TO_LONG = 0xFF;

    public static final long SHORT_TO_LONG = 0xFFFF;

    /**
     * The L suffix is required: without it, 0xFFFFFFFF is the int -1, which widens to a long with
     * every bit set and masks nothing.
     */
    public static final long INT_TO_LONG = 0xFFFFFFFFL;

    /**
     * The uppercase table serves the byte, short and int hex formatters. The lowercase digits
     * string serves only the byte[] formatter.
     */
    private static char[] HEXCHARS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static String digits = "0123456789abcdef";

    /**
     * TYPE_CCC_DEBUG_NTF and TYPE_BYTE_ARRAY match no branch in the width-driven readers, which
     * then return 0, or in convertToRequiredFormat, which then does nothing.
     */
    public static final byte TYPE_CCC_DEBUG_NTF = (byte) 0x00;

    public static final byte TYPE_BYTE = (byte) 0x01;

    public static final byte TYPE_SHORT = (byte) 0x02;

    public static final byte TYPE_INT = (byte) 0x03;

    public static final byte TYPE_BYTE_ARRAY = (byte) 0x04;

    public static final byte TYPE_LONG = (byte) 0x05;

    public static byte getByte(ByteBuffer buffer) {
        return buffer.get();
    }

    /**
     * Reads in the buffer's current order, which is big-endian unless the caller or getFloat has
     * changed it.
     */
    public static short getShort(ByteBuffer buffer) {
        return buffer.getShort();
    }

    /**
     * TYPE_INT has no branch here, so it returns 0 and reads nothing, unlike getLongLE, which
     * handles TYPE_INT.
     */
    public static int getIntLE(ByteBuffer buffer, byte type) {
        if (type == TYPE_BYTE) {
            return getByte(buffer) & BYTE_TO_INT;
        }
        if (type == TYPE_SHORT) {
            return getShortLE(buffer) & SHORT_TO_INT;
        }
        return 0;
    }

    public static int getInt(ByteBuffer buffer, byte type) {
        if (type == TYPE_BYTE) {
            return getByte(buffer) & BYTE_TO_INT;
        } else if (type == TYPE_SHORT) {
            return getShort(buffer) & SHORT_TO_INT;
        } else {
            return 0;
        }
    }

    public static int getInt(ByteBuffer buffer) {
        return buffer.getInt();
    }

    /**
     * Widens without sign extension: -1 becomes 4294967295.
     */
    public static long getLong(int data) {
        return (long) data & INT_TO_LONG;
    }

    /**
     * Reads the first eight bytes big-endian; a shorter array throws BufferUnderflowException.
     */
    public static long getLong(byte[] data) {
        return ByteBuffer.wrap(data).getLong();
    }

    public static long getLongLE(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * The read value is first sign-extended into data, then masked. For example, the short -2
     * (0xFFFE) becomes -2L, and -2L & 0xFFFF gives 65534.
     */
    public static long getLongLE(ByteBuffer buffer, byte type) {
        long data = 0;
        long mask = 0;
        if (type == TYPE_BYTE) {
            data = getByte(buffer);
            mask = BYTE_TO_LONG;
        } else if (type == TYPE_SHORT) {
            data = getShortLE(buffer);
            mask = SHORT_TO_LONG;
        } else if (type == TYPE_INT) {
            data = getIntLE(buffer);
            mask = INT_TO_LONG;
        } else {
            return 0;
        }
        return data & mask;
    }

    /**
     * Same widths as getLongLE, but it reads in the buffer's own order with no byte swap.
     */
    public static long getLong(ByteBuffer buffer, byte type) {
        long data = 0;
        long mask = 0;
        if (type == TYPE_BYTE) {
            data = getByte(buffer);
            mask = BYTE_TO_LONG;
        } else if (type == TYPE_SHORT) {
            data = getShort(buffer);
            mask = SHORT_TO_LONG;
        } else if (type == TYPE_INT) {
            data = getInt(buffer);
            mask = INT_TO_LONG;
        } else {
            return 0;
        }
        return data & mask;
    }

    /**
     * Reverses whatever the buffer's order gives, so the result is little-endian only while the
     * buffer is big-endian. For example, bytes 34 12 read big-endian as 0x3412 and come out as
     * 0x1234.
     */
    public static int getIntLE(ByteBuffer buffer) {
        return Integer.reverseBytes(buffer.getInt());
    }

    public static short getShortLE(ByteBuffer buffer) {
        return Short.reverseBytes(buffer.getShort());
    }


    public static float getFloat(ByteBuffer buffer) {
        // Switches the buffer to little-endian for good; later reads on the same buffer use that
        // order.
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public static byte[] getByteArray(short data) {
        // The two bytes are written high byte first, and the clone gives the caller an array
        // separate from the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(data);
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }

    /**
     * For example, 0x01020304 becomes {04, 03, 02, 01}.
     */
    public static byte[] byteArrayFromIntLE(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array().clone();
    }

    public static byte[] byteArrayFromShortLE(short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(value);
        return buffer.array().clone();
    }

    public static byte[] getByteArrayLE(ByteBuffer buffer, int length) {
        // A length above the remaining bytes throws BufferUnderflowException, and a negative
        // length throws NegativeArraySizeException.
        byte[] temp = new byte[length];
        buffer.get(temp, 0, length);
        reverseArray(temp);
        return temp;
    }

    public static byte[] getByteArray(ByteBuffer buffer, int length) {
        byte[] temp = new byte[length];
        buffer.get(temp, 0, length);
        return temp;
    }

    public static float[] getFloatArray(ByteBuffer buffer, int length) {
        // Each float takes four bytes in the buffer's current order.
        float[] data = new float[length];
        for (int i = 0; i < length; i++) {
            data[i] = buffer.getFloat();
        }
        return data;
    }

    public static void reverseArray(byte[] arr) {
        if (arr == null) return;
        // Swaps from both ends toward the middle, so arrays of length 0 or 1 are left unchanged.
        int temp, i = 0, j = arr.length - 1;
        while (j > i) {
            temp = arr[j];
            arr[j] = arr[i];
            arr[i] = (byte) temp;
            j--;
            i++;
        }
    }

    public static byte[] getByteArray(short[] array) {
        if (array == null) {
            return null;
        }
        // Each short takes two bytes, high byte first, in input order; an empty input gives an
        // empty array.
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 2);
        for (int i = 0; i < array.length; i++) {
            buffer.putShort(array[i]);
        }
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }

    public static byte[] getByteArray(int[] array) {
        if (array == null) {
            return null;
        }
        // Each int takes four bytes, high byte first; for example {1} gives {00, 00, 00, 01}.
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 4);
        for (int i = 0; i < array.length; i++) {
            buffer.putInt(array[i]);
        }
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }

    public static byte[] getByteArray(int data) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(data);
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }


    public static byte[] getByteArray(float data) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // Stores the IEEE 754 bits high byte first; for example 1.0f gives 3F 80 00 00.
        buffer.putFloat(data);
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }

    public static byte[] getByteArray(double data) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putDouble(data);
        byte[] reverse_Arr = buffer.array().clone();
        {
            return reverse_Arr;
        }
    }

    // Hex digits are emitted low byte first.
    public static final String toHexString(short value) {
        final int size = 2;
        byte[] bytes = new byte[size];
        // For example, 0x1234 gives "3412".
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            sb.append(HEXCHARS[(bytes[i] >> 4) & 0x0F]);
            sb.append(HEXCHARS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    // Hex digits are emitted low byte first.
    public static final String toHexString(int value) {
        final int size = 4;
        byte[] bytes = new byte[size];
        // For example, 0x12345678 gives "78563412".
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            sb.append(HEXCHARS[(bytes[i] >> 4) & 0x0F]);
            sb.append(HEXCHARS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static final String toHexString(byte value) {
        StringBuffer sb = new StringBuffer(2);
        // Masking after the shift handles negative bytes: -1 gives "FF".
        sb.append(HEXCHARS[(value >> 4) & 0x0F]);
        sb.append(HEXCHARS[value & 0x0F]);
        return sb.toString();
    }

    public static String toHexString(byte[] value) {
        StringBuffer out = new StringBuffer();
        // A null array gives null. Otherwise digits are lowercase: {0x0A, (byte) 0xFF} gives
        // "0aff".
        if (value == null) return null;
        for (int i = 0; i != value.length; i++) {
            out.append(digits.charAt((value[i] & 0xFF) >> 4));
            out.append(digits.charAt((value[i] & 0x0F)));
        }
        return out.toString();
    }

    public static byte[] intArrayToByteArray(int[] data) {
        if (data == null) {
            return null;
        }
        byte[] byteArr = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            // Keeps only the low eight bits: 300 becomes 44 and 256 becomes 0.
            byteArr[i] = (byte) data[i];
        }
        return byteArr;
    }

    // Writes the low 32 bits of value into the first four bytes, little-endian.
    public static byte[] getByteArray(byte[] data, long value) {
        // The array must hold at least four bytes or an ArrayIndexOutOfBoundsException is thrown.
        // Later bytes are left untouched and the same array is returned. For example, 0x12345678
        // writes 78 56 34 12.
        data[0] = (byte) value;
        data[1] = (byte) (value >>> 8);
        data[2] = (byte) (value >>> 16);
        data[3] = (byte) (value >>> 24);
        return data;
    }

    public static String toIntString(int[] array) {
        if(array == null) {
            return null;
        }
        // Returns null itself rather than the string "null" that Arrays.toString gives for a null
        // array.
        return Arrays.toString(array);
    }
    public static String toFloatString(float[] array) {
        if(array == null) {
            return null;
        }
        return Arrays.toString(array);
    }
    public static int convertFloatToQFormat(float data , int integerBits, int fractionBits){
        int finalIntegerBits;
        int finalDecimalBits;
        int fractionBits1 = fractionBits;
        if(data >= 0){
            // For a non-negative value the fraction is truncated, not rounded. For example, 1.5
            // with 2 fraction bits gives (1 << 2) + 2 = 6.
            int integerPart = (int)data;
            finalIntegerBits = integerPart;
            float decimalPart = (data - integerPart);
            finalDecimalBits = (int) (decimalPart * (1 << fractionBits1));
        }else{
            // A negative value becomes two's complement in integerBits + 1 + fractionBits bits.
            // For example, -1.5 with 3 integer bits and 2 fraction bits: floor gives -2, the
            // fraction part 0.5 gives 2, the integer part gives 16 - 2 = 14, and the result is 14
            // << 2 + 2 = 58.
            int intPart = (int) Math.floor(data);
            float decimalPart = (data - intPart);
            finalDecimalBits = (int) (decimalPart * (1 << fractionBits1));
            finalIntegerBits = ((1 << (integerBits + 1)) + intPart);
        }
        return (finalIntegerBits << fractionBits1) + finalDecimalBits;
    }

    public static int twos_compliment(int data, int numBits) {
        // If the top bit of the numBits-wide field is set, 2^numBits is subtracted. For example,
        // 58 with 6 bits has bit 5 set and becomes 58 - 64 = -6.
        if((data & (1 << (numBits-1))) != 0 )
        {
            data = data - (1 << numBits);
        }
        return data;
    }

    public static float convertQFormatToFloat(int data, int integerBits, int fractionBits) {
        // This mask selects the fractional bits. The arithmetic shift keeps the
        // sign of the integer part, so -2 with 1 fraction bit gives -1.0.
        int fractionMask = (1 << fractionBits) - 1;
        // Continuing the example in convertFloatToQFormat: -6 with 2 fraction bits gives -6 & 3 =
        // 2, so Q = 0.5, and -6 >> 2 = -2, so the result is -1.5.
        double Q = Math.pow(2, -fractionBits) * (data & fractionMask);
        float I = data >> fractionBits;
        return (float) (I + Q);
    }
    public static void convertToRequiredFormat(byte[] value , byte type){
        if(value == null)
        {
            return;
        }
        // Only the short, int and long codes rewrite the array; any other code leaves it as it is.
        if(type == TYPE_SHORT) {
            convertToShortArrayFormat(value);
        } else if(type == TYPE_INT){
            convertToIntArrayFormat(value);
        } else if(type == TYPE_LONG){
            convertToLongArrayFormat(value);
        }
    }

    // Rewrites little-endian shorts in place as big-endian.
    private static void convertToShortArrayFormat(byte[] value) {
        if(value == null) {
            return;
        }
        // The array and the buffers share storage, so each two-byte pair is swapped in place. An
        // odd trailing byte is left unchanged; for example {34, 12, 7F} becomes {12, 34, 7F}.
        short[] shortVal = new short[value.length/2];
        {
            if (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer() == null) {
                return;
            }
            ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortVal);
            if(ByteBuffer.wrap(value).asShortBuffer()==null){
                return;
            }
            ByteBuffer.wrap(value).asShortBuffer().put(shortVal);
        }
    }

    // Rewrites little-endian ints in place as big-endian.
    private static void convertToIntArrayFormat(byte[] value) {
        if(value == null) {
            return;
        }
        // Each four-byte group is reversed in place; any length % 4 trailing bytes stay as they
        // are.
        int[] intVal = new int[value.length/4];
        {
            if (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer() == null) {
                return;
            }
            ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(intVal);
            if(ByteBuffer.wrap(value).asIntBuffer()==null){
                return;
            }
            ByteBuffer.wrap(value).asIntBuffer().put(intVal);
        }
    }

    // Rewrites little-endian longs in place as big-endian.
    private static void convertToLongArrayFormat(byte[] value) {
        if(value == null) {
            return;
        }
        // Each eight-byte group is reversed in place; any length % 8 trailing bytes stay as they
        // are.
        long[] longVal = new long[value.length/8];
        {
            if (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer() == null) {
                return;
            }
            ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(longVal);
            if(ByteBuffer.wrap(value).asLongBuffer()==null){
                return;
            }
            ByteBuffer.wrap(value).asLongBuffer().put(longVal);
        }
    }

}
