// Stand-in of the platform's logging (kd.bos) for running the plugins here.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String msg, Object... args);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable e);

    void error(Throwable e);
}
