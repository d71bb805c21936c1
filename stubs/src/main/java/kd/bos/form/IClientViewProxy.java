// Stand-in of the platform's client proxy (kd.bos) for running the plugins here: what a plugin pushes to the client is logged.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);

    void invokeControlMethod(String key, String method, Object... args);

    void addAction(String action, Object param);
}
