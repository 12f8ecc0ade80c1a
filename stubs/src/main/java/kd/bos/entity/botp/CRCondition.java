package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's bill condition, as it is stored in JSON: an expression over source
 * field paths (blank means true), grid filter rows, each a field path, a compare operator and a
 * value, all of which must hold, and the description shown for it.
 */
public class CRCondition {

    private String expression;
    private String exprDesc;
    private List<GridRow> gridRows = new ArrayList<>();

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public List<GridRow> getGridRows() {
        return gridRows;
    }

    public void setGridRows(List<GridRow> gridRows) {
        this.gridRows = gridRows;
    }

    public static class GridRow {

        private String field;
        private String compare;
        private Object value;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getCompare() {
            return compare;
        }

        public void setCompare(String compare) {
            this.compare = compare;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
