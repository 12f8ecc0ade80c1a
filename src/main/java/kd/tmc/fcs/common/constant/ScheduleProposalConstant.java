/*
 * Loads the localized display name of the voucher generation operation from the tmc-fcs-common
 * resource bundle.
 */
package kd.tmc.fcs.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 方案调度常量
 */
public class ScheduleProposalConstant {

    /**
     * 生成凭证操作的名称
     */
    public static String getGENVOUCHER() {
        return ResManager.loadKDString("生成凭证", "ScheduleProposalConstant_0", "tmc-fcs-common");
    }
}
