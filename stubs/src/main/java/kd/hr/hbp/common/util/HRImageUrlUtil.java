// Stand-in of the HR library's image url helper for running the plugins here: images are files of this machine, so the stored path is the full url.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        return path == null ? "" : path;
    }
}
