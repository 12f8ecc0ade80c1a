package kd.bos.algo;

/**
 * Stand-in for the platform's data set: rows of named fields, held in memory.
 */
public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();

    DataSet copy();

    int count(String field, boolean distinct);

    /**
     * Keeps the rows that pass "field is null" or "field is not null".
     */
    DataSet filter(String expression);

    DataSet orderBy(String[] fields);

    DataSetJoin leftJoin(DataSet right);
}
