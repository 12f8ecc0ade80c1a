/*
 * All the results are fixed in the constructor, and a null condition gives no filters and two
 * constant-true executers.
 */
package kd.bos.service.botp.convert.compiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.CRCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

/**
 * Stand-in for the platform's compiled bill condition. The grid rows become query filters, and an
 * executer that tests them on a row in memory. The expression, in the JEXL language, becomes an
 * executer whose variables are the source field paths it names; a blank one is the constant true.
 */
public class CRConditionCompiler {

    private static final JexlEngine JEXL = new JexlBuilder().create();

    private final List<QFilter> gridQFilters = new ArrayList<>();
    private final IGetValueMode expressionExecuter;
    private final IGetValueMode gridFilterExecuter;

    public CRConditionCompiler(CRCondition condition) {
        List<CRCondition.GridRow> rows = condition == null ? Collections.emptyList() : condition.getGridRows();
        for (CRCondition.GridRow row : rows) {
            gridQFilters.add(new QFilter(row.getField(), row.getCompare(), row.getValue()));
        }
        String expression = condition == null ? null : condition.getExpression();
        expressionExecuter = expression == null || expression.isBlank() ? new GetConstValue(true) : new Executer(expression, null);
        gridFilterExecuter = rows.isEmpty() ? new GetConstValue(true) : new Executer(null, rows);
    }

    public List<QFilter> getGridQFilters() {
        return gridQFilters;
    }

    public IGetValueMode getExpressionExecuter() {
        return expressionExecuter;
    }

    public IGetValueMode getGridFilterExecuter() {
        return gridFilterExecuter;
    }

    /**
     * Evaluates either an expression or grid rows on a row, reading each variable through the
     * property that its name maps to. A variable without a property reads null.
     */
    private static final class Executer implements IGetValueMode {

        private final JexlScript script;
        private final List<CRCondition.GridRow> rows;
        private final List<IVariableMode> vars;

        Executer(String expression, List<CRCondition.GridRow> rows) {
            this.script = expression == null ? null : JEXL.createScript(expression);
            this.rows = rows;
            List<String> paths = script != null
                    ? script.getVariables().stream().map(path -> String.join(".", path)).collect(Collectors.toList())
                    : rows.stream().map(CRCondition.GridRow::getField).collect(Collectors.toList());
            this.vars = paths.stream().distinct().map(SourceFieldVariable::new).collect(Collectors.toList());
        }

        @Override
        public List<IVariableMode> getVars() {
            return vars;
        }

        @Override
        public Object getValue(Map<String, DynamicProperty> properties, DynamicObject row) {
            MapContext context = new MapContext();
            for (IVariableMode var : vars) {
                DynamicProperty property = properties.get(var.getVar());
                context.set(var.getVar(), property == null ? null : property.getValue(row));
            }
            if (script != null) {
                return script.execute(context);
            }
            return rows.stream().allMatch(r -> matches(context.get(r.getField()), r.getCompare().trim().toLowerCase(), r.getValue()));
        }

        private static boolean matches(Object actual, String cp, Object expected) {
            if (cp.endsWith("in")) {
                Collection<?> values = expected instanceof Collection ? (Collection<?>) expected : Collections.singletonList(expected);
                // A null actual value equals no item, so in fails and not in holds for it.
                return values.stream().anyMatch(value -> actual != null && compare(actual, value) == 0) == "in".equals(cp);
            }
            if (actual == null || expected == null) {
                // When either side is null only != can hold, and only if the other side is not
                // null.
                return "!=".equals(cp) && actual != expected;
            }
            int order = compare(actual, expected);
            switch (cp) {
                case "=":
                    return order == 0;
                case "!=":
                    return order != 0;
                case ">":
                    return order > 0;
                case ">=":
                    return order >= 0;
                case "<":
                    return order < 0;
                default:
                    return order <= 0;
            }
        }

        private static int compare(Object actual, Object expected) {
            if (actual instanceof Number) {
                // Numbers compare by decimal value, so 2 equals 2.0, and an expected value that is
                // not numeric throws NumberFormatException.
                return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
            }
            return actual.toString().compareTo(expected.toString());
        }
    }
}
