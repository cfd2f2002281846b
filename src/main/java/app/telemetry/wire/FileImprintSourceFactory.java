package app.telemetry.wire;

class FileImprintSourceFactory implements ImprintSourceFactory {
    @Override // app.telemetry.wire.ImprintSourceFactory
    public Scheme getScheme() {
        return newFileSource();
    }

    public ResponseStandardScheme2 newFileSource() {
        return new ResponseStandardScheme2();
    }
}
