// Stand-in of the platform's transactions (kd.bos) for running the plugins here.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
