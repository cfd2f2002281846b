/*
 * Declares byte constants that name wire type codes. The private constructor keeps the class from
 * being instantiated.
 */
package app.telemetry.wire;

class FieldTypes {
    public static final byte TYPE_VOID   =  1;
    public static final byte TYPE_BOOL   =  2;
    public static final byte TYPE_BYTE   =  3;
    public static final byte TYPE_DOUBLE =  4;
    public static final byte TYPE_I8     =  5;
    public static final byte TYPE_I64    =  6;
    public static final byte TYPE_I16    =  7;
    public static final byte TYPE_I32    =  8;
    public static final byte TYPE_MAP    =  9;
    public static final byte TYPE_STRING = 11;
    public static final byte TYPE_STRUCT = 12;
    public static final byte TYPE_LIST   = 10;

    private FieldTypes() {}
}
