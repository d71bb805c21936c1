// Stand-in host (kd.bos) for running the plugins here: what changed on screen, one line a change, printed by the console.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

public final class HostLog {
    private static final List<String> LINES = new ArrayList<>();

    private HostLog() {
    }

    public static synchronized void add(String line) {
        LINES.add(line);
    }

    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }

    /** Text as printed: a long run of Base64 (a serialized object) shows its start and length. */
    public static String brief(String text) {
        return text.replaceAll("([A-Za-z0-9+/]{20})[A-Za-z0-9+/]{180,}=*", "$1…");
    }
}
