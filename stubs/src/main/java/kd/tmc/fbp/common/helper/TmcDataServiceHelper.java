package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Replacement for the treasury base module's data helper, over the stand-in ORM. Nothing is
 * cached here: every call reads the database, and every object comes back whole.
 */
public class TmcDataServiceHelper {

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        DynamicObject[] objs = ORM.load(entity, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadSingleFromCache(entity, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return ORM.loadById(entity, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> objs = new LinkedHashMap<>();
        for (DynamicObject obj : ORM.load(entity, filters)) {
            objs.put(obj.getPkValue(), obj);
        }
        return objs;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadFromCache(entity, filters);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return ORM.load(entity, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static void save(DynamicObject[] objs) {
        ORM.save(objs);
    }
}
