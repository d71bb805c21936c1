// Stand-in of the platform's transactions (kd.bos) for running the plugins here: the store has no transactions, so a handle only records a rollback.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle("required");
    }

    public static TXHandle required(String name) {
        return new TXHandle(name);
    }
}
