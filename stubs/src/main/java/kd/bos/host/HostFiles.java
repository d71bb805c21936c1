// Stand-in host (kd.bos) for running the plugins here: the file store. Files saved by the host get a temp-file URL of their own, files moved to the file service their lasting one;
// any other URL is a path on disk (relative to the working directory), as a console user hands files in.
package kd.bos.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HostFiles {
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    private static long saved;

    private HostFiles() {
    }

    public static synchronized String save(String name, byte[] bytes) {
        String url = "tempfile/download.do?configKey=host.tempfile&id=" + (++saved) + "&name=" + name;
        FILES.put(url, bytes);
        return url;
    }

    /** The file at one address kept at another (the file service's lasting one). */
    public static synchronized String copy(String from, String to) {
        FILES.put(to, read(from));
        return to;
    }

    public static synchronized void remove(String url) {
        FILES.remove(url);
    }

    public static synchronized byte[] read(String url) {
        String domain = kd.bos.url.UrlService.getDomainContextUrl() + "/";
        if (url.startsWith(domain)) {
            url = url.substring(domain.length());
        }
        if (FILES.containsKey(url)) {
            return FILES.get(url);
        }
        try {
            return Files.readAllBytes(Paths.get(url));
        } catch (IOException e) {
            throw new UncheckedIOException("no file " + url, e);
        }
    }
}
