/*
 * Classifies a checked transaction as a suspect, normal or sham trade, by stored value and
 * translated label.
 */
package kd.tmc.fcs.common.enums;

import java.util.Arrays;

import kd.bos.bundle.MultiLangEnumBridge;

public enum RiskResultEnum {

    SUSPECT_TRADE("suspect_trade", new MultiLangEnumBridge("疑似虚假交易", "RiskResultEnum_0", "tmc-fcs-common")),
    NORMAL_TRADE("normal_trade", new MultiLangEnumBridge("正常交易", "RiskResultEnum_1", "tmc-fcs-common")),
    SHAM_TRADE("sham_trade",  new MultiLangEnumBridge("虚假交易", "RiskResultEnum_2", "tmc-fcs-common"));
    private String value;
    private MultiLangEnumBridge name;


    public String getValue() {
        return value;
    }

    public String getName() {
        return name.loadKDString();
    }



    RiskResultEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Linear scan that returns null when no constant's value equals the argument, including when
     * the argument is null.
     */
    public static RiskResultEnum getEnum(String value) {
        return Arrays.stream(RiskResultEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * Each of the three is* tests compares the constant's value against the argument. Each is
     * false for a null or unknown value and true for exactly one stored string.
     */
    public static boolean isSuspect_trade(String value) {
        return RiskResultEnum.SUSPECT_TRADE.value.equals(value);
    }
    public static boolean isNormal_trade(String value) {
        return RiskResultEnum.NORMAL_TRADE.value.equals(value);
    }
    public static boolean isSham_trade(String value) {
        return RiskResultEnum.SHAM_TRADE.value.equals(value);
    }
}
