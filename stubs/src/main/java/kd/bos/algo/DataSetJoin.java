package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's left join of two data sets: every left row, with each right row whose key fields
 * equal its own, or with nulls where none does.
 */
public class DataSetJoin {

    private final MemoryDataSet left;
    private final MemoryDataSet right;
    private final List<int[]> keys = new ArrayList<>();
    private String[] fields;

    DataSetJoin(MemoryDataSet left, MemoryDataSet right) {
        this.left = left;
        this.right = right;
    }

    public DataSetJoin on(String leftField, String rightField) {
        keys.add(new int[]{left.index(leftField), right.index(rightField)});
        return this;
    }

    public DataSetJoin select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        List<Object[]> rows = new ArrayList<>();
        Object[] noMatch = new Object[right.fields.size()];
        for (Object[] leftRow : left.rows) {
            List<Object[]> matches = new ArrayList<>();
            for (Object[] rightRow : right.rows) {
                if (keys.stream().allMatch(key -> leftRow[key[0]] != null && rightRow[key[1]] != null
                        && String.valueOf(leftRow[key[0]]).equals(String.valueOf(rightRow[key[1]])))) {
                    matches.add(rightRow);
                }
            }
            if (matches.isEmpty()) {
                matches.add(noMatch);
            }
            for (Object[] rightRow : matches) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    int at = left.fields.indexOf(fields[i]);
                    row[i] = at >= 0 ? leftRow[at] : rightRow[right.index(fields[i])];
                }
                rows.add(row);
            }
        }
        return new MemoryDataSet(Arrays.asList(fields), rows);
    }
}
