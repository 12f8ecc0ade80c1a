package kd.tmc.fbp.common.risk;

/**
 * Replacement for the treasury base module's screening result: what one screening item found in
 * one bill.
 */
public class RiskItemResult {

    private Long billId;
    private String billNo;
    private String errorDesc;
    private String errorDescDetail;
    private String controlModel;
    private String screenItem;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getErrorDescDetail() {
        return errorDescDetail;
    }

    public void setErrorDescDetail(String errorDescDetail) {
        this.errorDescDetail = errorDescDetail;
    }

    public String getControlModel() {
        return controlModel;
    }

    public void setControlModel(String controlModel) {
        this.controlModel = controlModel;
    }

    public String getScreenItem() {
        return screenItem;
    }

    public void setScreenItem(String screenItem) {
        this.screenItem = screenItem;
    }
}
