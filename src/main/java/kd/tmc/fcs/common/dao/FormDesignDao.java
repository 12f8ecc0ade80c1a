/*
 * Reads localized display text from form metadata for the current language. getDesignFormName runs
 * a parameterised join of the form design table with its localized table on the meta route. The
 * getFormOperMap overloads turn operation maps into a key-to-name map, and getOperationName
 * rebuilds that map on every call and falls back to the raw key.
 */
package kd.tmc.fcs.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fcs.common.constant.ScheduleProposalConstant;

/**
 * 单据设计查询类
 */
public class FormDesignDao {
    private static final Log logger = LogFactory.getLog(FormDesignDao.class);

    /**
     * 获取单据模板描述
     */
    public static String getDesignFormName(String formId) {
        StringBuilder sql = new StringBuilder(100);
        sql.append("select a.FNAME as name from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID ");
        sql.append("where a.FLOCALEID = ?");
        sql.append(" and b.fnumber = ?");
        String formName = formId;
        try {
            ResultSetHandler<Object> callBackHanlder = new ResultSetHandler<Object>() {
                @Override
                public String handle(ResultSet rs) throws Exception {
                    String formName = null;
                    try {
                        // Only the first row is read; with no row the handler returns null.
                        while (rs.next()) {
                            formName = rs.getString("name");
                            break;
                        }
                        return formName;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                }
            };
            // Parameter order follows the placeholders: the locale string for FLOCALEID, then the
            // form number.
            formName = (String) DB.query(DBRoute.meta, sql.toString(), new Object[]{Lang.get().toString(), formId}, callBackHanlder);
        } catch (Exception e) {
            // Any exception reaching here, including the handler's KDException, is wrapped again
            // with the SQL text added.
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }
        return formName;
    }

    /**
     * 获取单据的操作map
     */
    public static Map<String, String> getFormOperMap(String formNumber) {
        Map<String, String> operMap = new HashMap<>(16);
        try {
            List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(formNumber);
            for (Map<String, Object> each : ops) {
                Object oper = each.get("key");
                Object name = each.get("name");
                // Entries without key or name are skipped; name must be a map keyed by locale, and
                // a missing translation stores null for that key.
                if (oper != null && name != null) {
                    ((Map) operMap).put(oper.toString(), ((Map) name).get(Lang.get().toString()));
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers get the entries added before the failure,
            // possibly none.
            logger.error("获取单据操作异常," + e.getMessage());
        }
        return operMap;
    }

    /**
     * 获取单据的操作map
     */
    public static Map<String, String> getFormOperMap(List<Map<String, Object>> ops) {
        Map<String, String> operMap = new HashMap<>(16);
        try {
            // A null list throws inside the try and ends as an empty map.
            for (Map<String, Object> each : ops) {
                Object oper = each.get("key");
                Object name = each.get("name");
                if (oper != null && name != null) {
                    ((Map) operMap).put(oper.toString(), ((Map) name).get(Lang.get().toString()));
                }
            }
        } catch (Exception e) {
            logger.error("获取单据操作异常," + e.getMessage());
        }
        return operMap;
    }

    /**
     * 获取操作名称
     */
    public static String getOperationName(String formId, String oper) {
        // This key is answered from a constant without reading metadata.
        if ("generatevoucher".equals(oper)) {
            return ScheduleProposalConstant.getGENVOUCHER();
        }
        //缓存的操作名称为空的，就返回标识
        String operName = getFormOperMap(formId).get(oper);
        // Null means an unknown key or a null translation; either way the key comes back as is,
        // e.g. "audit" with no entry gives "audit".
        if (operName == null) {
            return oper;
        } else {
            return operName;
        }
    }
}
