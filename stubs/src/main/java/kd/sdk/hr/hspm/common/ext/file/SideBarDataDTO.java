// Stand-in of the HR SDK (person file) for running the plugins here: the side bar's config handed to extensions.
package kd.sdk.hr.hspm.common.ext.file;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class SideBarDataDTO {
    private final Map<String, Object> infoGroupConfig;

    public SideBarDataDTO(Map<String, Object> infoGroupConfig, FormShowParameter formShowParameter) {
        this.infoGroupConfig = infoGroupConfig;
    }

    public Map<String, Object> getInfoGroupConfig() {
        return infoGroupConfig;
    }
}
