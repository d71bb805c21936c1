// Stand-in of the platform (kd.bos) for running the plugins here: a listener on the cells a grid shows.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent event);
}
