/*
 * Wraps each transport in a new SeededProtocol that carries the seed fixed when the factory is
 * built.
 */
package app.telemetry.wire;

public class SeededSessionFactory implements ProtocolFactory {
    private final long seed;

    public SeededSessionFactory() {
        // Default seed when none is given.
        this.seed = -1L;
    }

    public SeededSessionFactory(int seed) {
        this.seed = seed;
    }

    @Override // app.telemetry.wire.ProtocolFactory
    public Protocol getProtocol(Transport transport) {
        return new SeededProtocol(transport, this.seed);
    }
}
