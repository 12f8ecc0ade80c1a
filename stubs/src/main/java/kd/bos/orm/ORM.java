/*
 * Talks JDBC to one table per entity and per entry, linked by fid, and by fparentid and fseq for
 * entry rows.
 */
package kd.bos.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Stand-in for the platform's ORM, over the tables of the entity schema (see
 * EntityMetadataCache). A select list names property paths, each with an optional alias:
 * "id,billno", "org.id", "parambill.number", "entryentity.param", "amount f1". A path through a
 * reference joins the referenced entity; a path through an entry joins its rows. Plain rows carry
 * the alias, or else the path, as their property names. Loaded objects are whole: every field,
 * their entries, and their references loaded two levels deep.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return plain("plain", (MemoryDataSet) dataSet);
    }

    public static DynamicObjectCollection plain(String name, MemoryDataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType(name, null);
        for (String field : dataSet.getFields()) {
            type.getProperties().put(field, new DynamicProperty(field, "plain", null, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        for (Row row : dataSet) {
            DynamicObject obj = rows.addNew();
            dataSet.getFields().forEach(field -> obj.set(field, row.get(field)));
        }
        return rows;
    }

    /**
     * One row per row of the entity, or per entry row where a selected path goes through an entry.
     */
    public static MemoryDataSet query(String entity, String selectFields, QFilter[] filters) {
        Sql sql = new Sql(type(entity));
        List<String> names = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            columns.add(sql.column(words[0]));
            names.add(words[words.length - 1]);
        }
        // A filter that alone joins an entry would repeat main rows, so DISTINCT is added then;
        // e.g. selecting billno with a filter on entryentity.param keeps one row per bill.
        boolean selectedEntry = sql.entryJoined;
        String where = sql.where(filters);
        String distinct = !selectedEntry && sql.entryJoined ? "DISTINCT " : "";
        return sql.run("SELECT " + distinct + String.join(", ", columns) + sql.from() + where, rs -> MemoryDataSet.of(rs, names));
    }

    public static List<Object> queryIds(String entity, QFilter[] filters) {
        Sql sql = new Sql(type(entity));
        String where = sql.where(filters);
        // Sorted by fid, so load returns objects in that order.
        return sql.run("SELECT DISTINCT t0.fid" + sql.from() + where + " ORDER BY t0.fid", rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return ids;
        });
    }

    public static DynamicObject[] load(String entity, QFilter[] filters) {
        List<Object> ids = queryIds(entity, filters);
        DynamicObject[] objs = new DynamicObject[ids.size()];
        try (Connection connection = DB.connection()) {
            for (int i = 0; i < objs.length; i++) {
                objs[i] = loadById(connection, entity, ids.get(i), 0);
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
        return objs;
    }

    public static DynamicObject loadById(String entity, Object pk) {
        try (Connection connection = DB.connection()) {
            return loadById(connection, entity, pk, 0);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static DynamicObject loadById(Connection connection, String entity, Object pk, int depth) throws SQLException {
        EntityType type = type(entity);
        try (PreparedStatement statement = DB.prepare(connection, "SELECT * FROM " + type.getAlias() + " WHERE fid = ?", new Object[]{pk});
             ResultSet rs = statement.executeQuery()) {
            return rs.next() ? read(connection, type, rs, depth) : null;
        }
    }

    private static DynamicObject read(Connection connection, EntityType type, ResultSet rs, int depth) throws SQLException {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.isCollection()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(property.getName());
                try (PreparedStatement statement = DB.prepare(connection, "SELECT * FROM " + property.getItemType().getAlias()
                        + " WHERE fparentid = ? ORDER BY fseq", new Object[]{obj.getPkValue()});
                     ResultSet child = statement.executeQuery()) {
                    while (child.next()) {
                        rows.add(read(connection, (EntityType) property.getItemType(), child, depth));
                    }
                }
            } else if ("ref".equals(property.getType())) {
                Object id = rs.getObject(property.getColumn());
                // At depth 2 references are left null, which also ends cycles of entities that
                // reference each other.
                obj.set(property.getName(), id == null || depth >= 2 ? null : loadById(connection, property.getRefEntity(), id, depth + 1));
            } else {
                obj.set(property.getName(), rs.getObject(property.getColumn()));
            }
        }
        return obj;
    }

    /**
     * Inserts or updates each object with its entries; an object without an id gets a new one.
     */
    public static void save(DynamicObject[] objs) {
        try (Connection connection = DB.connection()) {
            // All objects save in one transaction; any failure rolls back every object.
            connection.setAutoCommit(false);
            try {
                for (DynamicObject obj : objs) {
                    write(connection, obj, null, 0);
                }
                connection.commit();
            } catch (SQLException | RuntimeException e) {
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static void write(Connection connection, DynamicObject obj, Object parentId, int seq) throws SQLException {
        DynamicObjectType type = obj.getDataEntityType();
        Object id = obj.getPkValue();
        // An id of null or 0 is replaced by a generated one, set on the object so the caller sees
        // it after save.
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0) {
            id = DBServiceHelper.genLongIds(type.getAlias(), 1)[0];
            obj.set("id", id);
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (parentId != null) {
            Collections.addAll(columns, "fparentid", "fseq");
            Collections.addAll(values, parentId, seq);
        }
        for (DynamicProperty property : type.getProperties().values()) {
            if (!property.isCollection()) {
                Object value = obj.get(property.getName());
                columns.add(property.getColumn());
                // A loaded reference is stored by its id.
                values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        execute(connection, "MERGE INTO " + type.getAlias() + " (" + String.join(",", columns) + ") KEY (fid) VALUES ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        // Entries are rewritten: old rows and their nested entries are deleted, then current rows
        // inserted with fseq from 0.
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.isCollection()) {
                deleteTree(connection, (EntityType) property.getItemType(), "fparentid = ?", new Object[]{id});
                int rowSeq = 0;
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    write(connection, row, id, rowSeq++);
                }
            }
        }
    }

    public static void delete(String entity, QFilter[] filters) {
        List<Object> ids = queryIds(entity, filters);
        if (ids.isEmpty()) {
            return;
        }
        try (Connection connection = DB.connection()) {
            deleteTree(connection, type(entity), "fid IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray());
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static void deleteTree(Connection connection, EntityType type, String where, Object[] args) throws SQLException {
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.isCollection()) {
                // Child tables go first, selected by a subquery on the parent rows before those
                // are deleted.
                deleteTree(connection, (EntityType) property.getItemType(),
                        "fparentid IN (SELECT fid FROM " + type.getAlias() + " WHERE " + where + ")", args);
            }
        }
        execute(connection, "DELETE FROM " + type.getAlias() + " WHERE " + where, args);
    }

    private static void execute(Connection connection, String sql, Object[] args) throws SQLException {
        try (PreparedStatement statement = DB.prepare(connection, sql, args)) {
            statement.executeUpdate();
        }
    }

    private static EntityType type(String entity) {
        EntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity " + entity);
        }
        return type;
    }

    /**
     * One query over an entity: the joins its property paths need, and its parameters.
     */
    private static final class Sql {

        private final EntityType main;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, Object[]> tables = new HashMap<>();
        private final List<Object> params = new ArrayList<>();
        private boolean entryJoined;

        Sql(EntityType main) {
            this.main = main;
            tables.put("", new Object[]{"t0", main});
        }

        String column(String path) {
            String prefix = "";
            String alias = "t0";
            DynamicObjectType type = main;
            String[] segments = path.split("\\.");
            for (int i = 0; i < segments.length; i++) {
                DynamicProperty property = type.getProperties().get(segments[i]);
                if (property == null) {
                    throw new IllegalArgumentException(main.getName() + " has no property " + path);
                }
                if (i == segments.length - 1 && !property.isCollection()) {
                    return alias + "." + property.getColumn();
                }
                prefix += "." + segments[i];
                // Each distinct path prefix is joined once, aliased t1, t2 and on in order of
                // first use; e.g. org.id then org.name share one join.
                Object[] table = tables.get(prefix);
                if (table == null) {
                    DynamicObjectType target = property.isCollection() ? property.getItemType() : type(property.getRefEntity());
                    String next = "t" + tables.size();
                    joins.append(" LEFT JOIN ").append(target.getAlias()).append(' ').append(next).append(" ON ").append(next)
                            .append(property.isCollection() ? ".fparentid = " + alias + ".fid" : ".fid = " + alias + "." + property.getColumn());
                    table = new Object[]{next, target};
                    tables.put(prefix, table);
                    entryJoined |= property.isCollection();
                }
                alias = (String) table[0];
                type = (DynamicObjectType) table[1];
            }
            // A path ending on an entry, such as entryentity, gives the entry table's fid.
            return alias + ".fid";
        }

        String where(QFilter[] filters) {
            List<String> conditions = new ArrayList<>();
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                if (filter != null) {
                    conditions.add("(" + filter.toSql(this::column, params) + ")");
                }
            }
            return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
        }

        String from() {
            return " FROM " + main.getAlias() + " t0" + joins;
        }

        <T> T run(String sql, ResultSetHandler<T> handler) {
            return DB.query(DBRoute.of("orm"), sql, params.toArray(), handler);
        }
    }
}
