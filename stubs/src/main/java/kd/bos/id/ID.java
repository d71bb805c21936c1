// Stand-in of the platform's id generator (kd.bos) for running the plugins here: the store's next id.
package kd.bos.id;

import kd.bos.host.Store;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return Store.newId();
    }
}
