package kd.bos.lang;

/**
 * Stand-in for the platform's language: the current language is always simplified Chinese, and
 * its text is the locale id.
 */
public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
