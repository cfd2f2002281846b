package app.telemetry.wire;

/**
 * Byte source and sink under a Protocol.
 */
public abstract class Transport {

    public abstract boolean isOpen();

    public abstract void open() throws CodecException;

    public abstract void close();

    /**
     * Reads at most len bytes and returns how many were read.
     */
    public abstract int readFully(byte[] buf, int off, int len) throws CodecException;

    public abstract void write(byte[] buf, int off, int len) throws CodecException;

    public void flush() throws CodecException {
    }

    /**
     * Reads exactly len bytes, calling readFully until they are all in.
     */
    public int readAll(byte[] buf, int off, int len) throws CodecException {
        int got = 0;
        while (got < len) {
            got += readFully(buf, off + got, len - got);
        }
        return got;
    }
}
