package kd.tmc.fbp.common.risk;

import java.util.List;

/**
 * Replacement for the treasury base module's answer of the remote screening service: a code
 * ("success" when it screened), a message, and the results.
 */
public class RiskRpcResp {

    private final String code;
    private final String message;
    private final List<RiskItemResult> resultList;

    public RiskRpcResp(String code, String message, List<RiskItemResult> resultList) {
        this.code = code;
        this.message = message;
        this.resultList = resultList;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<RiskItemResult> getResultList() {
        return resultList;
    }
}
