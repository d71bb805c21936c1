/*
 * Builds id-to-label maps from loaded records, keeping input order through LinkedHashMap. A later
 * record with the same id replaces the earlier label but keeps its original position.
 */
package kd.sihc.soebs.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 数据id 转 “工号 姓名” 显示文本，用于逐条提示信息的前缀
 */
public final class NumberNameConvertUtils {

    private NumberNameConvertUtils() {
    }

    public static Map<Long, String> getNumberNameMap(DynamicObject[] dynamicObjects) {
        Map<Long, String> numberNameMap = new LinkedHashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject person = dynamicObject.getDynamicObject("person");
            // Number and name come from the person reference when it has a name property,
            // otherwise from the record itself.
            DynamicObject source = person != null && person.containsProperty("name") ? person : dynamicObject;
            String number = source.getString("number");
            String name = source.getString("name");
            numberNameMap.put(dynamicObject.getLong("id"),
                    HRStringUtils.isEmpty(number) ? HRStringUtils.defaultString(name) : number + " " + HRStringUtils.defaultString(name));
        }
        return numberNameMap;
    }

    /** 数据id 转 “名称（编号）” */
    public static Map<Long, String> getIdBllNoNameMap(DynamicObject[] dynamicObjects, String nameKey, String numberKey) {
        Map<Long, String> idNameMap = new LinkedHashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String number = dynamicObject.getString(numberKey);
            String name = HRStringUtils.defaultString(dynamicObject.getString(nameKey));
            // Example: name "Plan" and number "P1" give "Plan（P1）" with full-width brackets; an
            // empty number gives just the name.
            idNameMap.put(dynamicObject.getLong("id"), HRStringUtils.isEmpty(number) ? name : name + "（" + number + "）");
        }
        return idNameMap;
    }
}
