/*
 * Fills a publicity template by replacing each {variable name} with the parameter value stored
 * under its field, where labels map field to variable name; a null template gives empty text.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;

/**
 * 任前公示模板解析：labels 为 字段 -> 变量名，模板中的 {变量名} 换成参数中该字段的值，没有值的变量保留
 */
public class PublicityManageImpl implements ITempManageParser {

    @Override
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labels, DynamicObjectCollection rows) {
        String message = template == null ? "" : template;
        for (Map.Entry<String, String> label : labels.entrySet()) {
            // When params is null, the key is absent or the value is null, the placeholder stays
            // in the text unchanged.
            Object value = params == null ? null : params.get(label.getKey());
            if (value != null && label.getValue() != null) {
                message = message.replace("{" + label.getValue() + "}", value.toString());
            }
        }
        return message;
    }
}
