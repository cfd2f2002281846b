package app.telemetry.wire;

class ResponseTupleSchemeFactory implements ImprintSourceFactory {
  @Override
  public Scheme getScheme() {
    return createScheme();
  }

  /**
   * A new ResponseTupleScheme is built on every call; nothing is cached.
   */
  public ResponseTupleScheme createScheme() {
    return new ResponseTupleScheme();
  }
}
