/*
 * Supplies a new IdSnapshotStandardScheme on each getScheme call; IdSnapshot registers this
 * factory under BinaryStruct.
 */
package app.telemetry.wire;

class IdSnapshotStandardSchemeFactory implements ImprintSourceFactory {
    @Override
    public Scheme getScheme() {
        return newScheme();
    }

    public IdSnapshotStandardScheme newScheme() {
        return new IdSnapshotStandardScheme();
    }

}
