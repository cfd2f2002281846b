/*
 * Pairs a type code with a TaggedValue that describes the contained element type.
 */
package app.telemetry.wire;

/**
 * 带有内部元素类型信息的字段值元数据
 */
public class NestedTypeInfo extends TaggedValue {

    public final TaggedValue valueInfo;

    public NestedTypeInfo(byte type, TaggedValue value) {
        super(type);
        valueInfo = value;
    }
}
