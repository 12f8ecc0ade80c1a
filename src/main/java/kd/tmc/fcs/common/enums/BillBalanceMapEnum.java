/*
 * Lists the balance fields a bill supplies, each with a lookup key, a default field name and a
 * multilingual label. The key and the default name match for every constant except ID, whose
 * default name is "accountbank"; getEnum finds a constant by its key.
 */
package kd.tmc.fcs.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum BillBalanceMapEnum {

    ID("id", "accountbank", new MultiLangEnumBridge("单据ID字段", "BillBalanceMapEnum_0", "tmc-fcs-common")),
    ORG("org", "company", new MultiLangEnumBridge("组织字段", "BillBalanceMapEnum_1", "tmc-fcs-common")),
    CURRENCY("currency", "currency", new MultiLangEnumBridge("币种字段", "BillBalanceMapEnum_2", "tmc-fcs-common")),
    BIZDATE("bizdate", "bizdate", new MultiLangEnumBridge("业务日期字段", "BillBalanceMapEnum_3", "tmc-fcs-common")),
    AMOUNT("amount", "amount", new MultiLangEnumBridge("当前余额字段", "BillBalanceMapEnum_4", "tmc-fcs-common")),
    DEBITAMOUNT("debitamount", "debitamount", new MultiLangEnumBridge("借方发生额字段", "BillBalanceMapEnum_5", "tmc-fcs-common")),
    CREDITAMOUNT("creditamount", "creditamount", new MultiLangEnumBridge("贷方发生额字段", "BillBalanceMapEnum_6", "tmc-fcs-common")),
    LSTBALANCE("lstbalance", "lstbalance", new MultiLangEnumBridge("上日余额字段", "BillBalanceMapEnum_7", "tmc-fcs-common")),
    VALIBALANCE("valibalance", "valibalance", new MultiLangEnumBridge("可用余额字段", "BillBalanceMapEnum_8", "tmc-fcs-common")),
    FREEZEBALANCE("freezebalance", "freezebalance", new MultiLangEnumBridge("冻结余额字段", "BillBalanceMapEnum_9", "tmc-fcs-common"));
    private String value;
    private String defValue;
    private MultiLangEnumBridge name;

    BillBalanceMapEnum(String value, String defValue, MultiLangEnumBridge name) {
        this.value = value;
        this.defValue = defValue;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
    /**
     * Returns the second constructor argument: for example "company" for ORG and "accountbank" for
     * ID, where getValue gives "org" and "id".
     */
    public String getDefValue() {
        return defValue;
    }
    public MultiLangEnumBridge getName() {
        return name;
    }

    /**
     * Scans all ten constants and returns null for an unknown key. It also returns null for a null
     * key, because equals is called on each constant's value.
     */
    public static BillBalanceMapEnum getEnum(String value) {
        return Arrays.stream(BillBalanceMapEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }


}
