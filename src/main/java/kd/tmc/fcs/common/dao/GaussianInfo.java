/*
 * Serializable holder of an id, bill number, organization and bank account ids, reject account
 * value and amount, with plain getters and setters and no logic. Its fields line up with the
 * columns that GaussianConfig.getSelectSrc selects.
 */
package kd.tmc.fcs.common.dao;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description 高斯消元法-辅助记录
 **/
public class GaussianInfo implements Serializable {
    /**
     * Ids are boxed Long, so an unset id reads as null rather than 0.
     */
    private Long id;
    private Long srcOrgId;
    private Long srcAcctBankId;
    private String billNo;
    private String rejAcctBank;
    /**
     * Kept as BigDecimal so decimal amounts keep their exact scale.
     */
    private BigDecimal srcAmount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSrcOrgId() {
        return srcOrgId;
    }

    public void setSrcOrgId(Long srcOrgId) {
        this.srcOrgId = srcOrgId;
    }

    public Long getSrcAcctBankId() {
        return srcAcctBankId;
    }

    public void setSrcAcctBankId(Long srcAcctBankId) {
        this.srcAcctBankId = srcAcctBankId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getRejAcctBank() {
        return rejAcctBank;
    }

    public void setRejAcctBank(String rejAcctBank) {
        this.rejAcctBank = rejAcctBank;
    }

    public BigDecimal getSrcAmount() {
        return srcAmount;
    }

    public void setSrcAmount(BigDecimal srcAmount) {
        this.srcAmount = srcAmount;
    }
}
