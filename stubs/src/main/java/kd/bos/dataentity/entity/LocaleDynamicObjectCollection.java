// Stand-in of the platform (kd.bos) for running the plugins here: the language rows of a multi-language value (id, language, text).
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
