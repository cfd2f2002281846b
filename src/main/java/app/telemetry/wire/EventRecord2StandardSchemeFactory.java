/*
 * Returns a new field-tagged EventRecord2 codec on every getScheme call.
 */
package app.telemetry.wire;

class EventRecord2StandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new EventRecord2StandardScheme();
    }
}
