package kd.tmc.fcs.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * Plays the host for the tests: it sets the request context, empties the stand-in's database, and
 * saves objects the way a caller does.
 */
public final class Host {

    public static final long USER = 100L;

    /**
     * A fresh request context on this thread, and no rows in any table.
     */
    public static void start() {
        RequestContext context = new RequestContext();
        context.setCurrUserId(USER);
        context.setTenantId("tenant");
        context.setTraceId("trace");
        context.setRequestId("request");
        RequestContext.set(context);
        List<String> tables = DB.query(DBRoute.meta, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'PUBLIC'",
                null, rs -> {
                    List<String> names = new ArrayList<>();
                    while (rs.next()) {
                        names.add(rs.getString(1));
                    }
                    return names;
                });
        tables.forEach(table -> DB.execute(DBRoute.meta, "DELETE FROM " + table, null));
    }

    public static DynamicObject create(String entity, Object... fieldsAndValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, fieldsAndValues);
        return obj;
    }

    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        return save(create(entity, fieldsAndValues));
    }

    public static DynamicObject save(DynamicObject obj) {
        TmcDataServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Adds a row to an object's entry.
     */
    public static DynamicObject addRow(DynamicObject obj, String entry, Object... fieldsAndValues) {
        DynamicObject row = obj.getDynamicObjectCollection(entry).addNew();
        set(row, fieldsAndValues);
        return row;
    }

    /**
     * The entity object that base-data fields such as billentity point at.
     */
    public static DynamicObject entity(String number) {
        DynamicObject obj = TmcDataServiceHelper.loadSingleFromCache(number, "bos_entityobject");
        return obj != null ? obj : save("bos_entityobject", "id", number, "number", number, "name", number);
    }

    public static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * The meta rows of a form: its entity, its name in the current language, and the app it
     * belongs to.
     */
    public static void form(String number, String name, String appId) {
        sql("INSERT INTO t_meta_entity (fid, fnumber, fkey) VALUES (?, ?, ?)", "E-" + number, number, number);
        sql("INSERT INTO t_meta_formdesign (fid, fnumber, fentityid) VALUES (?, ?, ?)", "F-" + number, number, "E-" + number);
        sql("INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname) VALUES (?, 'zh_CN', ?)", "F-" + number, name);
        sql("INSERT INTO t_meta_bizunitrelform (fformid, fbizappid) VALUES (?, ?)", "E-" + number, appId);
    }

    /**
     * An operation of an entity, with its name in the current language and its business plug-ins.
     */
    public static void operation(String entity, String key, String name, String opbiz) {
        sql("INSERT INTO t_meta_operate (fentitynumber, fkey, fopbiz, flocaleid, fname) VALUES (?, ?, ?, 'zh_CN', ?)",
                entity, key, opbiz, name);
    }

    private static void set(DynamicObject obj, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
    }
}
