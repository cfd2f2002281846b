/*
 * Keeps a string copy of the imprint entries that carry a value and parses them into numbers on
 * demand. Every access is synchronized on the cache.
 */
package app.telemetry.wire;

import java.util.HashMap;
import java.util.Map;

/**
 * The online settings last taken from the imprint, as numbers by key.
 */
public class ImprintCache {
    static final String REPORT_POLICY = "report_policy";
    static final String REPORT_INTERVAL = "report_interval";
    static final String POLICY_MODE = "policy_mode";
    static final String MAX_AGE = "max_age";
    static final String LATENT_WINDOW = "latent_window";

    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized void update(Imprint imprint) {
        // Clearing first means keys that were dropped from the imprint, or whose value is unset,
        // also vanish here.
        values.clear();
        for (Map.Entry<String, ImprintValue> e : imprint.getEntries().entrySet()) {
            if (e.getValue().isSetValue()) {
                values.put(e.getKey(), e.getValue().getValue());
            }
        }
    }

    /**
     * A missing key and text that Long.parseLong rejects both give def, so "42" gives 42 and "abc"
     * gives def.
     */
    public synchronized long getLong(String key, long def) {
        try {
            return values.containsKey(key) ? Long.parseLong(values.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The int cast keeps only the low 32 bits, so a stored 4294967297 yields 1.
     */
    public int getPolicyMode(int def) {
        return (int) getLong(POLICY_MODE, def);
    }

    public long getMaxAge(long def) {
        return getLong(MAX_AGE, def);
    }

    public int getLatentWindow(int def) {
        return (int) getLong(LATENT_WINDOW, def);
    }
}
