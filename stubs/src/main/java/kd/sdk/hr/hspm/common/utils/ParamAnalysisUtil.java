// Stand-in of the HR SDK (person file) for running the plugins here: a tab page's params, as the file page passes them in the show parameter.
package kd.sdk.hr.hspm.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public final class ParamAnalysisUtil {
    private ParamAnalysisUtil() {
    }

    public static Map<String, Object> getParams(FormShowParameter formShowParameter) {
        return new LinkedHashMap<>(formShowParameter.getCustomParams());
    }

    /** The entity the tab shows (the tab entry's mappingFormid). */
    public static String getMappingFormId(Map<String, Object> params) {
        Object formId = params.get("mappingFormid");
        return formId == null ? null : String.valueOf(formId);
    }
}
