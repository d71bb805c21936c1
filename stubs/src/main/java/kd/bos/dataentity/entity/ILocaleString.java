// Stand-in of the platform's multi-language text (kd.bos) for running the plugins here.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
