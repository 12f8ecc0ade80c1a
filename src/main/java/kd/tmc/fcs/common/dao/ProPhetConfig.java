/*
 * Holds the field names of a Prophet scheme, filled from configured parameter rows, and builds the
 * select list for source bills. buildParam routes each row by its param key to one field.
 * getSelectSrc joins the date, the optional bank fields and the organization into one
 * comma-separated string. colDate and the two filter fields are stored but left out of that list.
 */
package kd.tmc.fcs.common.dao;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description Prophet算法对应的方案配置参数
 **/
public class ProPhetConfig implements Serializable {

    private String srcDate;
    private String colDate;
    private String srcOrg;
    private String filterOrg;
    private String srcAcctBank;
    private String filterAcctBank;
    private String rejectAcctBank;


    public String getSrcDate() {
        return srcDate;
    }

    public void setSrcDate(String srcDate) {
        this.srcDate = srcDate;
    }

    public String getColDate() {
        return colDate;
    }

    public void setColDate(String colDate) {
        this.colDate = colDate;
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

    public String getSrcAcctBank() {
        return srcAcctBank;
    }

    public void setSrcAcctBank(String srcAcctBank) {
        this.srcAcctBank = srcAcctBank;
    }

    public String getFilterAcctBank() {
        return filterAcctBank;
    }

    public void setFilterAcctBank(String filterAcctBank) {
        this.filterAcctBank = filterAcctBank;
    }

    public String getRejectAcctBank() {
        return rejectAcctBank;
    }

    public void setRejectAcctBank(String rejectAcctBank) {
        this.rejectAcctBank = rejectAcctBank;
    }

    /**
     * Same rules as GaussianConfig.buildParam: unknown keys are dropped, the last duplicate wins,
     * and a null param throws NullPointerException in the switch.
     */
    public static ProPhetConfig buildParam(DynamicObjectCollection paramList) {
        ProPhetConfig config = new ProPhetConfig();
        for (DynamicObject oneParam : paramList) {
            String param = oneParam.getString("param");
            String paramField = oneParam.getString("paramfield");
            switch (param) {
                case "colDate":
                    config.setColDate(paramField);
                    break;
                case "srcDate":
                    config.setSrcDate(paramField);
                    break;
                case "filterOrg":
                    config.setFilterOrg(paramField);
                    break;
                case "srcOrg":
                    config.setSrcOrg(paramField);
                    break;
                case "filterAcctBank":
                    config.setFilterAcctBank(paramField);
                    break;
                case "srcAcctBank":
                    config.setSrcAcctBank(paramField);
                    break;
                case "rejectAcctBank":
                    config.setRejectAcctBank(paramField);
            }
        }
        return config;
    }

    /**
     * The order differs from GaussianConfig: the reject field comes before the account and the
     * organization comes last. Example: srcDate "bizdate", rejectAcctBank "rej", srcAcctBank empty
     * and srcOrg "org" give "id,billno,bizdate,rej,org.id".
     */
    public String getSelectSrc() {
        StringBuilder sb = new StringBuilder("id,billno");
        // 源单日期
        sb.append(',').append(srcDate);
        // Only non-empty optional fields are added; rejectAcctBank is taken as a plain field,
        // while srcAcctBank gets ".id" like the organization.
        if (EmptyUtil.isNoEmpty(rejectAcctBank)) sb.append(',').append(rejectAcctBank);
        // 付款银行账号
        if (EmptyUtil.isNoEmpty(srcAcctBank)) sb.append(',').append(srcAcctBank).append(".id");
        // 付款组织
        sb.append(',').append(srcOrg).append(".id");
        return sb.toString();
    }
}
