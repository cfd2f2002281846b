/*
 * Maps the seven fields of a session struct (id, start_time, end_time, duration, pages, locations,
 * traffic) to wire ids 1 to 7 in that order, and supports lookup by id or by name.
 */
package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SessionField
  implements FieldIdEnum
{
  ID((short)1, "id"), 
  START_TIME((short)2, "start_time"), 
  END_TIME((short)3, "end_time"), 
  DURATION((short)4, "duration"), 
  PAGES((short)5, "pages"), 
  LOCATIONS((short)6, "locations"), 
  TRAFFIC((short)7, "traffic");
  
  private static final Map<String, SessionField> BY_NAME = new HashMap();
  private final short thriftId;
  private final String fieldName;
  
  /**
   * Any id outside 1 to 7 returns null; for example, 8 matches no case and falls through.
   */
  public static SessionField findByThriftId(int fieldId)
  {
    switch (fieldId)
    {
    case 1: 
      return ID;
    case 2: 
      return START_TIME;
    case 3: 
      return END_TIME;
    case 4: 
      return DURATION;
    case 5: 
      return PAGES;
    case 6: 
      return LOCATIONS;
    case 7: 
      return TRAFFIC;
    }
    return null;
  }
  
  /**
   * Same lookup, but an unknown id such as 0 throws IllegalArgumentException naming that id.
   */
  public static SessionField findByThriftIdOrThrow(int fieldId)
  {
    SessionField fields = findByThriftId(fieldId);
    if (fields == null) {
      throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return fields;
  }
  
  /**
   * Names must match exactly, underscores included, so "start_time" finds START_TIME but
   * "startTime" gives null.
   */
  public static SessionField findByName(String name)
  {
    return BY_NAME.get(name);
  }
  
  private SessionField(short thriftId, String fieldName)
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
  
  static
  {
    for (SessionField field : EnumSet.allOf(SessionField.class)) {
      BY_NAME.put(field.getFieldName(), field);
    }
  }
}
