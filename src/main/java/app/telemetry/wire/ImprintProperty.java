/*
 * Tracks one device identifier under a fixed key. refresh normalizes the subclass's raw value;
 * when that value is usable and differs from the stored identity, it updates the snapshot, bumps
 * its version and appends a history entry. needsUpdate stays true until the version passes 20, and
 * ImprintManager uses it to decide whether to keep refreshing and caching the property. load seeds
 * the snapshot and history from a cached IdTracking.
 */
package app.telemetry.wire;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base persistent field object.
 *
 */
public abstract class ImprintProperty {
    private final String key;
    /**
     * Only the 10 newest history entries are kept; an 11th addition drops the oldest.
     */
    private final int maxHistorySize = 10;
    private final int maxUpdateCount = 20;

    private IdSnapshot currentValue;
    private List<ImprintHistoryEntry> history;



    public ImprintProperty(String key) {
        this.key = key;
    }

    public boolean refresh() {
        return updateValue();
    }

    public String getKey() {
        return key;
    }

    public boolean needsUpdate() {
        // For example, a snapshot at version 20 still needs updates, but the next change raises it
        // to 21 and stops further refreshes.
        return currentValue == null || currentValue.getVersion() <= maxUpdateCount;
    }

    private boolean updateValue() {
        boolean modified = false;

        String currentValHash = this.currentValue == null ? null : this.currentValue.getIdentity();
        int version =  this.currentValue == null ? 0 : this.currentValue.getVersion();

        // try to update value
        String rawValueHash = normalize(getRawValue());
        if(rawValueHash != null && !rawValueHash.equals(currentValHash)) {
            // An existing snapshot object is modified in place rather than replaced.
            IdSnapshot refreshedValue = this.currentValue == null ? new IdSnapshot() : this.currentValue;
            modified = true;

            refreshedValue.setIdentity(rawValueHash);
            refreshedValue.setTs(System.currentTimeMillis());
            refreshedValue.setVersion(++version);

            ImprintHistoryEntry entry = new ImprintHistoryEntry();
            entry.setKey(key);
            entry.setNewValue(rawValueHash);
            // The first change records a null old value, because no earlier snapshot exists.
            entry.setOldValue(currentValHash);
            entry.setTs(refreshedValue.getTs());
            if(history == null) {
                history = new ArrayList<ImprintHistoryEntry>(2);
            }

            history.add(entry);
            if (history.size() > maxHistorySize) {
                history.remove(0);
            }

            currentValue = refreshedValue;
            modified = true;
        }

        return modified;
    }

    /**
     * abstract method to be implemented by sub class, return raw value for current field
     * @return raw value
     */
    public abstract String getRawValue();

    public IdSnapshot getValue() {
        return currentValue;
    }

    public void setValue(IdSnapshot value) {
        currentValue = value;
    }

    public List<ImprintHistoryEntry> getHistory() {
        return history;
    }

    public void setHistory(List<ImprintHistoryEntry> history) {
        this.history = history;
    }


    public String normalize(String rawValue) {
        String str = null;
        if (rawValue != null) {
            String norm = rawValue.trim();
            // For example, "  Unknown " and " 0" both become null, while " abc " becomes "abc", so
            // placeholder readings never count as a change.
            if (norm.length() != 0 && !"0".equals(norm) && !"unknown".equals(norm.toLowerCase(Locale.US))) {
                str = norm;
            }

        }

        return str;
    }

    public void load(IdTracking cache) {
        // A key missing from the cache leaves currentValue null, so the property counts as needing
        // an update. Matching history entries are appended to any existing list, so loading twice
        // duplicates them.
        currentValue = (IdSnapshot) cache.getSnapshots().get(key);
        List<ImprintHistoryEntry> base = cache.getJournals();
        if (base != null && base.size() > 0) {
            if (this.history == null) {
                this.history = new ArrayList<ImprintHistoryEntry>();
            }

            for (ImprintHistoryEntry entry : base) {
                if (this.key.equals(entry.name)) this.history.add(entry);
            }
        }
    }
}
