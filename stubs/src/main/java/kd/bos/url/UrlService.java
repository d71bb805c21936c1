// Stand-in of the platform's URL service (kd.bos) for running the plugins here: the server's address as the client sees it; an image path under it.
package kd.bos.url;

public final class UrlService {
    private static final String DOMAIN = "http://localhost/ierp";

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return DOMAIN;
    }

    public static String getImageFullUrl(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : DOMAIN + "/" + path;
    }
}
