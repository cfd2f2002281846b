/*
 * Holds a field's name, type code and value descriptor, and keeps a static map from each struct
 * class to its field-id metadata. metadataFor looks a class up, and if it is absent it
 * instantiates the class once, relying on that construction to call register, then returns
 * whatever the map holds.
 */
package app.telemetry.wire;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class FieldMeta implements Serializable {
    public final String name;
    public final byte type;

    public final TaggedValue valueType;

    public FieldMeta(String name, byte type,TaggedValue valueType) {
        this.name = name;
        this.type = type;
        this.valueType = valueType;
    }

    /**
     * Keyed by struct class; a second register for the same class replaces the earlier map.
     */
    private static Map<Class<? extends Struct>, Map<? extends FieldIdEnum, FieldMeta>> metaRegistry = new HashMap<Class<? extends Struct>, Map<? extends FieldIdEnum, FieldMeta>>();

    public static void register(Class<? extends Struct> c, Map<? extends FieldIdEnum, FieldMeta> md) {
        metaRegistry.put(c, md);
    }

    public static Map<? extends FieldIdEnum, FieldMeta> metadataFor(Class<? extends Struct> structClass) {
        if (!metaRegistry.containsKey(structClass)) {
            try {
                // The new instance is discarded and only its construction side effects matter; if
                // nothing registers, get returns null.
                structClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("InstantiationException for TBase class: " + structClass.getName() + ", message: " + e.getMessage());
            } catch (IllegalAccessException e) {
                throw new RuntimeException("IllegalAccessException for TBase class: " + structClass.getName() + ", message: " + e.getMessage());
            }
        }
        return metaRegistry.get(structClass);
    }
}
