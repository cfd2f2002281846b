/*
 * Keeps one process-wide tracker of device identifiers, each supplied by an ImprintProperty, and
 * mirrors their values and change history into a cache file in the app's files directory.
 * getInstance builds the singleton, registers the providers and calls initialize. initialize loads
 * the file, hands it to every property and drops those that no longer need updating. refreshIfDue
 * later re-reads the remaining properties once per interval; if any changed, it rebuilds the cache
 * and writes both the invalid-key store and the cache file.
 */
package app.telemetry.wire;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImprintManager {

    public static ImprintManager instance;

    /**
     * Starts at zero, so with the default interval the first refreshIfDue call runs at once.
     */
    private long lastRefresh;
    private final String cacheFileName = "umeng_it.cache";
    private File cacheFile;
    private IdTracking cache = null;
    private long updateInterval;

    private Set<ImprintProperty> properties = new HashSet<ImprintProperty>();
    private InvalidIdStore storage = null;


    ImprintManager(Context context) {
        this.cacheFile = new File(context.getFilesDir(), cacheFileName);
        // 86400000 ms is 24 hours; setUpdateInterval can change it.
        this.updateInterval = 86400000L;

        this.storage = new InvalidIdStore(context);
        this.storage.load();
    }

    public static synchronized ImprintManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImprintManager(context);
            // Properties live in a HashSet, so the order of these calls does not set the order in
            // which they are later loaded or refreshed. A provider whose key the store reports as
            // invalid is not added.
            instance.addProperty(new ImeiIdProvider(context));
            instance.addProperty(new ContextIdProvider(context));
            instance.addProperty(new AndroidIdProvider(context));
            instance.addProperty(new SettingsIdProvider(context));
            instance.addProperty(new DeviceIdProvider(context));
            instance.addProperty(new StorageIdProvider(context));
            instance.addProperty(new GeneratedIdProvider());
            instance.initialize();
        }

        return instance;
    }

    public boolean addProperty(ImprintProperty property) {
        return storage.isValid(property.getKey()) ? this.properties.add(property) : false;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void refreshIfDue() {
        long ts = System.currentTimeMillis();
        if (ts - this.lastRefresh >= this.updateInterval) {
            boolean modified = false;
            for (ImprintProperty prop : properties) {
                if (prop.needsUpdate()) {
                    // Check if status is changed
                    if (prop.refresh()) {
                        modified = true;

                        // A property that just reached its update limit is recorded in the
                        // invalid-key store, which addProperty consults. buildCache already skips
                        // it because needsUpdate is now false.
                        if (!prop.needsUpdate()) {
                            storage.markInvalid(prop.getKey());
                        }
                    }
                }
            }

            if (modified) {
                // cache is changed
                buildCache();

                // push cache to local
                storage.save();
                this.saveCache();
            }

            // The timestamp advances even when nothing changed, so the next check waits a full
            // interval again.
            this.lastRefresh = ts;
        }
    }


    public IdTracking getCache() {
        return this.cache;
    }

    public String getImprintString() {
        return null;
    }

    public void clearHistory() {
        boolean cacheChanged = false;
        for (ImprintProperty p : this.properties) {
            if (p.needsUpdate() && p.getHistory() != null && !p.getHistory().isEmpty()) {
                p.setHistory(null);
                cacheChanged = true;
            }
        }

        if (cacheChanged) {
            // Only properties still needing updates lose their history, and the cache's journals
            // are then marked unset before the cache is written back.
            this.cache.setJournalsIsSet(false);
            this.saveCache();
        }
    }


    public void initialize() {
        IdTracking tracking = this.readCacheFile();
        if (tracking != null) {
            List<ImprintProperty> notInited = new ArrayList<ImprintProperty>(properties.size());
            synchronized (this) {
                this.cache = tracking;
                for (ImprintProperty property : properties) {
                    property.load(this.cache);
                    if (!property.needsUpdate()) {
                        // valid data, no need refresh
                        notInited.add(property);
                    }
                }

                // Removal happens after the loop because removing from a HashSet while iterating
                // over it throws ConcurrentModificationException.
                for (ImprintProperty property : notInited) {
                    properties.remove(property);
                }
            }
            // Rebuilding replaces the loaded file contents with only the still-active properties'
            // snapshots and journals.
            buildCache();
        }
    }

    public void saveCache() {
        if (this.cache != null) {
            writeCacheFile(this.cache);
        }
    }


    private IdTracking readCacheFile() {
        IdTracking tracking = null;
        if (cacheFile.exists()) {
            FileInputStream fileStream = null;
            try {
                fileStream = new FileInputStream(cacheFile);
                byte[] buff = StreamUtils.readBytes(fileStream);
                tracking = new IdTracking();
                new ImprintCacheDecoder().decode(tracking, buff);
            } catch (Exception e) {
                e.printStackTrace();
                tracking = null;
            } finally {
                StreamUtils.closeQuietly(fileStream);
            }
        }

        return tracking;
    }

    private void writeCacheFile(IdTracking tracking) {
        if (tracking != null) {
            try {
                byte[] data = null;
                // Encoding runs under the same instance lock that guards cache replacement in
                // buildCache and initialize; the file write runs outside it.
                synchronized (this) {
                    data = new ImprintCacheEncoder().encode(tracking);
                }
                if (data != null) StreamUtils.writeFile(this.cacheFile, data);
            } catch (Exception e) {
                // Errors are printed and swallowed, so callers never learn that a save failed.
                e.printStackTrace();
            }
        }
    }

    private void buildCache() {
        IdTracking tracking = new IdTracking();
        Map<String, IdSnapshot> snapshots = new HashMap<String, IdSnapshot>();
        List<ImprintHistoryEntry> journals = new ArrayList<ImprintHistoryEntry>();
        for (ImprintProperty property : properties) {
            // Only properties still under their update limit contribute; one with no value yet
            // still adds its history.
            if (property.needsUpdate()) {
                if (property.getValue() != null) {
                    snapshots.put(property.getKey(), property.getValue());
                }
                if (property.getHistory() != null && !property.getHistory().isEmpty()) {
                    journals.addAll(property.getHistory());
                }
            }
        }

        tracking.setJournals(journals);
        tracking.setSnapshots(snapshots);
        synchronized (this) {
            cache = tracking;
        }
    }
}
