// Stand-in of the platform's metadata category (kd.bos.metadata.dao) for running the plugins here.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
