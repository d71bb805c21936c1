/*
 * Builds a map from source entity name to that entity's field values for one cadre file. Only
 * soebs_cadrefile is read, keyed by the loaded object's own keys.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历字段的外部来源数据：来源实体 -> 该干部档案的一行字段值
 */
public class CadreFieldExternalService {

    private CadreFieldExternalService() {
    }

    public static Map<String, Object> getCadreResumeSource(long cadreFileId) {
        Map<String, Object> source = new HashMap<>();
        DynamicObject cadreFile = new HRBaseServiceHelper("soebs_cadrefile").queryOne(cadreFileId);
        // If no cadre file is found, the returned map is empty rather than null.
        if (cadreFile != null) {
            Map<String, Object> values = new HashMap<>();
            cadreFile.keys().forEach(key -> values.put(key, cadreFile.get(key)));
            source.put("soebs_cadrefile", values);
        }
        return source;
    }
}
