/*
 * Carries the parameters of one risk control log run: the screen and screen item, the bill type
 * and count, the item's position and total count, and the log and batch ids. It is serializable
 * and can be copied with clone, so a filled instance can be duplicated and then changed field by
 * field.
 */
package kd.tmc.fcs.common.model;

import java.io.Serializable;

/**风控日志参数bean**/
public class RiskLogInfo implements Serializable,Cloneable{
    private static final long serialVersionUID = -6839345888741072838L;
    
    /** 风控屏 **/
    private Long screenId;
    /** 单据类型   **/
    private String billType;
    /** 单据数量   **/
    private Integer billCount;
    /** 日志主ID  **/
    private Long riskLogId;
    /** 风控屏项 **/
    private String screenItem;
    /** 风控屏项序号 **/
    private Integer screenIndex;
    /** 风控屏项数量 **/
    private Integer screenSize;
    /** 批次ID **/
    private Long batchId;
    
    public Long getScreenId() {
        return screenId;
    }
    public void setScreenId(Long screenId) {
        this.screenId = screenId;
    }
    public Long getRiskLogId() {
        return riskLogId;
    }
    public void setRiskLogId(Long riskLogId) {
        this.riskLogId = riskLogId;
    }
    public Long getBatchId() {
        return batchId;
    }
    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }
    public Integer getBillCount() {
        return billCount;
    }
    public void setBillCount(Integer billCount) {
        this.billCount = billCount;
    }
     
    public Integer getScreenIndex() {
        return screenIndex;
    }
    public void setScreenIndex(Integer screenIndex) {
        this.screenIndex = screenIndex;
    }
    public String getScreenItem() {
        return screenItem;
    }
    public void setScreenItem(String screenItem) {
        this.screenItem = screenItem;
    }
    public String getBillType() {
        return billType;
    }
    public void setBillType(String billType) {
        this.billType = billType;
    }
    public Integer getScreenSize() {
        return screenSize;
    }
    public void setScreenSize(Integer screenSize) {
        this.screenSize = screenSize;
    }
    
    /**
     * Uses Object.clone for a field-by-field copy. Every field is a Long, Integer or String, none
     * of which can be changed, so the copy and the original share nothing either could alter.
     * Implementing Cloneable keeps the declared exception from being thrown here.
     */
    @Override
    public RiskLogInfo clone() throws CloneNotSupportedException{
        
      return (RiskLogInfo)super.clone();  
    }
}
