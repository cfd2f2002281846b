/*
 * Defines the typed read and write calls every codec uses, all going through one transport.
 * Writers open structs, fields, maps and lists with begin calls, close them with end calls in
 * nested order, and close a struct's field list with writeFieldStop; readers mirror that order and
 * stop at a TYPE_STOP field header. getScheme lets a struct choose its codec family, as Page does.
 */
package app.telemetry.wire;

/**
 * Writes and reads typed values through a transport.
 */
public abstract class Protocol {
    /**
     * Set once at construction and shared by every read and write of this protocol.
     */
    protected final Transport trans_;

    protected Protocol(Transport transport) {
        this.trans_ = transport;
    }

    public Transport getTransport() {
        return trans_;
    }

    /**
     * The scheme family structs use with this protocol.
     */
    public Class<? extends Scheme> getScheme() {
        // A subclass returning AbstractCodec.class makes Page use its tuple codec.
        return BinaryStruct.class;
    }

    public abstract void writeStructBegin(StructDescriptor struct);

    public abstract void writeStructEnd();

    public abstract void writeFieldBegin(FieldHeader field);

    public abstract void writeFieldEnd();

    public abstract void writeFieldStop();

    public abstract void writeMapBegin(MapHeader map);

    public abstract void writeMapEnd();

    public abstract void writeListBegin(ListHeader list);

    public abstract void writeListEnd();

    public abstract void writeBool(boolean b);

    public abstract void writeByte(byte b);

    public abstract void writeI16(short i16);

    public abstract void writeI32(int i32);

    public abstract void writeI64(long i64);

    public abstract void writeDouble(double dub);

    public abstract void writeString(String str);

    public abstract StructDescriptor readStructBegin();

    public abstract void readStructEnd();

    public abstract FieldHeader readFieldBegin();

    public abstract void readFieldEnd();

    public abstract MapHeader readMapBegin();

    public abstract void readMapEnd();

    public abstract ListHeader readListBegin();

    public abstract void readListEnd();

    public abstract boolean readBool();

    public abstract byte readByte();

    public abstract short readI16();

    public abstract int readI32();

    public abstract long readI64();

    public abstract double readDouble();

    public abstract String readString();
}
