/*
 * Moves primitives and container headers between values and the transport, one value per call.
 * Struct begin and end, field end and container end neither write nor read anything, so only the
 * stop byte marks where a struct ends. Every primitive passes through one shared scratch buffer,
 * so a single instance must not be used by two threads at once.
 */
package app.telemetry.wire;

import java.nio.charset.StandardCharsets;

/**
 * Plain binary protocol, big-endian. A field is its type byte and i16 id, a struct ends with a
 * type-0 byte, containers carry their element types and an i32 count, strings an i32 length.
 */
public class BinaryCodec extends Protocol {
    private static final StructDescriptor ANONYMOUS = new StructDescriptor("");
    /**
     * Scratch space large enough for one i64. Each call overwrites it before it writes or after it
     * reads.
     */
    private final byte[] buf = new byte[8];

    public BinaryCodec(Transport transport) {
        super(transport);
    }

    @Override
    public void writeStructBegin(StructDescriptor struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(FieldHeader field) {
        writeByte(field.type);
        writeI16(field.fieldId);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() {
        writeByte(TypeCodes.TYPE_STOP);
    }

    @Override
    public void writeMapBegin(MapHeader map) {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeListBegin(ListHeader list) {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeBool(boolean b) {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) {
        buf[0] = b;
        trans_.write(buf, 0, 1);
    }

    @Override
    public void writeI16(short i16) {
        // Writes the high byte first, so 0x1234 goes out as 0x12 and then 0x34.
        buf[0] = (byte) (i16 >> 8);
        buf[1] = (byte) i16;
        trans_.write(buf, 0, 2);
    }

    @Override
    public void writeI32(int i32) {
        ByteUtils.writeInt(i32, buf);
        trans_.write(buf, 0, 4);
    }

    @Override
    public void writeI64(long i64) {
        // Writes the high 32 bits and then the low 32 bits, which keeps the same big-endian order
        // as writeI32.
        ByteUtils.writeIntAt((int) (i64 >> 32), buf, 0);
        ByteUtils.writeIntAt((int) i64, buf, 4);
        trans_.write(buf, 0, 8);
    }

    @Override
    public void writeDouble(double dub) {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) {
        // The length prefix counts UTF-8 bytes, not chars. For example, "é" is one char but is
        // written with length 2.
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        writeI32(bytes.length);
        trans_.write(bytes, 0, bytes.length);
    }

    @Override
    public StructDescriptor readStructBegin() {
        return ANONYMOUS;
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public FieldHeader readFieldBegin() {
        byte type = readByte();
        // A stop byte carries no id, so the i16 is read only for other types. The stop header gets
        // id 0.
        return new FieldHeader("", type, type == TypeCodes.TYPE_STOP ? 0 : readI16());
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public MapHeader readMapBegin() {
        // Java evaluates the arguments left to right, which matches the key type, value type and
        // size order that writeMapBegin uses.
        return new MapHeader(readByte(), readByte(), readSize());
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public ListHeader readListBegin() {
        return new ListHeader(readByte(), readSize());
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public boolean readBool() {
        // Only a byte equal to 1 reads as true; every other byte value reads as false.
        return readByte() == 1;
    }

    @Override
    public byte readByte() {
        trans_.readAll(buf, 0, 1);
        return buf[0];
    }

    @Override
    public short readI16() {
        trans_.readAll(buf, 0, 2);
        // Masking each byte with 0xff prevents sign extension. For example, bytes 0xFF and 0x01
        // give 0xFF01, which becomes -255 when cast to short.
        return (short) (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
    }

    @Override
    public int readI32() {
        trans_.readAll(buf, 0, 4);
        return ByteUtils.readInt(buf);
    }

    @Override
    public long readI64() {
        trans_.readAll(buf, 0, 8);
        // The low word is masked to unsigned so that a negative low half, such as -1, does not
        // fill the high 32 bits with ones.
        return ((long) ByteUtils.readIntAt(buf, 0) << 32) | (ByteUtils.readIntAt(buf, 4) & 0xffffffffL);
    }

    @Override
    public double readDouble() {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() {
        byte[] bytes = new byte[readSize()];
        trans_.readAll(bytes, 0, bytes.length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private int readSize() {
        // A negative count or length throws ProtocolException2 with code 3 before any array or
        // collection is sized from it.
        int size = readI32();
        if (size < 0) {
            throw new ProtocolException2(3, "Negative length: " + size);
        }
        return size;
    }
}
