package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Replacement for the treasury base module's date helpers.
 */
public class DateUtils {

    public static Date getCurrentTime() {
        return new Date();
    }

    /**
     * Today, at midnight.
     */
    public static Date getCurrentDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of " + pattern + ": " + text, e);
        }
    }

    /**
     * The date the given number of days before the given date.
     */
    public static Date getLastDay(Date date, int days) {
        return Date.from(date.toInstant().minus(java.time.Duration.ofDays(days)));
    }
}
