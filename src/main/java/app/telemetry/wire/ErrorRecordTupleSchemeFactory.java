/*
 * Returns a new positional ErrorRecord codec on every getScheme call.
 */
package app.telemetry.wire;

class ErrorRecordTupleSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new ErrorRecordTupleScheme();
    }
}
