package com.rp.api;

/**
 * Stand-in for the camera IOCTRL SDK: little-endian number helpers for the command structures.
 */
public final class Packet {
    private Packet() {
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xff) | ((b[from + 1] & 0xff) << 8));
    }

    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xff) | ((b[from + 1] & 0xff) << 8) | ((b[from + 2] & 0xff) << 16) | ((b[from + 3] & 0xff) << 24);
    }

    public static long byteArrayToLong_Little(byte[] b, int from) {
        return (byteArrayToInt_Little(b, from) & 0xffffffffL) | ((long) byteArrayToInt_Little(b, from + 4) << 32);
    }

    public static void intToByteArray_Little(int value, byte[] b, int from) {
        b[from] = (byte) value;
        b[from + 1] = (byte) (value >>> 8);
        b[from + 2] = (byte) (value >>> 16);
        b[from + 3] = (byte) (value >>> 24);
    }

    /**
     * The int at from, or 0 where the data is too short.
     */
    static int intAt(byte[] b, int from) {
        return b != null && b.length >= from + 4 ? byteArrayToInt_Little(b, from) : 0;
    }

    static long longAt(byte[] b, int from) {
        return b != null && b.length >= from + 8 ? byteArrayToLong_Little(b, from) : 0L;
    }

    /**
     * length bytes from from, zero-padded where the data is too short.
     */
    static byte[] bytesAt(byte[] b, int from, int length) {
        byte[] out = new byte[length];
        if (b != null && b.length > from) {
            System.arraycopy(b, from, out, 0, Math.min(length, b.length - from));
        }
        return out;
    }

    static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            intToByteArray_Little(values[i], out, i * 4);
        }
        return out;
    }

    /**
     * The bytes in a zero-padded field of the given length (longer input is cut).
     */
    static byte[] field(byte[] value, int length) {
        return bytesAt(value, 0, length);
    }
}
