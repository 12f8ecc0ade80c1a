/*
 * Holds only five platform operators.
 */
package kd.bos.orm.query;

/**
 * Stand-in for the platform's compare operators.
 */
public class QCP {

    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
}
