package kd.tmc.fbp.common.enums;

/**
 * Replacement for the treasury base module's application ids: the risk-control app and the bank
 * interface app.
 */
public enum TmcAppEnum {
    FCS("fcs"),
    BEI("bei");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
