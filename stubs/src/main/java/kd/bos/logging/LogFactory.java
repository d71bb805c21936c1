// Stand-in of the platform's logging (kd.bos) for running the plugins here: writes to standard error.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            // Info messages are dropped in this stub, whereas the platform's log records them.
            @Override
            public void info(String msg) {
            }

            @Override
            public void info(String msg, Object... args) {
            }

            @Override
            public void warn(String msg) {
                System.err.println("[" + name + "] " + msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("[" + name + "] " + msg);
            }

            @Override
            public void error(String msg, Throwable e) {
                System.err.println("[" + name + "] " + msg + ": " + e);
            }

            @Override
            public void error(Throwable e) {
                System.err.println("[" + name + "] " + e);
            }
        };
    }
}
