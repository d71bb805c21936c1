// Stand-in of the platform's URL service (kd.bos) for running the plugins here: the server's address as the client sees it.
package kd.bos.url;

public class UrlService {
    private static final String DOMAIN = "http://localhost/ierp";

    public static String getDomainContextUrl() {
        return DOMAIN;
    }

    public static String getImageFullUrl(String url) {
        return DOMAIN + "/" + url;
    }
}
