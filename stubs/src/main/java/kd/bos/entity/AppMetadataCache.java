// Stand-in of the platform's app metadata (kd.bos) for running the plugins here: an app is known by its number.
package kd.bos.entity;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
