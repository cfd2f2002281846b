package app.telemetry.wire;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up enum values through their static findByValue(int) method.
 */
public class EnumLookup {

    /**
     * Returns the value found by findByValue, or null if the lookup fails.
     */
    public static IdentifiedField enumFromValue(Class<? extends IdentifiedField> enumType, int value) {
        IdentifiedField result = null;
        // Any reflection failure, including an exception thrown inside findByValue, yields null,
        // so callers cannot tell a failed lookup from an unknown value.
        try {
            Method findMethod = enumType.getMethod("findByValue", int.class);
            result = (IdentifiedField) findMethod.invoke(null, value);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return result;
    }
}
