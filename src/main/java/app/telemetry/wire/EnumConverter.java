package app.telemetry.wire;

/**
 * Where an error report comes from: the program itself (LEGIT) or elsewhere (ALIEN).
 */
public enum EnumConverter implements IdentifiedField {
    LEGIT(1),
    ALIEN(2);

    private final int value;

    EnumConverter(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static EnumConverter findByValue(int value) {
        for (EnumConverter e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
