/*
 * Hands out a new ImprintRecord as the scheme on every getScheme call, so no instance is shared.
 */
package app.telemetry.wire;

class RecordImprintSourceFactory implements ImprintSourceFactory {
    @Override // app.telemetry.wire.ImprintSourceFactory
    public Scheme getScheme() {
        return newRecordSource();
    }

    public ImprintRecord newRecordSource() {
        return new ImprintRecord();
    }
}
