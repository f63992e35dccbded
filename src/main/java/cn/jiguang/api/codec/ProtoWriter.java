/*
 * Builds a big-endian binary message in a growable byte array, with little-endian variants for
 * short, int and long and helpers for byte blocks prefixed by their length. Each append writes at
 * position and advances it, calling ensureCapacity first so the array grows as needed, and
 * toByteArray copies out the first position bytes. The checked writers reject out-of-range values
 * through checkRange before anything is written. writeShortAt and writeIntAt patch bytes already
 * written, and mark with reset, or setPosition, move position back so that later writes overwrite
 * earlier output.
 */
package cn.jiguang.api.codec;

import java.math.BigInteger;

public class ProtoWriter {
    private static final String[] messages = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
    };
    private static final BigInteger TWO_POW_64 = BigInteger.ONE.shiftLeft(64);
    /**
     * Backing array; the bytes from index position onward are never copied out.
     */
    private byte[] buffer;
    /**
     * Saved position for reset, or -1 when no mark is set.
     */
    private int mark;
    private int position;

    public ProtoWriter() {
        this(32);
    }

    public ProtoWriter(int initialSize) {
        this.buffer = new byte[initialSize];
        this.position = 0;
        this.mark = -1;
    }

    /**
     * Maps signed values to unsigned ones so that small magnitudes stay small: n>>63 is all ones
     * for a negative n, so 0 gives 0, -1 gives 1, 1 gives 2 and -2 gives 3.
     */
    public static long zigZag64(long n) {
        return (n >> 63) ^ (n << 1);
    }

    /**
     * Throws for a negative value or a value above 1<<max. Because negatives are rejected,
     * writeByte(-1) throws even though -1 would fit in a byte as 0xFF.
     */
    private static void checkRange(long value, int max) {
        long maxValue = 1L << max;
        if (value < 0 || value > maxValue) {
            throw new IllegalArgumentException(new StringBuilder().append(value).append(messages[3]).append(max).append(messages[2]).append(maxValue).toString());
        }
    }

    /**
     * The 32-bit form of zigZag64: -3 gives 5 and 3 gives 6.
     */
    public static int zigZag32(int n) {
        return (n >> 31) ^ (n << 1);
    }

    /**
     * Grows only when fewer than need bytes are free, to twice the length or to position+need if
     * that is larger. With length 32 and position 30, need 4 gives 64 and need 100 gives 130. Only
     * the written prefix is copied.
     */
    private void ensureCapacity(int need) {
        if (this.buffer.length - this.position < need) {
            int newSize = this.buffer.length * 2;
            byte[] newBuf = new byte[(newSize < this.position + need ? need + this.position : newSize)];
            System.arraycopy(this.buffer, 0, newBuf, 0, this.position);
            this.buffer = newBuf;
        }
    }

    public int size() {
        return this.position;
    }

    /**
     * Can only move position back or leave it where it is; the bytes past the new position drop
     * out of size and toByteArray and are overwritten by later writes. The mark is left as it was.
     */
    public void setPosition(int position) {
        if (position > this.position) {
            throw new IllegalArgumentException(messages[5]);
        }
        this.position = position;
    }

    /**
     * Overwrites two bytes at offset, high byte first, without moving position, and requires
     * offset + 2 <= position.
     */
    public void writeShortAt(int n, int offset) {
        checkRange(n, 16);
        if (offset > this.position - 2) {
            throw new IllegalArgumentException(messages[0]);
        }
        this.buffer[offset] = (byte) ((n >>> 8) & 255);
        this.buffer[offset + 1] = (byte) (n & 255);
    }

    /**
     * Writes four bytes, most significant first, after a 32-bit range check: 258 becomes 00 00 01
     * 02.
     */
    public void writeInt(long n) {
        checkRange(n, 32);
        ensureCapacity(4);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) (((n >>> 24) & 255) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) (((n >>> 16) & 255) & 255);
        byte[] bArr3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        bArr3[i3] = (byte) (((n >>> 8) & 255) & 255);
        byte[] bArr4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        bArr4[i4] = (byte) ((n & 255) & 255);
    }

    /**
     * Overwrites four bytes at offset, high byte first, without moving position, and requires
     * offset + 4 <= position.
     */
    public void writeIntAt(long n, int offset) {
        checkRange(n, 32);
        if (offset > this.position - 4) {
            throw new IllegalArgumentException(messages[0]);
        }
        int offset2 = offset + 1;
        this.buffer[offset] = (byte) (((n >>> 24) & 255) & 255);
        int offset3 = offset2 + 1;
        this.buffer[offset2] = (byte) (((n >>> 16) & 255) & 255);
        int offset4 = offset3 + 1;
        this.buffer[offset3] = (byte) (((n >>> 8) & 255) & 255);
        this.buffer[offset4] = (byte) (((n >>> 0) & 255) & 255);
    }

    /**
     * The range check in writeShort throws before any byte of the prefix or the data is appended.
     */
    public void writeBytesWithShortLength(byte[] value) {
        writeShort(value.length);
        writeBytesRange(value, 0, value.length);
    }

    /**
     * System.arraycopy throws if the source range is out of bounds, and position then stays
     * unchanged.
     */
    public void writeBytesRange(byte[] value, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(value, offset, this.buffer, this.position, length);
        this.position += length;
    }

    public void mark() {
        this.mark = this.position;
    }

    public void writeByte(int n) {
        checkRange(n, 8);
        ensureCapacity(1);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) ((n & 255) & 255);
    }

    public void writeBytes(byte[] value) {
        writeBytesRange(value, 0, value.length);
    }

    /**
     * Rewinds to the mark and clears it, so each mark allows one reset; a second reset without a
     * new mark throws IllegalStateException.
     */
    public void reset() {
        if (this.mark < 0) {
            throw new IllegalStateException(messages[4]);
        }
        this.position = this.mark;
        this.mark = -1;
    }

    public void writeShort(int n) {
        checkRange(n, 16);
        ensureCapacity(2);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) (((n >>> 8) & 255) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) ((n & 255) & 255);
    }

    /**
     * No range check is made, so all 64 bits are written, most significant first.
     */
    public void writeLong(long n) {
        ensureCapacity(8);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) (((n >>> 56) & 255) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) (((n >>> 48) & 255) & 255);
        byte[] bArr3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        bArr3[i3] = (byte) (((n >>> 40) & 255) & 255);
        byte[] bArr4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        bArr4[i4] = (byte) (((n >>> 32) & 255) & 255);
        byte[] bArr5 = this.buffer;
        int i5 = this.position;
        this.position = i5 + 1;
        bArr5[i5] = (byte) (((n >>> 24) & 255) & 255);
        byte[] bArr6 = this.buffer;
        int i6 = this.position;
        this.position = i6 + 1;
        bArr6[i6] = (byte) (((n >>> 16) & 255) & 255);
        byte[] bArr7 = this.buffer;
        int i7 = this.position;
        this.position = i7 + 1;
        bArr7[i7] = (byte) (((n >>> 8) & 255) & 255);
        byte[] bArr8 = this.buffer;
        int i8 = this.position;
        this.position = i8 + 1;
        bArr8[i8] = (byte) ((n & 255) & 255);
    }

    /**
     * A length of 0 to 255 fits the one-byte prefix, and room for the prefix and the data is
     * reserved in a single step.
     */
    public void writeBytesWithByteLength(byte[] value) {
        if (value.length > 255) {
            throw new IllegalArgumentException(messages[1]);
        }
        ensureCapacity(value.length + 1);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) ((value.length & 255) & 255);
        writeBytesRange(value, 0, value.length);
    }

    /**
     * Least significant byte first, so 1 becomes 01 followed by seven 00 bytes. The signed shift
     * does no harm because each byte is masked.
     */
    public void writeLongLE(long n) {
        ensureCapacity(8);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) (((int) (n >> 0)) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) (((int) (n >> 8)) & 255);
        byte[] bArr3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        bArr3[i3] = (byte) (((int) (n >> 16)) & 255);
        byte[] bArr4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        bArr4[i4] = (byte) (((int) (n >> 24)) & 255);
        byte[] bArr5 = this.buffer;
        int i5 = this.position;
        this.position = i5 + 1;
        bArr5[i5] = (byte) (((int) (n >> 32)) & 255);
        byte[] bArr6 = this.buffer;
        int i6 = this.position;
        this.position = i6 + 1;
        bArr6[i6] = (byte) (((int) (n >> 40)) & 255);
        byte[] bArr7 = this.buffer;
        int i7 = this.position;
        this.position = i7 + 1;
        bArr7[i7] = (byte) (((int) (n >> 48)) & 255);
        byte[] bArr8 = this.buffer;
        int i8 = this.position;
        this.position = i8 + 1;
        bArr8[i8] = (byte) (((int) (n >> 56)) & 255);
    }

    /**
     * Returns a new array of exactly size() bytes, so later writes do not change it.
     */
    public byte[] toByteArray() {
        byte[] copy = new byte[this.position];
        System.arraycopy(this.buffer, 0, copy, 0, this.position);
        return copy;
    }

    public void writeShortLE(int n) {
        ensureCapacity(2);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) ((n & 255) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) (((n >> 8) & 255) & 255);
    }

    /**
     * Low byte first, with no range check, so a negative int is written as its two's-complement
     * bytes: -2 becomes FE FF FF FF.
     */
    public void writeIntLE(int n) {
        ensureCapacity(4);
        byte[] bArr = this.buffer;
        int i = this.position;
        this.position = i + 1;
        bArr[i] = (byte) ((n & 255) & 255);
        byte[] bArr2 = this.buffer;
        int i2 = this.position;
        this.position = i2 + 1;
        bArr2[i2] = (byte) (((n >> 8) & 255) & 255);
        byte[] bArr3 = this.buffer;
        int i3 = this.position;
        this.position = i3 + 1;
        bArr3[i3] = (byte) (((n >> 16) & 255) & 255);
        byte[] bArr4 = this.buffer;
        int i4 = this.position;
        this.position = i4 + 1;
        bArr4[i4] = (byte) (((n >> 24) & 255) & 255);
    }
}
