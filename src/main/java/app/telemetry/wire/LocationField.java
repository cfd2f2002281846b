/*
 * Ties the lat, lng and ts fields to wire ids 1, 2 and 3 and to their names, with lookup in both
 * directions and a throwing variant for unknown ids.
 */
package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LocationField
  implements FieldIdEnum
{
  LAT((short)1, "lat"), 
  LNG((short)2, "lng"), 
  TS((short)3, "ts");
  
  private static final Map<String, LocationField> BY_NAME = new HashMap();
  private final short thriftId;
  private final String fieldName;
  
  /**
   * Ids outside 1 to 3 return null instead of throwing.
   */
  public static LocationField findByThriftId(int fieldId)
  {
    switch (fieldId)
    {
    case 1: 
      return LAT;
    case 2: 
      return LNG;
    case 3: 
      return TS;
    }
    return null;
  }
  
  public static LocationField findByThriftIdOrThrow(int fieldId)
  {
    LocationField fields = findByThriftId(fieldId);
    if (fields == null) {
      throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return fields;
  }
  
  public static LocationField findByName(String name)
  {
    return BY_NAME.get(name);
  }
  
  private LocationField(short thriftId, String fieldName)
  {
    this.thriftId = thriftId;
    this.fieldName = fieldName;
  }
  
  @Override
  public short getId()
  {
    return this.thriftId;
  }
  
  @Override
  public String getFieldName()
  {
    return this.fieldName;
  }
  
  /**
   * Runs after the constants and BY_NAME are initialised, so the name map holds every constant
   * before any lookup by name can happen.
   */
  static
  {
    for (LocationField field : EnumSet.allOf(LocationField.class)) {
      BY_NAME.put(field.getFieldName(), field);
    }
  }
}
