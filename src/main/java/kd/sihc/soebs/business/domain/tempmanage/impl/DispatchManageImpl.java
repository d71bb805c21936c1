/*
 * Renders issue-document templates by expanding placeholders in several passes. First,
 * {appandreminfo} becomes one paragraph per element of rows five to eight. Then each round
 * replaces {element} with that row's copywriting and {key} with the label value, and finally
 * applies the parent's parameter replacement. With null rows, only the label and parameter
 * replacement runs.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 发文模板解析：任免信息 {appandreminfo} 换成第 5 至 8 行元素的段落（&lt;p&gt;{元素}&lt;/p&gt;），模板中的 {元素} 换成该元素行的文案，
 * {键} 换成 labels 中的值（背景图 backgroundimage 等），文案中的 {变量名} 再按公示的规则换成参数值；替换后又出现的 {…} 再替换一轮
 */
public class DispatchManageImpl extends PublicityManageImpl {

    /**
     * Three rounds let text inserted in one round contain placeholders that a later round
     * resolves; anything still unresolved after the third round stays in the text.
     */
    private static final int ROUNDS = 3;

    @Override
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labels, DynamicObjectCollection rows) {
        String message = template == null ? "" : template;
        if (rows != null) {
            StringBuilder appAndRemInfo = new StringBuilder();
            // Indexes 4 to 7 are the fifth to eighth rows. With six rows only indexes 4 and 5 add
            // paragraphs; with four or fewer, the placeholder becomes empty text.
            for (int i = 4; i < Math.min(rows.size(), 8); i++) {
                appAndRemInfo.append("<p>{").append(rows.get(i).getString("element")).append("}</p>");
            }
            message = message.replace("{appandreminfo}", appAndRemInfo.toString());
        }
        for (int round = 0; round < ROUNDS; round++) {
            if (rows != null) {
                for (DynamicObject row : rows) {
                    String copywriting = row.getString("copywriting");
                    if (row.getString("element") != null) {
                        // A null copywriting deletes the placeholder, and rows without an element
                        // are skipped.
                        message = message.replace("{" + row.getString("element") + "}", copywriting == null ? "" : copywriting);
                    }
                }
            }
            for (Map.Entry<String, String> label : labels.entrySet()) {
                if (label.getKey() != null && label.getValue() != null) {
                    message = message.replace("{" + label.getKey() + "}", label.getValue());
                }
            }
            // Null rows are passed, so the parent only replaces variable names with parameter
            // values.
            message = super.parseMessage(message, params, labels, null);
        }
        return message;
    }
}
