// Stand-in of the HR library's extension proxy factory for running the plugins here.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extensionName, Object filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
