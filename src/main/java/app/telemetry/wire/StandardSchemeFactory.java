package app.telemetry.wire;

class StandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new ImprintValueStandardScheme();
    }
}
