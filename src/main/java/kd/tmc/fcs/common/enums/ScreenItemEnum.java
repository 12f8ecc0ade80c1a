/*
 * Lists the nine screening items a risk check can run, covering payer-payee relationships,
 * anomalies in amount, frequency and timing, and money moved back and forth between two parties.
 * Each item is stored by a short value such as "trade_interchange" and shown by a translated
 * label.
 */
package kd.tmc.fcs.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

//筛查项枚举
public enum ScreenItemEnum {
    RECPAY_RELATION(new MultiLangEnumBridge("筛查收、付款方间的关联关系", "ScreenItemEnum_0", "tmc-fcs-common"), "recpay_relation"),
    UNIT_RELATION(new MultiLangEnumBridge("筛查对方单位间的关联关系", "ScreenItemEnum_1", "tmc-fcs-common"), "unit_relation"),
    BUSINESS_RELATION(new MultiLangEnumBridge("筛查客商间的关联关系", "ScreenItemEnum_2", "tmc-fcs-common"), "business_relation"),
    TRADE_AMOUNT(new MultiLangEnumBridge("筛查交易金额是否异常", "ScreenItemEnum_3", "tmc-fcs-common"), "trade_amount"),
    TRADE_FREQUENCY(new MultiLangEnumBridge("筛查交易频率是否异常", "ScreenItemEnum_4", "tmc-fcs-common"), "trade_frequency"),
    TRADE_TIME(new MultiLangEnumBridge("筛查交易时间是否异常", "ScreenItemEnum_5", "tmc-fcs-common"), "trade_time"),
    TRADE_ONESELF(new MultiLangEnumBridge("筛查交易业务自身是否异常（事由与主营业务是否一致）", "ScreenItemEnum_6", "tmc-fcs-common"), "trade_oneself"),
    GROUP_BUSINESS(new MultiLangEnumBridge("筛查集团内客商的交易业务是否异常", "ScreenItemEnum_7", "tmc-fcs-common"), "group_business"),
    TRADE_INTERCHANGE(new MultiLangEnumBridge("筛查收付款双方是否存在划来划去", "ScreenItemEnum_8", "tmc-fcs-common"), "trade_interchange");
    private MultiLangEnumBridge name;
    private String value;

    ScreenItemEnum(MultiLangEnumBridge  name, String value) {
        this.name = name;
        this.value=value;
    }

    public String getName() {
        return name.loadKDString();
    }
    public String getValue() {
        return value;
    }

    /**
     * Walks every constant without a break and keeps the label of the last match; because the
     * values are distinct, that is the only match. Returns null for an unmatched or null value.
     */
    public static String getName(String value) {
        String name = null;
        for (ScreenItemEnum status : ScreenItemEnum.values()) {
            if(status.getValue().equals(value)) {
                name = status.getName();
            }
        }
        return name;
    }

    /**
     * Stops at the first constant whose value matches and returns null when none does, so callers
     * must check for null before using the result.
     */
    public static ScreenItemEnum getEnumByValue(String value) {
        ScreenItemEnum itemEnum = null;
        for (ScreenItemEnum status : ScreenItemEnum.values()) {
            if(status.getValue().equals(value)) {
                itemEnum = status;
                break;
            }
        }
        return itemEnum;
    }
}
