package app.telemetry.wire;

class ProtocolFactory2 implements SchemeFactory {
  
  @Override
  public Scheme create() {
    // Each call yields a new ProtocolScheme; no instance is shared.
    return createProtocol();
  }

  public ProtocolScheme createProtocol() {
    return new ProtocolScheme();
  }
}
