/*
 * Consumes exactly one value of a given type code and discards it, recursing into structs, maps,
 * lists and sets so that nested values are passed over whole.
 */
package app.telemetry.wire;

/**
 * Skips a value of a given type, so readers can pass over fields they do not know.
 */
public final class ProtocolUtil {
    private ProtocolUtil() {
    }

    public static void skip(Protocol prot, byte type) {
        switch (type) {
            case TypeCodes.TYPE_BOOL: prot.readBool(); break;
            case TypeCodes.TYPE_BYTE: prot.readByte(); break;
            case TypeCodes.TYPE_I16: prot.readI16(); break;
            // TYPE_ENUM values travel as I32, so both share one read.
            case TypeCodes.TYPE_I32:
            case TypeCodes.TYPE_ENUM: prot.readI32(); break;
            case TypeCodes.TYPE_I64: prot.readI64(); break;
            case TypeCodes.TYPE_DOUBLE: prot.readDouble(); break;
            case TypeCodes.TYPE_STRING: prot.readString(); break;
            case TypeCodes.TYPE_STRUCT:
                prot.readStructBegin();
                // A nested struct is walked field by field until TYPE_STOP, each field skipped by
                // its own type.
                while (true) {
                    FieldHeader field = prot.readFieldBegin();
                    if (field.type == TypeCodes.TYPE_STOP) {
                        break;
                    }
                    skip(prot, field.type);
                    prot.readFieldEnd();
                }
                prot.readStructEnd();
                break;
            case TypeCodes.TYPE_MAP:
                MapHeader map = prot.readMapBegin();
                // Each entry skips a key then a value, so a map of 3 entries makes 6 recursive
                // calls.
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType);
                    skip(prot, map.valueType);
                }
                prot.readMapEnd();
                break;
            // Sets and lists share one header layout, so both skip size elements of elemType.
            case TypeCodes.TYPE_SET:
            case TypeCodes.TYPE_LIST:
                ListHeader list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType);
                }
                prot.readListEnd();
                break;
            default:
                // An unknown type code can't be sized, so skipping stops with an exception rather
                // than guessing.
                throw new ProtocolException2(1, "Unknown type " + type);
        }
    }
}
