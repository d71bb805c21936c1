// Stand-in of the platform's app metadata (kd.bos) for running the plugins here: the app's id is its number.
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
