/*
 * Keeps one process-wide copy of the collector's settings imprint, backed by the ".imprint" file
 * in the app's files directory. The first getInstance builds the instance and loads that file into
 * the snapshot and the cache. updateSnapshot accepts an imprint only when its digest and each
 * entry's checksum match. It then strips or merges entries, refreshes the ImprintCache and calls
 * the listener when the digest has changed. save writes the snapshot through ImprintCacheEncoder,
 * the counterpart of the decoder that load uses, and deleteFile removes the file without touching
 * memory.
 */
package app.telemetry.wire;

import android.content.Context;

import com.umeng.analytics.b;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ImprintSnapshotManager {
    private static ImprintSnapshotManager instance = null;
    /**
     * entryChecksum XORs these four bytes with the first four bytes of each entry's ts. The loop
     * there reads only indexes 0 to 3.
     */
    private static final byte[] xorKey = "pbl0".getBytes();
    private static final String imprintFileName = ".imprint";
    private Context context = null;
    private ImprintCache cache = new ImprintCache();
    private Imprint snapshot = null;
    private SendResultListener listener = null;

    ImprintSnapshotManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept. Once the instance exists, later contexts are
     * ignored.
     */
    public static synchronized ImprintSnapshotManager getInstance(Context context) {
        ImprintSnapshotManager ret;
        synchronized (ImprintSnapshotManager.class) {
            if (instance == null) {
                instance = new ImprintSnapshotManager(context);
                instance.load();
            }
            ret = instance;
        }
        return ret;
    }

    public void setListener(SendResultListener listener) {
        this.listener = listener;
    }

    /**
     * Entries pass through a TreeMap, so the string is built in key order rather than HashMap
     * order. For each entry it appends the key, the value when set, the ts and the guid, and the
     * salt comes last, with a null guid or salt appended as "null". Example: a (unset, ts 7, guid
     * h) and b (value 1, ts 5, guid g) with salt s give "a7hb15gs". Lowercasing under Locale.US
     * keeps the result the same in every device locale.
     */
    public String computeDigest(Imprint imprint) {
        StringBuilder sb = new StringBuilder();
        Map<String, ImprintValue> sorted = new TreeMap<>(imprint.getEntries());
        Iterator<Map.Entry<String, ImprintValue>> iterator = sorted.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImprintValue> pair = iterator.next();
            sb.append(pair.getKey());
            if (pair.getValue().isSetValue()) {
                sb.append(pair.getValue().getValue());
            }
            sb.append(pair.getValue().getTs());
            sb.append(pair.getValue().getGuid());
        }
        sb.append(imprint.salt);
        String digest = StreamUtils.digest(sb.toString());
        return digest.toLowerCase(Locale.US);
    }

    /**
     * If any entry's guid bytes differ from its checksum in any of the first four positions, the
     * whole imprint is rejected.
     */
    private boolean isValid(Imprint imprint) {
        if (imprint.getDigest().equals(computeDigest(imprint))) {
            Iterator<Map.Entry<String, ImprintValue>> iterator = imprint.getEntries().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ImprintValue> entry = iterator.next();
                byte[] guidBytes = b.a(entry.getValue().getGuid());
                byte[] checksumBytes = entryChecksum(entry.getValue());
                for (int i = 0; i < 4; i++) {
                    if (guidBytes[i] != checksumBytes[i]) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The ts is laid into eight bytes, and only the first four are kept, each XORed with the
     * matching key byte.
     */
    public byte[] entryChecksum(ImprintValue entry) {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(null);
        buf.putLong(entry.getTs());
        byte[] array = buf.array();
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) (array[i] ^ xorKey[i]);
        }
        return result;
    }

    /**
     * A null or rejected imprint changes nothing. The merge and the digest comparison happen under
     * the lock, while the cache update and the listener call run after it.
     */
    public void updateSnapshot(Imprint snapshot) {
        boolean changed = false;
        if (snapshot == null || !isValid(snapshot)) {
            return;
        }
        synchronized (this) {
            // The old digest is captured before merging, because mergeSnapshots changes the held
            // imprint in place.
            String digest = this.snapshot == null ? null : this.snapshot.getDigest();
            if (this.snapshot == null) {
                this.snapshot = removeDisabled(snapshot);
            } else {
                this.snapshot = mergeSnapshots(this.snapshot, snapshot);
            }
            // On the first accepted imprint the old digest is null, so any digest counts as a
            // change.
            if (!equalStrings(digest, this.snapshot != null ? this.snapshot.getDigest() : null)) {
                changed = true;
            }
        }
        if (this.snapshot != null && changed) {
            this.cache.update(this.snapshot);
            if (this.listener != null) {
                this.listener.onResult(this.cache);
            }
        }
    }

    private boolean equalStrings(String left, String right) {
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }

    /**
     * Entries of second that carry a value replace those in first, and entries without one delete
     * the key. Example: first {a:1, b:2} and second {b unset, c:3} give {a:1, c:3}. The salt comes
     * from second, and the digest is recomputed over the merged entries rather than copied. The
     * value objects from second are put into first directly.
     */
    private Imprint mergeSnapshots(Imprint first, Imprint second) {
        if (second != null) {
            Map<String, ImprintValue> firstMap = first.getEntries();
            Map<String, ImprintValue> secondMap = second.getEntries();
            Iterator<Map.Entry<String, ImprintValue>> iterator = secondMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ImprintValue> entry = iterator.next();
                if (entry.getValue().isSetValue()) {
                    firstMap.put(entry.getKey(), entry.getValue());
                } else {
                    firstMap.remove(entry.getKey());
                }
            }
            first.setSalt(second.getSalt());
            first.setDigest(computeDigest(first));
        }
        return first;
    }

    /**
     * Keys are gathered first and removed in a second pass, because removing from a HashMap while
     * iterating its entry set would throw ConcurrentModificationException. The passed imprint
     * itself is changed and returned.
     */
    private Imprint removeDisabled(Imprint imprint) {
        Map<String, ImprintValue> entries = imprint.getEntries();
        List<String> keysToRemove = new ArrayList<>(entries.size() / 2);
        Iterator<Map.Entry<String, ImprintValue>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImprintValue> entry = iterator.next();
            if (!entry.getValue().isSetValue()) {
                keysToRemove.add(entry.getKey());
            }
        }
        Iterator<String> iterator2 = keysToRemove.iterator();
        while (iterator2.hasNext()) {
            String key = iterator2.next();
            entries.remove(key);
        }
        return imprint;
    }

    public synchronized Imprint getSnapshot() {
        return this.snapshot;
    }

    public ImprintCache getCache() {
        return this.cache;
    }

    /**
     * Does nothing when the file is absent. A read failure leaves data null, and a decode failure
     * leaves the snapshot as it was. On success the cache is refreshed without calling the
     * listener.
     */
    public void load() {
        byte[] data = null;
        File file = new File(this.context.getFilesDir(), imprintFileName);
        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = this.context.openFileInput(imprintFileName);
                data = StreamUtils.readBytes(stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(stream);
            }
            if (data != null) {
                try {
                    Imprint imprint = new Imprint();
                    ImprintCacheDecoder decoder = new ImprintCacheDecoder();
                    decoder.decode(imprint, data);
                    this.snapshot = imprint;
                    this.cache.update(imprint);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing is written while there is no snapshot. Errors are printed, not thrown.
     */
    public void save() {
        if (this.snapshot != null) {
            try {
                ImprintCacheEncoder encoder = new ImprintCacheEncoder();
                byte[] data = encoder.encode(this.snapshot);
                File file = new File(this.context.getFilesDir(), imprintFileName);
                StreamUtils.writeFile(file, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the file was absent or could not be removed. The in-memory snapshot and
     * cache stay as they are.
     */
    public boolean deleteFile() {
        File file = new File(this.context.getFilesDir(), imprintFileName);
        return file.delete();
    }
}
