package app.telemetry.wire;

/**
 * Turns a struct into bytes with the tuple codec.
 */
public class ImprintCacheEncoder {

    public byte[] encode(Struct struct) {
        MemoryBuffer buffer = new MemoryBuffer();
        struct.write(new BitSetCodec(buffer));
        return buffer.toByteArray();
    }
}
