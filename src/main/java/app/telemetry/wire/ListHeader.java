/*
 * Element type code and element count that open a list or set on the wire.
 */
package app.telemetry.wire;

public final class ListHeader {
    public final byte elemType;
    public final int size;

    public ListHeader(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
