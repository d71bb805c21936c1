// Stand-in of the platform's temp-file cache (kd.bos) for running the plugins here: files kept in the host's file store.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.google.common.io.ByteStreams;

import kd.bos.host.HostFiles;

public class TempFileCache {

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            return HostFiles.save(name, ByteStreams.toByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void remove(String url) {
        HostFiles.remove(url);
    }
}
