// Stand-in of the HR library's image url helper for running the plugins here: a stored image path becomes the file service's url.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        return path.startsWith("http") || path.startsWith("/") ? path : "/fileserver/" + path;
    }
}
