/*
 * Turns a Serializable object graph into single-line Base64 text with Java object streams and
 * back, returning null on any exception, so callers must check for null.
 */
package app.telemetry.wire;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from Base64 text; null where it fails.
 */
public final class ObjectCodec {
    private ObjectCodec() {
    }

    public static String serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP leaves out line breaks, and deserialize decodes with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object deserialize(String text) {
        try {
            // Bad Base64, a truncated stream or an unknown class all end in null.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
