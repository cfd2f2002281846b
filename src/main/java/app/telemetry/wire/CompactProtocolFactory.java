package app.telemetry.wire;

class CompactProtocolFactory implements SchemeFactory {
  
  @Override
  public Scheme create() {
    return createProtocol();
  }

  /**
   * Returns a new IdSnapshotTupleScheme on every call; no instance is reused.
   */
  public IdSnapshotTupleScheme createProtocol() {
    return new IdSnapshotTupleScheme();
  }
}
