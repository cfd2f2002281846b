package app.telemetry.wire;

class ResponseTupleSchemeFactory implements ImprintSourceFactory {
  @Override
  public Scheme getScheme() {
    return createScheme();
  }

  /**
   * A new RecordTupleScheme is built on every call; nothing is cached.
   */
  public RecordTupleScheme createScheme() {
    return new RecordTupleScheme();
  }
}
