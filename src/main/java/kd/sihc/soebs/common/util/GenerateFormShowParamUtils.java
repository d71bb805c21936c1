/*
 * Builds modal show parameters for the bos_operationresult form, passing the title and error
 * messages as the custom parameters title and errorMsg; the caller then shows the form.
 */
package kd.sihc.soebs.common.util;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 生成操作结果（bos_operationresult）弹窗参数
 */
public final class GenerateFormShowParamUtils {

    private GenerateFormShowParamUtils() {
    }

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> errorMsg, boolean showTitle) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        // Controls only the window's title bar; the title text travels as a custom parameter.
        parameter.setShowTitle(showTitle);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsg", errorMsg);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
