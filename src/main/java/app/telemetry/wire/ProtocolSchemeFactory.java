/*
 * Supplies schemes: each getScheme call returns a new ProtocolScheme.
 */
package app.telemetry.wire;

class ProtocolSchemeFactory implements ImprintSourceFactory {
  
  @Override
  public Scheme getScheme() {
    return createProtocol();
  }

  public ProtocolScheme createProtocol() {
    return new ProtocolScheme();
  }
}
