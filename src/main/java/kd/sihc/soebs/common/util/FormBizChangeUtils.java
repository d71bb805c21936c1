/*
 * Clears the business-changed flag of each named field on a data entity, so edits to those fields
 * alone do not count as user changes.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 不计入业务修改的字段（关闭页面时不因它们提示保存）
 */
public class FormBizChangeUtils {

    private FormBizChangeUtils() {
    }

    public static void setBizChanged(DynamicObject dataEntity, String[] fields) {
        for (String field : fields) {
            dataEntity.getDataEntityState().setBizChanged(field, false);
        }
    }
}
