/*
 * Static helper that pulls the storage path out of a download URL.
 */
package kd.sihc.soebs.business.common.utils;

/**
 * 附件地址转换
 */
public final class AttachmentTransferUtils {

    private AttachmentTransferUtils() {
    }

    /** 下载地址（…download.do?path=PATH…）转文件服务中的存储路径；不含 path 参数时原样返回 */
    public static String getPathfromDownloadUrl(String url) {
        int index = url.indexOf("path=");
        if (index < 0) {
            return url;
        }
        // The path is taken as written, with no URL decoding. For example,
        // "x/download.do?path=a/b.docx&id=1" gives "a/b.docx".
        String path = url.substring(index + "path=".length());
        int end = path.indexOf('&');
        return end < 0 ? path : path.substring(0, end);
    }
}
