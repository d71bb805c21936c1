// Stand-in of the HR SDK (person file) for running the plugins here: the show parameter and tab params a card binds from.
package kd.sdk.hr.hspm.common.vo;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class PreBindDataVo {
    private final FormShowParameter formShowParameter;
    private final Map<String, Object> dataMap;

    public PreBindDataVo(FormShowParameter formShowParameter, Map<String, Object> dataMap) {
        this.formShowParameter = formShowParameter;
        this.dataMap = dataMap;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }
}
