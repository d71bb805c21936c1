/*
 * Before a cadre CV is saved, compares each non-collection field with the stored copy. Changed
 * keys are added to the diffjson list, and wordurl is cleared when anything changed. Objects with
 * no primary key or no stored row are left untouched.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.LinkedHashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历的手工修改：保存前与已存数据比较，改过的表头字段记入 diffjson（已有的保留）；有修改时已生成的 Word 作废
 */
public class CadreCVDataChangeService {

    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    public void handleDataChange(DynamicObject cadreCV) {
        DynamicObject stored = cadreCV.getPkValue() == null ? null : CADRE_CV_HELPER.queryOne(cadreCV.getPkValue());
        if (stored == null) {
            return;
        }
        String diffJson = cadreCV.getString("diffjson");
        // Keys recorded by earlier saves are kept and new ones are appended in order, and a
        // repeated key is stored only once.
        Set<String> changed = new LinkedHashSet<>(diffJson == null || diffJson.isEmpty()
                ? new LinkedHashSet<>() : JSON.parseArray(diffJson, String.class));
        boolean edited = false;
        for (String key : cadreCV.keys()) {
            Object value = cadreCV.get(key);
            // Values are compared as strings, so a null value and the text "null" count as equal.
            // Entry collections and the two bookkeeping fields never mark the CV as edited.
            if (!(value instanceof Iterable) && !"diffjson".equals(key) && !"wordurl".equals(key)
                    && !String.valueOf(value).equals(String.valueOf(stored.get(key)))) {
                changed.add(key);
                edited = true;
            }
        }
        if (edited) {
            cadreCV.set("diffjson", JSON.toJSONString(changed));
            cadreCV.set("wordurl", "");
        }
    }
}
