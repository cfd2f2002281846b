/*
 * Packs a BitSet into a fixed number of bytes and back, writing or reading those bytes one at a
 * time through the byte methods inherited from BinaryCodec. The byte order is mirrored: bit i goes
 * into byte length - i/8 - 1, so the last byte holds bits 0 to 7.
 */
package app.telemetry.wire;

import java.util.BitSet;

public final class BitSetCodec extends BinaryCodec {

    public BitSetCodec(final Transport transport) {
        super(transport);
    }

    @Override
    public Class<? extends Scheme> getScheme() {
        // Reporting AbstractCodec.class makes structs pick their tuple scheme factory from their
        // serializer maps.
        return AbstractCodec.class;
    }

    public void writeBitSet(BitSet bits, int bitCount) {
        byte[] bytes = toBytes(bits, bitCount);
        for (byte each : bytes) {
            writeByte(each);
        }
    }

    public BitSet readBitSet(int bitCount) throws CodecException {
        // Rounds up, so 10 bits need 2 bytes.
        int nreads = (int) Math.ceil(bitCount / 8.0);
        byte[] bytes = new byte[nreads];
        for (int i = 0; i < nreads; i++) {
            bytes[i] = readByte();
        }

        return fromBytes(bytes);
    }

    /**
     * Fill in BitSet from byte-array.
     *
     * @return BitSet
     */
    public static BitSet fromBytes(byte[] bytes) {
        final BitSet bits = new BitSet();
        for (int i = 0; i < bytes.length * 8; i++) {
            if ((bytes[bytes.length - i / 8 - 1] & (1 << (i % 8))) > 0) {
                bits.set(i);
            }
        }
        return bits;
    }

    /**
     * Convert BitSet to byte-array.
     *
     * @return byte array of bits
     */
    public static byte[] toBytes(BitSet bits, int bitCount) {
        byte[] bytes = new byte[(int) Math.ceil(bitCount / 8.0)];

        for (int i = 0; i < bits.length(); i++) {
            if (bits.get(i)) {
                // Example with bitCount 10: bit 9 sets bit 1 of bytes[0], and bit 0 sets bit 0 of
                // bytes[1].
                bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8);
            }
        }
        return bytes;
    }
}
