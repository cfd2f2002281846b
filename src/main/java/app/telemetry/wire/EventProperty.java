/*
 * Holds one property value in whichever of three nullable fields fits its kind. write turns each
 * non-null field into its own tagged entry and ends with a stop marker. read fills fields from
 * matching id and type pairs. of picks the field from a plain Java value.
 */
package app.telemetry.wire;

/**
 * Value of one event property: a string, a whole number or a decimal (field 1, 2 or 3).
 */
public class EventProperty implements Struct {
    public String stringValue;
    public Long longValue;
    public Double doubleValue;

    public EventProperty() {
    }

    public EventProperty(EventProperty other) {
        stringValue = other.stringValue;
        longValue = other.longValue;
        doubleValue = other.doubleValue;
    }

    /**
     * Double and Float become doubleValue. Any other Number, such as Integer or BigDecimal, is cut
     * to a long, so 7 gives longValue 7. Anything else, null included, becomes its string form, so
     * null gives the text "null".
     */
    public static EventProperty of(Object value) {
        EventProperty p = new EventProperty();
        if (value instanceof Double || value instanceof Float) {
            p.doubleValue = ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            p.longValue = ((Number) value).longValue();
        } else {
            p.stringValue = String.valueOf(value);
        }
        return p;
    }

    @Override
    public void write(Protocol oprot) {
        // Every non-null field is written, so an instance with more than one field set puts all of
        // them on the wire.
        if (stringValue != null) {
            oprot.writeFieldBegin(new FieldHeader("str_value", TypeCodes.TYPE_STRING, (short) 1));
            oprot.writeString(stringValue);
        }
        if (longValue != null) {
            oprot.writeFieldBegin(new FieldHeader("long_value", TypeCodes.TYPE_I64, (short) 2));
            oprot.writeI64(longValue);
        }
        if (doubleValue != null) {
            oprot.writeFieldBegin(new FieldHeader("double_value", TypeCodes.TYPE_DOUBLE, (short) 3));
            oprot.writeDouble(doubleValue);
        }
        oprot.writeFieldStop();
    }

    @Override
    public void read(Protocol iprot) {
        // Fields are not cleared first, so a reused instance keeps its values for any ids that are
        // absent from the input.
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_STRING) {
                stringValue = iprot.readString();
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_I64) {
                longValue = iprot.readI64();
            } else if (f.fieldId == 3 && f.type == TypeCodes.TYPE_DOUBLE) {
                doubleValue = iprot.readDouble();
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
    }

    @Override
    public String toString() {
        return String.valueOf(stringValue != null ? stringValue : longValue != null ? longValue : doubleValue);
    }
}
