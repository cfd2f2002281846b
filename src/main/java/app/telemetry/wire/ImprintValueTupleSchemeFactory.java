package app.telemetry.wire;

class ImprintValueTupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        // Returns a new StatusStandardScheme on every call; nothing is cached.
        return newScheme();
    }

    public StatusStandardScheme newScheme() {
        return new StatusStandardScheme();
    }
}
