package app.telemetry.wire;

/**
 * createSink returns a new LocationStructStandardScheme on every call.
 */
class LocationStructStandardSchemeFactory implements ImprintSourceFactory {

    @Override
    public Scheme getScheme() {
        return newLegacySink();
    }

    public LocationStructStandardScheme newLegacySink() {
        return new LocationStructStandardScheme();
    }

}
