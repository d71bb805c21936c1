/*
 * Contract for turning a template with {variable} placeholders, parameter values, labels and row
 * data into HTML.
 */
package kd.sihc.soebs.business.application.service.tempmanage;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 模板解析：把模板中的 {变量} 换成数据，得到 HTML
 */
public interface ITempManageParser {

    String parseMessage(String template, Map<String, Object> params, Map<String, String> labels, DynamicObjectCollection rows);
}
