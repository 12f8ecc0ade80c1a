/*
 * Asks the platform license service whether the current user belongs to license group 618 and
 * returns its result.
 */
package kd.tmc.fcs.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * <p>检查当前用户是否在授权分组中</p>
 */
public class LicenseCheckHelper {
    private static final String TGPTAS_APP_ID = "448Q/Q4IKK7G";
    private static final String TGPTAS_CHECK_FORM = "fcs_risktrade_platform";


    public static LicenseCheckResult checkUserInProGPTFas() {
        return LicenseServiceHelper.checkUserInGroup(RequestContext.get().getCurrUserId(), 618L);
    }
}
