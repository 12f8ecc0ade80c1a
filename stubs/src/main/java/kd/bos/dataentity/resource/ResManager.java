package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's resource manager. It holds no translations: a text comes back as
 * given, with its %s placeholders filled by the arguments.
 */
public class ResManager {

    public static String loadKDString(String text, String resKey, String bundle, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
