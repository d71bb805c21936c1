// Stand-in of the HR SDK (person file) for running the plugins here: a card label just made, before it is drawn.
package kd.sdk.hr.hspm.common.vo;

import kd.bos.metadata.form.control.LabelAp;

public class AfterCreatVo {
    private final String labType;
    private final LabelAp fieldAp;

    public AfterCreatVo(String labType, LabelAp fieldAp) {
        this.labType = labType;
        this.fieldAp = fieldAp;
    }

    public String getLabType() {
        return labType;
    }

    public LabelAp getFieldAp() {
        return fieldAp;
    }
}
