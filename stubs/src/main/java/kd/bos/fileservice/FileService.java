// Stand-in of the platform's file service (kd.bos) for running the plugins here: files of the host's file store.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.bos.host.HostFiles;

public class FileService {

    public InputStream getInputStream(String url) {
        return new ByteArrayInputStream(HostFiles.read(url));
    }
}
