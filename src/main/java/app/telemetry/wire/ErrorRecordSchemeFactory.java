package app.telemetry.wire;

class ErrorRecordSchemeFactory implements ImprintSourceFactory {
    ErrorRecordSchemeFactory() {
    }

    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    /**
     * Each getScheme call builds a new ConfigStandardScheme2, and nothing is cached.
     */
    public ConfigStandardScheme2 newScheme() {
        return new ConfigStandardScheme2();
    }
}
