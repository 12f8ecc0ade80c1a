package kd.bos.logging;

import java.time.LocalDateTime;

/**
 * Stand-in for the platform's log factory: every logger writes to standard error. The setting
 * kd.log.level (info, warn or error; info by default) drops the levels below it.
 */
public class LogFactory {

    private static final String[] LEVELS = {"INFO", "WARN", "ERROR"};

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                write(0, name, format, args);
            }

            @Override
            public void warn(String format, Object... args) {
                write(1, name, format, args);
            }

            @Override
            public void error(String format, Object... args) {
                write(2, name, format, args);
            }

            @Override
            public void error(String message, Throwable t) {
                // A {} in the message consumes the throwable as text, and then no stack trace is
                // printed.
                write(2, name, message, t);
            }

            @Override
            public void error(Throwable t) {
                write(2, name, String.valueOf(t), t);
            }
        };
    }

    private static void write(int level, String name, String format, Object... args) {
        // Reread on each call; an unknown level name gives -1, so nothing is dropped.
        int threshold = java.util.Arrays.asList(LEVELS).indexOf(System.getProperty("kd.log.level", "info").toUpperCase());
        if (level < threshold) {
            return;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(format));
        int argIndex = 0;
        for (int at = sb.indexOf("{}"); at >= 0 && argIndex < args.length; at = sb.indexOf("{}", at)) {
            String text = String.valueOf(args[argIndex++]);
            sb.replace(at, at + 2, text);
            at += text.length();
        }
        synchronized (System.err) {
            System.err.println(LocalDateTime.now() + " " + LEVELS[level] + " [" + Thread.currentThread().getName() + "] "
                    + name + " - " + sb);
            if (argIndex < args.length && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}
