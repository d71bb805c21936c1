// Stand-in of the platform's url service (kd.bos) for running the plugins here: an image path under the file service's image address; the server's address as the client sees it.
package kd.bos.url;

public final class UrlService {
    private static final String DOMAIN = "http://localhost";

    private UrlService() {
    }

    public static String getImageFullUrl(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : "/image/" + path;
    }

    public static String getDomainContextUrl() {
        return DOMAIN;
    }
}
