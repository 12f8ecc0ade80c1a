package kd.bos.logging;

/**
 * Stand-in for the platform's logger. Messages take {} placeholders, filled in order by the
 * arguments.
 */
public interface Log {

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(String message, Throwable t);

    void error(Throwable t);
}
