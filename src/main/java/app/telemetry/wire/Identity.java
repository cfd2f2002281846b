/*
 * Returns the given Transport unchanged, with no wrapping.
 */
package app.telemetry.wire;

public class Identity {

  public Transport identity(Transport rawTransport) {
    return rawTransport;
  }
}
