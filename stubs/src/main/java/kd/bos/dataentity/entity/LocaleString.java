// Stand-in of the platform's multi-language text (kd.bos) for running the plugins here: one language.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements ILocaleString, Serializable {
    private static final long serialVersionUID = 1L;
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    /**
     * One text only here; the platform's LocaleString keeps one per language.
     */
    @Override
    public java.util.Set<java.util.Map.Entry<String, String>> entrySet() {
        return java.util.Collections.singletonMap(kd.bos.context.RequestContext.get().getLang(), value).entrySet();
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
