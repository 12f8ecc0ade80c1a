/*
 * Records whether a risk check ran by hand ("handle") or automatically ("auto"), with a translated
 * label.
 */
package kd.tmc.fcs.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

//风险检测执行方式枚举
public enum RiskExecTypeEnum {
    HANDLE("handle", new MultiLangEnumBridge("手工执行", "RiskExecTypeEnum_0", "tmc-fcs-common")),
    AUTO("auto", new MultiLangEnumBridge("自动执行", "RiskExecTypeEnum_1", "tmc-fcs-common"));
    private String value;
    private MultiLangEnumBridge name;


    public String getValue() {
        return value;
    }

    public String getName() {
        return name.loadKDString();
    }

    RiskExecTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Returns null for an unknown or null value.
     */
    public static RiskExecTypeEnum getEnum(String value) {
        return Arrays.stream(RiskExecTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * Compares from the constant's side, so a null argument gives false rather than an exception;
     * isAuto works the same way.
     */
    public static boolean isHandle(String value) {
        return RiskExecTypeEnum.HANDLE.value.equals(value);
    }
    public static boolean isAuto(String value) {
        return RiskExecTypeEnum.AUTO.value.equals(value);
    }
}
