// Stand-in of the platform's resource manager (kd.bos) for running the plugins here: the text as written, formatted only when arguments are given.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String key, String project) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
