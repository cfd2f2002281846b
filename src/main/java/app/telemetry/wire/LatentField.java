/*
 * Maps the single field of a struct to its wire id and name: both id 1 and the name "latent"
 * resolve to LATENT, in either direction.
 */
package app.telemetry.wire;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LatentField
  implements FieldIdEnum
{
  LATENT((short)1, "latent");
  
  private static final Map<String, LatentField> BY_NAME = new HashMap();
  private final short thriftId;
  private final String fieldName;
  
  /**
   * Any id other than 1 yields null rather than an exception; findByThriftIdOrThrow is the variant
   * that fails on an unknown id.
   */
  public static LatentField findByThriftId(int fieldId)
  {
    switch (fieldId)
    {
    case 1: 
      return LATENT;
    }
    return null;
  }
  
  public static LatentField findByThriftIdOrThrow(int fieldId)
  {
    LatentField fields = findByThriftId(fieldId);
    if (fields == null) {
      throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return fields;
  }
  
  /**
   * Exact, case-sensitive match on the wire name; an unknown name gives null.
   */
  public static LatentField findByName(String name)
  {
    return BY_NAME.get(name);
  }
  
  private LatentField(short thriftId, String fieldName)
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
    for (LatentField field : EnumSet.allOf(LatentField.class)) {
      BY_NAME.put(field.getFieldName(), field);
    }
  }
}
