package app.telemetry.wire;

/**
 * createSink returns a new IdSnapshotStandardScheme on every call.
 */
class LegacyStatsFactory implements ImprintSourceFactory {

    @Override
    public Scheme getScheme() {
        return newLegacySink();
    }

    public IdSnapshotStandardScheme newLegacySink() {
        return new IdSnapshotStandardScheme();
    }

}
