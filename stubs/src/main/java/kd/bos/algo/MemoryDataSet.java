package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The stand-in's data set: a list of rows over a list of field names.
 */
public class MemoryDataSet implements DataSet {

    final List<String> fields;
    final List<Object[]> rows;

    MemoryDataSet(List<String> fields, List<Object[]> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /**
     * Reads all rows of a result set, naming its columns by the given names or else by their
     * labels in lower case.
     */
    public static MemoryDataSet of(ResultSet rs, List<String> names) throws SQLException {
        int size = rs.getMetaData().getColumnCount();
        List<String> fields = names;
        if (fields == null) {
            fields = new ArrayList<>(size);
            for (int i = 1; i <= size; i++) {
                fields.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
            }
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[size];
            for (int i = 0; i < size; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return new MemoryDataSet(fields, rows);
    }

    public List<String> getFields() {
        return fields;
    }

    int index(String field) {
        int index = fields.indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + field + " in " + fields);
        }
        return index;
    }

    /**
     * Each call streams the stored row list, so this stub's rows can be walked any number of
     * times, whereas the platform's data set can be iterated only once.
     */
    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(values -> (Row) new Row() {
            @Override
            public Object get(String field) {
                return values[index(field)];
            }

            @Override
            public String getString(String field) {
                Object value = get(field);
                return value == null ? null : value.toString();
            }

            @Override
            public Long getLong(String field) {
                Object value = get(field);
                return value == null ? null : ((Number) value).longValue();
            }
        }).iterator();
    }

    @Override
    public void close() {
        // nothing is held open
    }

    @Override
    public DataSet copy() {
        return new MemoryDataSet(fields, new ArrayList<>(rows));
    }

    @Override
    public int count(String field, boolean distinct) {
        int index = index(field);
        List<Object> values = rows.stream().map(row -> row[index]).filter(Objects::nonNull).collect(Collectors.toList());
        return distinct ? (int) values.stream().distinct().count() : values.size();
    }

    @Override
    public DataSet filter(String expression) {
        // Any expression other than the two null tests throws here, unlike the platform's data
        // set, which evaluates general filter expressions.
        String[] words = expression.trim().split("\\s+");
        boolean notNull = words.length == 4 && "not".equalsIgnoreCase(words[2]);
        if (words.length < 3 || !"is".equalsIgnoreCase(words[1]) || !"null".equalsIgnoreCase(words[words.length - 1])) {
            throw new UnsupportedOperationException("filter " + expression);
        }
        int index = index(words[0]);
        return new MemoryDataSet(fields, rows.stream().filter(row -> (row[index] != null) == notNull).collect(Collectors.toList()));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] orderFields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : orderFields) {
            int index = index(field);
            order = order.thenComparing(row -> (Comparable) row[index], Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new MemoryDataSet(fields, sorted);
    }

    @Override
    public DataSetJoin leftJoin(DataSet right) {
        return new DataSetJoin(this, (MemoryDataSet) right);
    }
}
