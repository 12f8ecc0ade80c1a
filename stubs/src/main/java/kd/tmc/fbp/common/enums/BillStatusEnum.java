package kd.tmc.fbp.common.enums;

/**
 * Replacement for the treasury base module's bill states.
 */
public enum BillStatusEnum {
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
