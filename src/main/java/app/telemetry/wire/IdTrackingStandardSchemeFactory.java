package app.telemetry.wire;

class IdTrackingStandardSchemeFactory implements ImprintSourceFactory {
    IdTrackingStandardSchemeFactory() {
    }

    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    /**
     * Each getScheme call builds a new IdTrackingStandardScheme, and nothing is cached.
     */
    public IdTrackingStandardScheme newScheme() {
        return new IdTrackingStandardScheme();
    }
}
