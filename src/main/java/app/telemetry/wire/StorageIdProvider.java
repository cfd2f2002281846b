package app.telemetry.wire;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * Supplies a random id made once and kept in the app's files, under the id type "uuid".
 */
public class StorageIdProvider extends ImprintProperty {
    private final File file;

    public StorageIdProvider(Context context) {
        super("uuid");
        this.file = new File(context.getFilesDir(), ".analytics_uuid");
    }

    @Override
    public String getRawValue() {
        try {
            if (!file.exists()) {
                StreamUtils.writeFile(file, UUID.randomUUID().toString().getBytes("UTF-8"));
            }
            FileInputStream in = new FileInputStream(file);
            try {
                return new String(StreamUtils.readBytes(in), "UTF-8");
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
