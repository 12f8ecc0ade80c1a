package kd.bos.algo;

/**
 * Stand-in for the platform's data set row. Reading a field that the data set lacks throws.
 */
public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);
}
