/*
 * Returns a new IdTrackingTupleScheme on every getScheme call, caching nothing.
 */
package app.telemetry.wire;

class IdTrackingTupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new IdTrackingTupleScheme();
    }
}
