/*
 * Hands out a new StatsTupleScheme on every getScheme call; no instance is shared or cached.
 */
package app.telemetry.wire;

class ActivityListSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    public StatsTupleScheme newScheme() {
        return new StatsTupleScheme();
    }

}
