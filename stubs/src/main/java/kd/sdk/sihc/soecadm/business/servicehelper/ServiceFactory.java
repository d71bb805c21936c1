// Stand-in of the cadre-appointment SDK's service factory for running the plugins here: hands on to the project's own service factory.
package kd.sdk.sihc.soecadm.business.servicehelper;

public class ServiceFactory {

    public static <T> T getService(Class<T> serviceClass) {
        return kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(serviceClass);
    }
}
