package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 发文模板解析：模板中的 {元素} 换成该元素行的文案，{键} 换成 labels 中的值（背景图 backgroundimage、任免信息
 * appandreminfo 等），文案中的 {变量名} 再按公示的规则换成参数值；替换后又出现的 {…} 再替换一轮
 */
public class DispatchManageImpl extends PublicityManageImpl {

    private static final int ROUNDS = 3;

    @Override
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labels, DynamicObjectCollection rows) {
        String message = template == null ? "" : template;
        for (int round = 0; round < ROUNDS; round++) {
            if (rows != null) {
                for (DynamicObject row : rows) {
                    String copywriting = row.getString("copywriting");
                    if (row.getString("element") != null) {
                        message = message.replace("{" + row.getString("element") + "}", copywriting == null ? "" : copywriting);
                    }
                }
            }
            for (Map.Entry<String, String> label : labels.entrySet()) {
                if (label.getKey() != null && label.getValue() != null) {
                    message = message.replace("{" + label.getKey() + "}", label.getValue());
                }
            }
            message = super.parseMessage(message, params, labels, null);
        }
        return message;
    }
}
