// Stand-in of the platform's file service (kd.bos) for running the plugins here: images and attachments share the host's file store.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService SERVICE = new FileService();

    public static FileService getImageFileService() {
        return SERVICE;
    }

    public static FileService getAttachmentFileService() {
        return SERVICE;
    }
}
