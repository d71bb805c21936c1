// Stand-in of the platform's attachment file service (kd.bos) for running the plugins here: a temporary file gets its lasting address under the record's id.
package kd.bos.servicehelper.attachment;

public final class AttachmentFieldServiceHelper {
    private AttachmentFieldServiceHelper() {
    }

    public static String saveTempToFileService(String tempUrl, Object pkId, String name) {
        return kd.bos.host.HostFiles.copy(tempUrl, "/attachment/" + pkId + "/" + name);
    }
}
