// Stand-in of the platform's transaction handle (kd.bos) for running the plugins here: a rollback is logged, the in-memory store keeps what was written.
package kd.bos.db.tx;

import kd.bos.host.HostLog;

public class TXHandle implements AutoCloseable {
    private final String name;

    TXHandle(String name) {
        this.name = name;
    }

    public void markRollback() {
        HostLog.add("transaction " + name + " marked for rollback");
    }

    @Override
    public void close() {
    }
}
