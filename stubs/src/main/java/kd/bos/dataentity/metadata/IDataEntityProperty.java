// Stand-in of the platform (kd.bos) for running the plugins here: a property, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
