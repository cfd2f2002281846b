/*
 * Lists the three fields of an extra-data struct, each pairing a numeric field id with its name.
 * Lookups go by id through a switch, or by name through a map built once when the enum loads.
 */
package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 结构体字段标识
 */
public enum ExtraField implements FieldIdEnum {
  /** 产生时间 */
  TS((short) 1, "ts"),
  /** 上下文 */
  CONTEXT((short) 2, "context"),
  /** 信息来源 */
  SOURCE((short) 3, "source")
  ;

  private final short code;
  private final String name;

  private ExtraField(short code, String name) {
    this.code = code;
    this.name = name;
  }

  private static final Map<String, ExtraField> BY_NAME = new HashMap<String, ExtraField>();

  static {
    for (ExtraField field : EnumSet.allOf(ExtraField.class)) {
      BY_NAME.put(field.getFieldName(), field);
    }
  }

  /**
   * Unknown ids such as 0 or 4 yield null; requireByCode turns that null into an
   * IllegalArgumentException.
   */
  public static ExtraField fromCode(int code) {
    switch (code) {
      case 1:
        return TS;
      case 2:
        return CONTEXT;
      case 3:
        return SOURCE;
      default:
        return null;
    }
  }

  public static ExtraField requireByCode(int code) {
    ExtraField found = fromCode(code);
    if (found == null) {
      throw new IllegalArgumentException("Field " + code + " doesn't exist!");
    }
    return found;
  }

  /**
   * Names must match exactly, such as "ts"; any other name gives null.
   */
  public static ExtraField fromName(String name) {
    return BY_NAME.get(name);
  }

  @Override
  public short getId() {
    return code;
  }

  @Override
  public String getFieldName() {
    return name;
  }
}
