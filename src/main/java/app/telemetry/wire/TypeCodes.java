/*
 * Byte tags that name the wire type of a field or element. The schemes compare FieldHeader types
 * against them, and TYPE_STOP, which is zero, ends a field loop.
 */
package app.telemetry.wire;

public final class TypeCodes {

    public final static byte TYPE_STOP   = 0x00;
    public final static byte TYPE_VOID   = 0x01;
    public final static byte TYPE_BOOL   = 0x02;
    public final static byte TYPE_BYTE   = 0x03;
    public final static byte TYPE_DOUBLE = 0x04;
    /**
     * The sequence skips 5, 7 and 9, so the codes cannot be treated as a dense range.
     */
    public final static byte TYPE_I16    = 0x06;
    public final static byte TYPE_I32    = 0x08;
    public final static byte TYPE_I64    = 0x0A;
    public final static byte TYPE_STRING = 0x0B;
    public final static byte TYPE_STRUCT = 0x0C;
    public final static byte TYPE_MAP    = 0x0D;
    public final static byte TYPE_SET    = 0x0E;
    public final static byte TYPE_LIST   = 0x0F;
    public final static byte TYPE_ENUM   = 0x10;

}
