// Stand-in of the platform's transaction handle (kd.bos) for running the plugins here: the in-memory store has no transactions, so a rollback is only logged.
package kd.bos.db.tx;

import kd.bos.host.HostLog;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
        HostLog.add("transaction marked for rollback");
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
