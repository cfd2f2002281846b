/*
 * Supplies a new SummaryTupleScheme on every getScheme call and keeps no state of its own.
 */
package app.telemetry.wire;

class SummaryTupleSchemeFactory implements ImprintSourceFactory {
    SummaryTupleSchemeFactory() {
    }

    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    public SummaryTupleScheme newScheme() {
        return new SummaryTupleScheme();
    }
}
