/*
 * Serves as an in-memory transport for BinaryCodec: written bytes pile up in out, and reads
 * consume the array given to reset, starting at pos.
 */
package app.telemetry.wire;

import java.io.ByteArrayOutputStream;

/**
 * In-memory transport: writes grow a buffer, reads take from the bytes last given to reset.
 */
public class MemoryBuffer extends Transport {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in = new byte[0];
    private int pos;

    public void reset(byte[] bytes) {
        in = bytes;
        pos = 0;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public int readFully(byte[] buf, int off, int len) throws CodecException {
        // Reading at or past the end throws rather than returning 0.
        if (pos >= in.length) {
            throw new CodecException(4);
        }
        // Copies at most what remains: with 3 bytes left and len 8, 3 are copied and pos advances
        // by 3.
        int n = Math.min(len, in.length - pos);
        System.arraycopy(in, pos, buf, off, n);
        pos += n;
        return n;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        out.write(buf, off, len);
    }
}
