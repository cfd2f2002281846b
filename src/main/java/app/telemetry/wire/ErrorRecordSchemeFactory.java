package app.telemetry.wire;

class ErrorRecordSchemeFactory implements ImprintSourceFactory {
    ErrorRecordSchemeFactory() {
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
