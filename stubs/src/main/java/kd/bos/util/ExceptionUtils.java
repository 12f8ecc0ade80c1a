package kd.bos.util;

/**
 * Stand-in for the platform's exception helper: the whole stack trace as text.
 */
public class ExceptionUtils {

    public static String getExceptionStackTraceMessage(Throwable t) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(t);
    }
}
