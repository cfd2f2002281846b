/*
 * Handles a stored log file. It reads all of the file's bytes, posts them through the owner's
 * serializer, and turns the reply into a status using the owner's response handling.
 */
package app.telemetry.wire;

import com.umeng.analytics.h;

import java.io.File;
import java.io.FileInputStream;

class LogFileListener implements h.b {
    final UmengLogUploader owner;

    LogFileListener(UmengLogUploader owner) {
        this.owner = owner;
    }

    @Override
    public boolean b(File file) {

        int status = -1;
        byte[] data;
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                data = StreamUtils.readBytes(in);
            } finally {
                StreamUtils.closeQuietly(in);
            }

            byte[] body = owner.serializer.post(data);
            if (body == null) {
                // 连接失败
                status = 1;
            } else {
                status = UmengLogUploader.handleResponseFor(owner, body);
            }

            // Status 2 is the owner's success value, and only that status marks first activation.
            if (status == 2) {
                if (owner.callback.isFirstActivation()) {
                    owner.callback.markFirstActivate();
                }
            }
            // Returns true whenever a reply arrived. On connection failure it returns true only if
            // deleteFailedLogs is set. Any exception, including a read error, ends in false.
            return owner.deleteFailedLogs || status != 1;
        } catch (Exception e) {

        }

        return false;
    }

    @Override
    public void c(File file) {
        owner.callback.saveState();
    }

    @Override
    public void a(File file) {
    }
}
