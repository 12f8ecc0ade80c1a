/*
 * Holds the field names a Gaussian elimination scheme reads, filled from configured parameter
 * rows, and turns them into comma-separated select lists. buildParam maps each row's param key
 * onto one field. getSelectSrc and getSelectCol then build the field lists for the source side and
 * the offsetting side. The two filter fields are stored but used by neither list.
 */
package kd.tmc.fcs.common.dao;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 高斯消元法参数
 **/
public class GaussianConfig implements Serializable {

    private String colAmount;
    private String srcAmount;
    private String filterOrg;
    private String srcOrg;
    private String filterAcctBank;
    private String srcAcctBank;
    private String rejectAcctBank;


    public String getColAmount() {
        return colAmount;
    }

    public void setColAmount(String colAmount) {
        this.colAmount = colAmount;
    }

    public String getSrcAmount() {
        return srcAmount;
    }

    public void setSrcAmount(String srcAmount) {
        this.srcAmount = srcAmount;
    }

    public String getFilterOrg() {
        return filterOrg;
    }

    public void setFilterOrg(String filterOrg) {
        this.filterOrg = filterOrg;
    }

    public String getSrcOrg() {
        return srcOrg;
    }

    public void setSrcOrg(String srcOrg) {
        this.srcOrg = srcOrg;
    }

    public String getFilterAcctBank() {
        return filterAcctBank;
    }

    public void setFilterAcctBank(String filterAcctBank) {
        this.filterAcctBank = filterAcctBank;
    }

    public String getSrcAcctBank() {
        return srcAcctBank;
    }

    public void setSrcAcctBank(String srcAcctBank) {
        this.srcAcctBank = srcAcctBank;
    }

    public String getRejectAcctBank() {
        return rejectAcctBank;
    }

    public void setRejectAcctBank(String rejectAcctBank) {
        this.rejectAcctBank = rejectAcctBank;
    }

    /**
     * Each row's param picks the setter and its paramfield is stored as is; unknown keys are
     * ignored, a repeated key keeps the last row, and a null param makes the string switch throw
     * NullPointerException.
     */
    public static GaussianConfig buildParam(DynamicObjectCollection paramList) {
        GaussianConfig config = new GaussianConfig();
        for (DynamicObject oneParam : paramList) {
            String param = oneParam.getString("param");
            String paramField = oneParam.getString("paramfield");
            switch (param) {
                case "colAmount":
                    config.setColAmount(paramField);
                    break;
                case "srcAmount":
                    config.setSrcAmount(paramField);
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
     * Example: srcAmount "amount", srcOrg "org", srcAcctBank "acct" and rejectAcctBank empty give
     * "id,billno,amount,org.id,acct.id"; reference fields get ".id" so their ids are selected.
     */
    public String getSelectSrc() {
        StringBuilder sb = new StringBuilder("id,billno");
        // 剩余可筛选的收付金额
        sb.append(',').append(srcAmount);
        // 付款组织
        sb.append(',').append(srcOrg).append(".id");
        // Optional fields are added only when non-empty, so the list length varies with the
        // configuration.
        if (EmptyUtil.isNoEmpty(srcAcctBank)) sb.append(',').append(srcAcctBank).append(".id");
        if (EmptyUtil.isNoEmpty(rejectAcctBank)) sb.append(',').append(rejectAcctBank);

        return sb.toString();
    }

    /**
     * Always two entries, e.g. colAmount "amount" gives "id,amount".
     */
    public String getSelectCol() {
        StringBuilder sb = new StringBuilder("id");
        // 可被抵消的收付金额
        sb.append(',').append(colAmount);
        return sb.toString();
    }
}
