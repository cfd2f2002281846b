/*
 * Writes a Page as its name string followed by a 64-bit duration, with no presence mask. Both
 * fields are therefore always written, whether set or not. read marks both fields as set.
 */
package app.telemetry.wire;

class PageTupleScheme extends AbstractCodec<Page> {
    @Override
    public void write(final Protocol protocol, final Page struct) {
        final BitSetCodec codec = (BitSetCodec) protocol;
        codec.writeString(struct.pageName);
        codec.writeI64(struct.duration);
    }

    @Override
    public void read(final Protocol protocol, final Page struct) throws ProtocolException {
        final BitSetCodec codec = (BitSetCodec) protocol;
        struct.pageName = codec.readString();
        struct.setPageNameIsSet(true);
        struct.duration = codec.readI64();
        struct.setDurationSet(true);
    }
}
