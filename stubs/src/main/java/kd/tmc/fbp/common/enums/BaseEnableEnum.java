package kd.tmc.fbp.common.enums;

/**
 * Replacement for the treasury base module's enabled states, the enabled one stored as "1".
 */
public enum BaseEnableEnum {
    ENABLE("1");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
