/*
 * Hands out a new ResponseStandardScheme on every getScheme call, so callers never share one
 * instance.
 */
package app.telemetry.wire;

class ResponseStandardSchemeFactory implements ImprintSourceFactory {
    @Override // app.telemetry.wire.ImprintSourceFactory
    public Scheme getScheme() {
        // Delegates so both methods build their scheme in one place.
        return newFileSource();
    }

    public ResponseStandardScheme newFileSource() {
        return new ResponseStandardScheme();
    }
}
