package app.telemetry.wire;

class ImprintValueTupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        // Returns a new ImprintValueTupleScheme on every call; nothing is cached.
        return newScheme();
    }

    public ImprintValueTupleScheme newScheme() {
        return new ImprintValueTupleScheme();
    }
}
