package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

/**
 * Replacement for the treasury base module's database routes.
 */
public class DBRouteConst {

    public static final DBRoute TMC = DBRoute.of("tmc");
}
