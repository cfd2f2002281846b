/*
 * Hands out a new LatencyTupleScheme on each getScheme call, with nothing cached.
 */
package app.telemetry.wire;

class LatencyTupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new LatencyTupleScheme();
    }
}
