// Stand-in of the platform (kd.bos) for running the plugins here: client calls of a view.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String method, Object... args);

    void addAction(String action, Object param);
}
