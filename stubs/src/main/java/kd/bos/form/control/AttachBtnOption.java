// Stand-in of the platform (kd.bos) for running the plugins here: an extra button of an attachment panel.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class AttachBtnOption {
    private final String key;
    private final LocaleString name;

    public AttachBtnOption(String key, LocaleString name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public String toString() {
        return key + "=" + name.getLocaleValue();
    }
}
