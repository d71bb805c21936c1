/*
 * Clears redundant display fields on a card data object in place. For the department and company
 * pairs, the hand-typed text field is nulled when its base-data field holds a value. Among
 * stposition, position and job, only the first one with a value keeps it, and positiontext is
 * nulled once any of them has one. A field absent from allFields is never read or written.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.drawutil;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 轮岗/挂职卡片字段显示：组织、单位有基础资料时不显示手填文本；岗位只显示一个（标准岗位、岗位、职位依次），有岗位时不显示岗位文本
 */
public class RotAndTemGeneralService {

    public void controlCardFieldDisp(String entityId, DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields) {
        clearTextIfSet(dynamicObject, allFields, "rotdep", "rotdeptext");
        clearTextIfSet(dynamicObject, allFields, "rotcomp", "rotcomptext");
        boolean positionShown = false;
        // Array order is the priority: with stposition empty and both position and job set,
        // position is kept and job is nulled, because positionShown became true on position.
        for (String field : new String[]{"stposition", "position", "job"}) {
            if (!allFields.containsKey(field) || dynamicObject.get(field) == null) {
                continue;
            }
            if (positionShown) {
                dynamicObject.set(field, null);
            }
            positionShown = true;
        }
        if (positionShown && allFields.containsKey("positiontext")) {
            dynamicObject.set("positiontext", null);
        }
    }

    private static void clearTextIfSet(DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields, String field, String textField) {
        // All three conditions must hold, so a text field is left alone when the entity lacks
        // either field or the base-data value is null.
        if (allFields.containsKey(field) && allFields.containsKey(textField) && dynamicObject.get(field) != null) {
            dynamicObject.set(textField, null);
        }
    }
}
