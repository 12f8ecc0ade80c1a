package kd.bos.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the platform's id service: ids from one sequence, fresh for every table.
 */
public class DBServiceHelper {

    public static long[] genLongIds(String tableName, int count) {
        return DB.query(DBRoute.meta, "SELECT NEXT VALUE FOR kd_ids FROM SYSTEM_RANGE(1, ?)", new Object[]{count},
                rs -> {
                    long[] ids = new long[count];
                    for (int i = 0; rs.next(); i++) {
                        ids[i] = rs.getLong(1);
                    }
                    return ids;
                });
    }
}
