/*
 * Decodes bytes into a struct through a BitSetCodec over one held buffer. Each decode call resets
 * that buffer with the new bytes, so all calls on one decoder share it.
 */
package app.telemetry.wire;

/**
 * Fills a struct from bytes written by ImprintCacheEncoder.
 */
public class ImprintCacheDecoder {
    private final MemoryBuffer buffer;

    public ImprintCacheDecoder() {
        this(new MemoryBuffer());
    }

    public ImprintCacheDecoder(MemoryBuffer buffer) {
        this.buffer = buffer;
    }

    public void decode(Struct struct, byte[] bytes) {
        buffer.reset(bytes);
        struct.read(new BitSetCodec(buffer));
    }
}
