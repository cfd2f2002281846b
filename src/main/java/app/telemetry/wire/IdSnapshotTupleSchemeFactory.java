/*
 * Supplies schemes: each getScheme call builds and returns a new IdSnapshotTupleScheme.
 */
package app.telemetry.wire;

class IdSnapshotTupleSchemeFactory implements ImprintSourceFactory {
  
  @Override
  public Scheme getScheme() {
    return createProtocol();
  }

  public IdSnapshotTupleScheme createProtocol() {
    return new IdSnapshotTupleScheme();
  }
}
