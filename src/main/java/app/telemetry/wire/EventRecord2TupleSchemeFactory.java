/*
 * Returns a new positional EventRecord2 codec on every getScheme call.
 */
package app.telemetry.wire;

class EventRecord2TupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new EventRecord2TupleScheme();
    }
}
