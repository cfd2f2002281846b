/*
 * Returns a new ImprintValueStandardScheme on every getScheme call, with no caching.
 */
package app.telemetry.wire;

class ImprintValueStandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new ImprintValueStandardScheme();
    }
}
