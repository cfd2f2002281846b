package app.telemetry.wire;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport for reading and writing to/from the Java InputStream and OutputStream
 * classes. The streams must be opened externally.
 */
public class StreamTransport extends Transport {
    // The underlying InputStream; null if none was given or after close.
    protected InputStream inputStream_ = null;

    // The underlying OutputStream; null if none was given or after close.
    protected OutputStream outputStream_ = null;

    /**
     * Subclasses can invoke the default constructor and then assign the input streams in the
     * open method.
     */
    protected StreamTransport() {}

    /**
     * Input stream constructor, for an input only transport.
     */
    public StreamTransport(final InputStream is) {
        this.inputStream_ = is;
    }

    /**
     * Output stream constructor, for an output only transport.
     */
    public StreamTransport(final OutputStream os) {
        this.outputStream_ = os;
    }

    /**
     * Standard constructor.
     */
    public StreamTransport(final InputStream is, final OutputStream os) {
        this.inputStream_ = is;
        this.outputStream_ = os;
    }

    /**
     * The streams must already be open at construction time, so this should always return true.
     */
    @Override
    public boolean isOpen() {
        return true;
    }

    /**
     * The streams must already be open. This method does nothing.
     */
    @Override
    public void open() {
        return;
    }

    /**
     * This will close both streams.
     */
    @Override
    public void close() {
        // Each stream is nulled after closing, so a second close does nothing. A failure on the
        // input stream still lets the output stream be closed.
        if (this.inputStream_ != null) {
            try {
                this.inputStream_.close();
            } catch (IOException iox) {
                iox.printStackTrace();
            }
            this.inputStream_ = null;
        }
        if (this.outputStream_ != null) {
            try {
                this.outputStream_.close();
            } catch (IOException iox) {
                iox.printStackTrace();
            }
            this.outputStream_ = null;
        }
    }

    /**
     * Reads up to len bytes from the input stream.
     */
    @Override
    public int readFully(final byte[] buf, final int off, final int len) throws CodecException {
        // Code 1 is used for a missing stream, code 0 for a wrapped IOException.
        if (this.inputStream_ == null) {
            throw new CodecException(1, "Cannot read from null inputStream");
        }
        int got;
        try {
            // A single read call, so it may return fewer than len bytes. Callers needing len bytes
            // must loop.
            got = this.inputStream_.read(buf, off, len);
        } catch (IOException iox) {
            throw new CodecException(0, iox);
        }
        // End of stream (-1) is reported as CodecException code 4, never as a count.
        if (got < 0) {
            throw new CodecException(4);
        }
        return got;
    }

    /**
     * Writes the buffer to the output stream
     */
    @Override
    public void write(final byte[] buf, final int off, final int len) {
        // The method declares no checked exception, so the CodecException is rethrown unchanged
        // through sneakyThrow.
        try {
            if (outputStream_ == null) {
                throw new CodecException(1, "Cannot write to null outputStream");
            }
            try {
                outputStream_.write(buf, off, len);
            } catch (IOException iox) {
                throw new CodecException(0, iox);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Flushes the underlying output stream.
     */
    @Override
    public void flush() throws CodecException {
        if (outputStream_ == null) {
            throw new CodecException(1, "Cannot flush null outputStream");
        }
        try {
            outputStream_.flush();
        } catch (IOException iox) {
            throw new CodecException(0, iox);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked, so a checked exception escapes undeclared. The RuntimeException
        // return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
