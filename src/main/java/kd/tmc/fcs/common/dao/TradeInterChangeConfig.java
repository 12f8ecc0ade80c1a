/*
 * Turns one risk check item record into a list of TradeInterChangeConfig objects, one per row of
 * its filterentry collection, but only when the item's checkway equals the value of
 * RiskCheckScopeEnum.OTHER. Each object holds the applying bill number, the number of the bill
 * being checked, the filter condition and the object scope. For a forward direction and a reverse
 * direction it also holds the entity number and the field names for pay account, receive account
 * and amount. loadFromDynamicObject sets isSameBill before passing each paramentry row to
 * setByParam, because setByParam reads that flag to copy amount fields across directions.
 */
package kd.tmc.fcs.common.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fcs.common.enums.RiskCheckScopeEnum;

public class TradeInterChangeConfig implements Serializable {

    private static final long serialVersionUID = 5444748364587823956L;
    /**
     * Set by loadFromDynamicObject before any setByParam call; while it is true, the payamount and
     * recamount fields are added to both forwardField and reverseField.
     */
    private boolean isSameBill = false;


    /**应用单据编码*/
    private String billNumber;
    /**检查单据编码*/
    private String checkNumber;
    /**正向付款账号参数*/
    private String forwardPayAccount;
    /**正向付款金额参数*/
    private String payAmount;
    /**正向收款账号参数*/
    private String forwardRecAccount;
    /**正向单据实体*/
    private String forwardEntity;
    /**正向参数字段*/
    private Set<String> forwardField = new HashSet<>();

    /**反向付款账号参数*/
    private String reversePayAccount;
    /**反向收款金额参数*/
    private String recAmount;
    /**反向收款账号参数*/
    private String reverseRecAccount;
    /**反向参数字段*/
    private Set<String> reverseField = new HashSet<>();
    /**反向单据实体*/
    private String reverseEntity;
    /**过滤条件*/
    private String filterCondition;
    /**对象范围*/
    private String objectScope;


    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getForwardPayAccount() {
        return forwardPayAccount;
    }

    public void setForwardPayAccount(String forwardPayAccount) {
        this.forwardPayAccount = forwardPayAccount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getForwardRecAccount() {
        return forwardRecAccount;
    }

    public void setForwardRecAccount(String forwardRecAccount) {
        this.forwardRecAccount = forwardRecAccount;
    }

    public String getReversePayAccount() {
        return reversePayAccount;
    }

    public void setReversePayAccount(String reversePayAccount) {
        this.reversePayAccount = reversePayAccount;
    }

    public String getRecAmount() {
        return recAmount;
    }

    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    public String getReverseRecAccount() {
        return reverseRecAccount;
    }

    public void setReverseRecAccount(String reverseRecAccount) {
        this.reverseRecAccount = reverseRecAccount;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getObjectScope() {
        return objectScope;
    }

    public void setObjectScope(String objectScope) {
        this.objectScope = objectScope;
    }

    public String getForwardEntity() {
        return forwardEntity;
    }

    public void setForwardEntity(String forwardEntity) {
        this.forwardEntity = forwardEntity;
    }

    public String getReverseEntity() {
        return reverseEntity;
    }

    public void setReverseEntity(String reverseEntity) {
        this.reverseEntity = reverseEntity;
    }

    /**
     * Returns the held set itself rather than a copy, so a caller's changes alter this config's
     * field list; getReverseField behaves the same way.
     */
    public Set<String> getForwardField() {
        return forwardField;
    }

    /**
     * Replaces the set outright, and later setByParam calls add into whichever set is held at that
     * time.
     */
    public void setForwardField(Set<String> forwardField) {
        this.forwardField = forwardField;
    }

    public Set<String> getReverseField() {
        return reverseField;
    }

    public void setReverseField(Set<String> reverseField) {
        this.reverseField = reverseField;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public boolean isSameBill() {
        return isSameBill;
    }

    public void setSameBill(boolean sameBill) {
        isSameBill = sameBill;
    }

    /**
     * Returns an empty list when checkway is anything other than "other", null included, because
     * equals is called on the constant. Otherwise it returns one config per filterentry row, in
     * row order.
     */
    public static List<TradeInterChangeConfig> loadFromDynamicObject(DynamicObject itemConfig) {
        List<TradeInterChangeConfig> configList = new ArrayList<>(10);
        String billNumber = itemConfig.getDynamicObject("appbill").getString("number");
        String checkWay = itemConfig.getString("checkway");
        if(!RiskCheckScopeEnum.OTHER.getValue().equals(checkWay)){
            return configList;
        }
        DynamicObjectCollection filterList = itemConfig.getDynamicObjectCollection("filterentry");

        for(DynamicObject filter : filterList){
            TradeInterChangeConfig config = new TradeInterChangeConfig();
            config.setBillNumber(billNumber);
            config.setCheckNumber(filter.getDynamicObject("flobject").getString("number"));
            config.setFilterCondition(filter.getString("flcondition_tag"));
            config.setObjectScope(filter.getString("flobjscope_tag"));
            DynamicObjectCollection paramEntrys = filter.getDynamicObjectCollection("paramentry");
            // 付款金额与收款金额取自同一单据时，正反向字段共用金额字段
            Set<String> paramBills = paramEntrys.stream()
                    .filter(s -> "payamount".equals(s.get("param")) || "recamount".equals(s.get("param")))
                    .map(s -> s.getDynamicObject("parambill").getString("number"))
                    .collect(Collectors.toSet());
            // The set holds the distinct bill numbers of the payamount and recamount rows. For
            // example, both rows on bill A give {A}, size 1, so isSameBill becomes true, while
            // bills A and B give size 2 and it stays false. A filter with only one amount row also
            // gives size 1, and one with no amount rows gives 0.
            if(paramBills.size() == 1){
                config.setSameBill(true);
            }
            // Must run after the flag is set, because setByParam checks isSameBill when it meets
            // an amount row. With the flag on, a payamount field "x" is added to both forwardField
            // and reverseField.
            paramEntrys.forEach(config::setByParam);
            configList.add(config);
        }
        return configList;
    }

    /**
     * Maps one paramentry row onto this config by its param key, and ignores keys other than the
     * six handled here. The field sets are HashSets, so two params that name the same field add it
     * only once.
     */
    private void setByParam(DynamicObject paramObject) {
        String param = paramObject.getString("param");
        String field = paramObject.getString("paramfield");
        switch (param) {
            case "forwardpayaccount":
                // Only the two pay-account rows carry an entity number: forwardpayaccount sets
                // forwardEntity and reversepayaccount sets reverseEntity. A later row of the same
                // kind overwrites the earlier value.
                String payNumber = paramObject.getDynamicObject("parambill").getString("number");
                setForwardEntity(payNumber);
                setForwardPayAccount(field);
                forwardField.add(field);
                break;
            case "payamount":
                setPayAmount(field);
                forwardField.add(field);
                // The amount field is shared with the reverse side only when both amounts come
                // from one bill.
                if(isSameBill){
                    reverseField.add(field);
                }
                break;
            case "forwardrecaccount":
                setForwardRecAccount(field);
                forwardField.add(field);
                break;
            case "reversepayaccount":
                String recNumber = paramObject.getDynamicObject("parambill").getString("number");
                setReverseEntity(recNumber);
                setReversePayAccount(field);
                reverseField.add(field);
                break;
            case "recamount":
                setRecAmount(field);
                reverseField.add(field);
                // Same sharing in the opposite direction, so each side's field set includes the
                // other side's amount field whenever the bill is the same.
                if(isSameBill){
                    forwardField.add(field);
                }
                break;
            case "reverserecaccount":
                setReverseRecAccount(field);
                reverseField.add(field);
                break;
        }


    }
}
