package app.telemetry.wire;

/**
 * A finished page visit kept in memory until it is stored.
 */
class PageRecord {
    final String name;
    final long duration;

    PageRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
