package app.telemetry.wire;

/**
 * 通用定义，描述枚举类型的id与field名称的映射关系
 */
public interface FieldIdEnum {
    /**
     * 获取字段id
     * @return 字段id
     */
    short getId();

    /**
     * 获取字段名称
     * @return 字段名称
     */
    String getFieldName();
}
