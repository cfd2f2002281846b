package app.telemetry.wire;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The frame an upload goes in: app key, whether the payload is sealed, then the payload. A sealed
 * payload is compressed, then AES-encrypted with the MD5 of the app key.
 */
public class LogEncryptor {
    public final String appkey;
    public final boolean encrypted;
    private final byte[] payload;

    private LogEncryptor(String appkey, boolean encrypted, byte[] payload) {
        this.appkey = appkey;
        this.encrypted = encrypted;
        this.payload = payload;
    }

    public static LogEncryptor build(Context context, String appkey, byte[] bin) {
        return new LogEncryptor(appkey, false, bin);
    }

    public static LogEncryptor buildEncrypted(Context context, String appkey, byte[] bin) {
        try {
            return new LogEncryptor(appkey, true, cipher(Cipher.ENCRYPT_MODE, appkey).doFinal(Compression.compress(bin)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a frame made by toBytes.
     */
    public static LogEncryptor parse(byte[] frame) {
        MemoryBuffer buffer = new MemoryBuffer();
        buffer.reset(frame);
        BinaryCodec in = new BinaryCodec(buffer);
        String appkey = in.readString();
        boolean encrypted = in.readBool();
        byte[] payload = new byte[in.readI32()];
        buffer.readAll(payload, 0, payload.length);
        return new LogEncryptor(appkey, encrypted, payload);
    }

    /**
     * The envelope bytes, opened where the frame is sealed.
     */
    public byte[] getPayload() throws Exception {
        return encrypted ? Compression.decompress(cipher(Cipher.DECRYPT_MODE, appkey).doFinal(payload)) : payload;
    }

    public byte[] toBytes() {
        MemoryBuffer buffer = new MemoryBuffer();
        BinaryCodec out = new BinaryCodec(buffer);
        out.writeString(appkey);
        out.writeBool(encrypted);
        out.writeI32(payload.length);
        buffer.write(payload, 0, payload.length);
        return buffer.toByteArray();
    }

    private static Cipher cipher(int mode, String appkey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(appkey.getBytes("UTF-8")), "AES"));
        return cipher;
    }
}
