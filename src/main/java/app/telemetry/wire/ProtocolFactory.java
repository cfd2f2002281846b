/*
 * Creates a Protocol over a given Transport, and is itself Serializable.
 */
package app.telemetry.wire;

import java.io.Serializable;

public abstract interface ProtocolFactory
  extends Serializable
{
  public abstract Protocol getProtocol(Transport transport);
}
