package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the platform's metadata cache. Entity types come from every resource named
 * entities.schema on the class path; the same schema creates their tables (see {@link #ddl()}).
 * A schema line at the left margin names an entity, with "text" after it when its primary key is
 * text; each line under it, one tab deeper, is "name type [entity]". Types: text, long, int,
 * decimal, bool, date, "ref entity" (base data), "mulref entity" (multi base data, rows holding
 * fbasedataid) and entry, whose own fields follow one tab deeper still. Entity x is table t_x,
 * an entry e under table t is table t_e, and field f is column ff, the primary key id being fid.
 * Entry rows also carry fparentid and fseq. Operations and table definitions are read from the
 * meta tables of kd-meta.sql.
 */
public class EntityMetadataCache {

    private static Map<String, BillEntityType> types;

    public static MainEntityType getDataEntityType(String number) {
        return types().get(number);
    }

    private static synchronized Map<String, BillEntityType> types() {
        if (types == null) {
            Map<String, BillEntityType> loaded = new LinkedHashMap<>();
            for (String text : resources("entities.schema")) {
                parse(text, loaded);
            }
            types = loaded;
        }
        return types;
    }

    public static List<String> resources(String name) {
        List<String> texts = new ArrayList<>();
        try {
            Enumeration<URL> urls = EntityMetadataCache.class.getClassLoader().getResources(name);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return texts;
    }

    private static void parse(String text, Map<String, BillEntityType> loaded) {
        EntityType[] owners = new EntityType[16];
        for (String line : text.split("\r?\n")) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            int depth = 0;
            while (line.charAt(depth) == '\t') {
                depth++;
            }
            String[] words = line.trim().split("\\s+");
            if (depth == 0) {
                BillEntityType main = new BillEntityType(words[0], "t_" + words[0]);
                main.getProperties().put("id", new DynamicProperty("id", words.length > 1 ? words[1] : "long", null, null));
                loaded.put(words[0], main);
                owners[0] = main;
                continue;
            }
            EntityType owner = owners[depth - 1];
            String name = words[0];
            String type = words[1];
            EntityType item = null;
            if ("entry".equals(type) || "mulref".equals(type)) {
                item = new EntityType(name, owner.getAlias() + "_" + name, owner);
                item.getProperties().put("id", new DynamicProperty("id", "long", null, null));
                if ("mulref".equals(type)) {
                    item.getProperties().put("fbasedataid", new DynamicProperty("fbasedataid", "ref", words[2], null));
                }
                EntityType main = owner;
                while (main.getParent() != null) {
                    main = main.getParent();
                }
                ((MainEntityType) main).getAllEntities().put(name, item);
                owners[depth] = item;
            }
            owner.getProperties().put(name, new DynamicProperty(name, type, words.length > 2 ? words[2] : null, item));
        }
    }

    /**
     * The statements that create every entity's tables, entries included.
     */
    public static List<String> ddl() {
        List<String> statements = new ArrayList<>();
        for (BillEntityType type : types().values()) {
            ddl(type, null, statements);
        }
        return statements;
    }

    private static void ddl(DynamicObjectType type, DynamicObjectType parent, List<String> statements) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getAlias()).append(" (");
        if (parent != null) {
            sql.append("fparentid ").append(sqlType(parent.getProperties().get("id"))).append(", fseq INT, ");
        }
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.isCollection()) {
                ddl(property.getItemType(), type, statements);
                continue;
            }
            sql.append(property.getColumn()).append(' ').append(sqlType(property));
            Object value = property.defaultValue();
            if (value != null && !"id".equals(property.getName())) {
                sql.append(" DEFAULT ").append(value);
            }
            sql.append("id".equals(property.getName()) ? " PRIMARY KEY, " : ", ");
        }
        statements.add(sql.substring(0, sql.length() - 2) + ")");
    }

    private static String sqlType(DynamicProperty property) {
        switch (property.getType()) {
            case "long":
                return "BIGINT";
            case "int":
                return "INT";
            case "decimal":
                return "DECIMAL(23,10)";
            case "bool":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            case "ref":
                BillEntityType target = types().get(property.getRefEntity());
                return target == null ? "BIGINT" : sqlType(target.getPrimaryKey());
            default:
                return "VARCHAR";
        }
    }

    /**
     * The operations of an entity from t_meta_operate: each with its key, its names by locale and
     * its opbiz list.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getDataEntityOperate(String number) {
        Map<String, Map<String, Object>> ops = new LinkedHashMap<>();
        DB.query(DBRoute.meta, "SELECT fkey, fopbiz, flocaleid, fname FROM t_meta_operate WHERE fentitynumber = ? ORDER BY fseq",
                new Object[]{number}, rs -> {
                    while (rs.next()) {
                        Map<String, Object> op = ops.computeIfAbsent(rs.getString(1), key -> new HashMap<>());
                        op.put("key", rs.getString(1));
                        String opbiz = rs.getString(2);
                        op.put("opbiz", opbiz == null ? Collections.emptyList() : Arrays.asList(opbiz.split(",")));
                        ((Map<String, String>) op.computeIfAbsent("name", key -> new HashMap<>())).put(rs.getString(3), rs.getString(4));
                    }
                    return null;
                });
        return new ArrayList<>(ops.values());
    }

    /**
     * The table definition behind a link row's table id, from t_meta_tabledefine.
     */
    public static TableDefine loadTableDefine(Long tableId) {
        String number = DB.query(DBRoute.meta, "SELECT fentitynumber FROM t_meta_tabledefine WHERE ftableid = ?",
                new Object[]{tableId}, rs -> rs.next() ? rs.getString(1) : null);
        return number == null ? null : new TableDefine(number);
    }

    public static class TableDefine {

        private final String entityNumber;

        TableDefine(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public String getEntityNumber() {
            return entityNumber;
        }
    }
}
