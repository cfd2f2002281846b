package app.telemetry.wire;

/**
 * Upload policy settings sent by the collector in the imprint.
 */
public class PolicyConfig {
    static final String DEBUG_POLICY = "debug_policy";
    static final String TEST_POLICY = "test_policy";
    private final ImprintCache cache;

    public PolicyConfig(ImprintCache cache) {
        this.cache = cache;
    }

    /**
     * The policy type and interval, or the given defaults where the imprint has none.
     */
    public int[] getPolicy(int defType, int defInterval) {
        return new int[] {(int) cache.getLong(ImprintCache.REPORT_POLICY, defType), getInterval(defInterval)};
    }

    public boolean isDebugPolicy() {
        return cache.getLong(DEBUG_POLICY, 0) == 1;
    }

    public boolean hasInterval() {
        return cache.getLong(ImprintCache.REPORT_INTERVAL, -1) > 0;
    }

    public int getInterval(int def) {
        return (int) cache.getLong(ImprintCache.REPORT_INTERVAL, def);
    }

    /** An A/B test runs while the imprint names a test policy. */
    public boolean isActive() {
        return cache.getLong(TEST_POLICY, -1) != -1;
    }

    public int getPolicy() {
        return (int) cache.getLong(TEST_POLICY, -1);
    }
}
