/*
 * Returns a fresh LatencyStandardScheme on every getScheme call, with no caching between calls.
 */
package app.telemetry.wire;

class LatencyStandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    public LatencyStandardScheme newScheme() {
        return new LatencyStandardScheme();
    }

}
