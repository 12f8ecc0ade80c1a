package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the platform's query filter: a property path, a compare operator (=, !=, &gt;,
 * &gt;=, &lt;, &lt;=, in, not in) and a value, or a plain expression from {@link #of}. Each and or
 * or joins the filter built so far with one more, in the order they are called.
 */
public class QFilter {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", ">", ">=", "<", "<=", "in", "not in");

    private final String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        if (!OPERATORS.contains(cp.trim().toLowerCase())) {
            throw new IllegalArgumentException("compare operator " + cp);
        }
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.expression = null;
    }

    private QFilter(String expression) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.expression = expression;
    }

    public static QFilter of(String expression) {
        return new QFilter(expression);
    }

    public QFilter and(String property, String cp, Object value) {
        nests.add(new Object[]{"AND", new QFilter(property, cp, value)});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * This filter as an SQL condition: each property path becomes the column that the given
     * function names, and each value a parameter added to params.
     */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql = expression != null ? expression : condition(column.apply(property), params);
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " (" + ((QFilter) nest[1]).toSql(column, params) + ")";
        }
        return sql;
    }

    private String condition(String column, List<Object> params) {
        if (cp.endsWith("in")) {
            List<Object> values = value instanceof Collection ? new ArrayList<>((Collection<?>) value)
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return "in".equals(cp) ? "1=0" : "1=1";
            }
            params.addAll(values);
            return column + " " + cp.toUpperCase() + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null && ("=".equals(cp) || "!=".equals(cp))) {
            return column + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
        }
        params.add(value);
        return column + " " + ("!=".equals(cp) ? "<>" : cp) + " ?";
    }

    @Override
    public String toString() {
        List<Object> params = new ArrayList<>();
        String sql = toSql(Function.identity(), params);
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (char c : sql.toCharArray()) {
            if (c == '?' && next < params.size()) {
                Object param = params.get(next++);
                text.append(param instanceof Date ? "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(param) + "'"
                        : param instanceof String ? "'" + param + "'" : param);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
