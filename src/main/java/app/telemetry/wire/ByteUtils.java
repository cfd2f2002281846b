/*
 * Packs 32-bit ints into byte arrays with the most significant byte first, reads them back, and
 * tests, clears or sets single bits in byte, short, int and long values. The byte and short
 * overloads widen to int, call the int version, and cast the result back down.
 */
package app.telemetry.wire;

/**
 * 提供byte[]相关的工具函数
 */
public class ByteUtils {
	public final static void writeInt(int v, byte b[]) {
		writeIntAt(v, b, 0);
	}

	/**
	 * Needs pos + 3 < b.length, or the array access throws ArrayIndexOutOfBoundsException. For
	 * example, v = 0x01020304 puts 1, 2, 3, 4 into b[pos] through b[pos + 3].
	 */
	public final static void writeIntAt(int v, byte b[], int pos) {
		b[pos + 0] = (byte) ((v >> 24) & 0xFF);
		b[pos + 1] = (byte) ((v >> 16) & 0xFF);
		b[pos + 2] = (byte) ((v >> 8) & 0xFF);
		b[pos + 3] = (byte) (v & 0xFF);
	}

	public final static int readInt(byte b[]) {
		return readIntAt(b, 0);
	}

	public final static int readIntAt(byte b[], int pos) {
		// The & 0xFF stops Java's sign extension of each byte. Without it, a byte 0xFF would widen
		// to -1 and fill every higher bit with ones.
		return ((b[pos + 0] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16)
				| ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
	}

	public final static boolean testBit(byte v, int bit) {
		// The byte is sign-extended when widened, so for a negative value bits 8 to 31 also read
		// as set.
		return testBit((int) v, bit);
	}

	public final static boolean testBit(short v, int bit) {
		return testBit((int) v, bit);
	}

	/**
	 * An int shift uses only the low 5 bits of bit, so bit 32 tests bit 0. The long overload
	 * shifts 1L so it reaches bits 32 to 63.
	 */
	public final static boolean testBit(int v, int bit) {
		return (((1 << bit) & v) != 0);
	}

	public final static boolean testBit(long v, int bit) {
		return (((1L << bit) & v) != 0);
	}

	public final static byte clearBit(byte value, int bit) {
		// The cast back keeps only the low 8 bits, so clearing a bit at position 8 or above
		// returns the byte unchanged.
		return (byte) clearBit((int) value, bit);
	}

	public final static short clearBit(short value, int bit) {
		return (short) clearBit((int) value, bit);
	}

	public final static int clearBit(int value, int bit) {
		return ~(1 << bit) & value;
	}

	public final static long clearBit(long value, int bit) {
		return ~(1L << bit) & value;
	}

	public final static byte setBit(byte value, int bit, boolean set) {
		return (byte) setBit((int) value, bit, set);
	}

	public final static short setBit(short value, int bit, boolean set) {
		return (short) setBit((int) value, bit, set);
	}

	public final static int setBit(int value, int bit, boolean set) {
		return set ? ((1 << bit) | value) : clearBit(value, bit);
	}

	public final static long setBit(long value, int bit, boolean set) {
		return set ? ((1L << bit) | value) : clearBit(value, bit);
	}
}
