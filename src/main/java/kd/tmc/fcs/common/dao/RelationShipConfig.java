/*
 * Holds the field names of a relationship check, filled from configured parameter rows, and builds
 * the select lists for it. buildSelfParam reads only the keys the self check needs and pairs with
 * getSelectForSelf. buildBothParam also reads the object-side reject field and the source and
 * filter organizations, and pairs with getSelectForBothSelf and getSelectForBothObj. The
 * relationShipField row also sets relationShip from the number of its linked parambill, so both
 * values always come from the same row.
 */
package kd.tmc.fcs.common.dao;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 自查配置对应类/关联关系配置，包括规则和方案
 **/
public class RelationShipConfig implements Serializable {
    private String orgCheckLeft;
    private String orgCheckRight;
    private String acctBankSelfReject;
    private String acctBankObjReject;
    private String srcOrg;
    private String filterOrg;
    // 使用的自查规则的单号
    private String relationShip;
    // 自查规则的关联字段
    private String relationShipField;

    public String getOrgCheckLeft() {
        return orgCheckLeft;
    }

    public void setOrgCheckLeft(String orgCheckLeft) {
        this.orgCheckLeft = orgCheckLeft;
    }

    public String getOrgCheckRight() {
        return orgCheckRight;
    }

    public void setOrgCheckRight(String orgCheckRight) {
        this.orgCheckRight = orgCheckRight;
    }

    public String getAcctBankSelfReject() {
        return acctBankSelfReject;
    }

    public void setAcctBankSelfReject(String acctBankSelfReject) {
        this.acctBankSelfReject = acctBankSelfReject;
    }

    public String getAcctBankObjReject() {
        return acctBankObjReject;
    }

    public void setAcctBankObjReject(String acctBankObjReject) {
        this.acctBankObjReject = acctBankObjReject;
    }

    public String getSrcOrg() {
        return srcOrg;
    }

    public void setSrcOrg(String srcOrg) {
        this.srcOrg = srcOrg;
    }

    public String getFilterOrg() {
        return filterOrg;
    }

    public void setFilterOrg(String filterOrg) {
        this.filterOrg = filterOrg;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getRelationShipField() {
        return relationShipField;
    }

    public void setRelationShipField(String relationShipField) {
        this.relationShipField = relationShipField;
    }

    /**
     * Only four keys are read here; srcOrg, filterOrg and acctBankObjReject rows are ignored even
     * if present, unknown keys are dropped and the last duplicate wins.
     */
    public static RelationShipConfig buildSelfParam(DynamicObjectCollection paramList) {
        RelationShipConfig paramConfig = new RelationShipConfig();
        for (DynamicObject oneParam : paramList) {
            String param = oneParam.getString("param");
            String paramField = oneParam.getString("paramfield");
            switch (param) {
                case "orgCheckLeft":
                    paramConfig.setOrgCheckLeft(paramField);
                    break;
                case "orgCheckRight":
                    paramConfig.setOrgCheckRight(paramField);
                    break;
                case "acctBankSelfReject":
                    paramConfig.setAcctBankSelfReject(paramField);
                    break;
                case "relationShipField":
                    paramConfig.setRelationShipField(paramField);
                    // If parambill is null on this row, calling getString on it throws
                    // NullPointerException.
                    paramConfig.setRelationShip(oneParam.getDynamicObject("parambill").getString("number"));
                    break;
            }
        }
        return paramConfig;
    }

    /**
     * Example: orgCheckLeft "payorg", orgCheckRight "recorg" and acctBankSelfReject empty give
     * "id,billno,payorg,recorg".
     */
    public String getSelectForSelf() {
        StringBuilder sb = new StringBuilder("id,billno");
        // 付款
        sb.append(',').append(orgCheckLeft);
        // 收款
        sb.append(',').append(orgCheckRight);
        if (EmptyUtil.isNoEmpty(acctBankSelfReject)) sb.append(',').append(acctBankSelfReject);
        return sb.toString();
    }

    /**
     * Reads the same four keys as buildSelfParam plus acctBankObjReject, srcOrg and filterOrg;
     * filterOrg is stored but used by no select builder in this class.
     */
    public static RelationShipConfig buildBothParam(DynamicObjectCollection paramList) {
        RelationShipConfig paramConfig = new RelationShipConfig();
        for (DynamicObject oneParam : paramList) {
            String param = oneParam.getString("param");
            String paramField = oneParam.getString("paramfield");
            switch (param) {
                case "orgCheckLeft":
                    paramConfig.setOrgCheckLeft(paramField);
                    break;
                case "orgCheckRight":
                    paramConfig.setOrgCheckRight(paramField);
                    break;
                case "acctBankSelfReject":
                    paramConfig.setAcctBankSelfReject(paramField);
                    break;
                case "acctBankObjReject":
                    paramConfig.setAcctBankObjReject(paramField);
                    break;
                case "relationShipField":
                    paramConfig.setRelationShipField(paramField);
                    paramConfig.setRelationShip(oneParam.getDynamicObject("parambill").getString("number"));
                    break;
                case "srcOrg":
                    paramConfig.setSrcOrg(paramField);
                    break;
                case "filterOrg":
                    paramConfig.setFilterOrg(paramField);
                    break;
            }
        }
        return paramConfig;
    }

    /**
     * 组装查询自身工作台入参
     */
    public String getSelectForBothSelf() {
        StringBuilder sb = new StringBuilder("id,billno");
        // 付款
        sb.append(',').append(orgCheckLeft);
        // orgCheckLeft must be non-null or equals throws; srcOrg is added only when set and
        // different, so no column appears twice. Example: orgCheckLeft "payorg" with srcOrg
        // "payorg" gives "id,billno,payorg", and with srcOrg "org" gives "id,billno,payorg,org".
        if (!orgCheckLeft.equals(srcOrg) && EmptyUtil.isNoEmpty(srcOrg)) sb.append(',').append(srcOrg);
        if (EmptyUtil.isNoEmpty(acctBankSelfReject)) sb.append(',').append(acctBankSelfReject);
        return sb.toString();
    }

    /**
     * 组装查询对方工作台入参
     */
    public String getSelectForBothObj() {
        // Starts with id only, without billno, unlike the self-side lists; e.g. orgCheckRight
        // "recorg" and acctBankObjReject "rej" give "id,recorg,rej".
        StringBuilder sb = new StringBuilder("id");
        // 收款
        sb.append(',').append(orgCheckRight);
        if (EmptyUtil.isNoEmpty(acctBankObjReject)) sb.append(',').append(acctBankObjReject);
        return sb.toString();
    }
}
