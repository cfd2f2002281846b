/*
 * Returns a new field-tagged ErrorRecord codec on every getScheme call.
 */
package app.telemetry.wire;

class ErrorRecordStandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return new ErrorRecordStandardScheme();
    }
}
