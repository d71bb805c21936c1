/*
 * Maps person ids to system user ids through the hrpi person service. The remote result is read as
 * data, then person id, then an info map whose user entry is the user id. Persons with no entry
 * are left out of the map.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 调研应用服务
 */
public class ResearchApplicationService {

    /**
     * 人员id -> 系统用户id（没有用户的人员不在结果中）
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Long> getPerSysIdMap(Set<Long> personIds) {
        // The request map has the single key person, holding the ids as a list.
        Map<String, List<Long>> idMaps = new HashMap<>(1);
        idMaps.put("person", new ArrayList<>(personIds));
        // The remote call returns Object, so the result is cast to the nested map shape it is read
        // as. That cast is why unchecked warnings are suppressed.
        Map<String, Map<Long, Map<String, Long>>> userMap = (Map<String, Map<Long, Map<String, Long>>>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        Map<Long, Long> perSysMap = new HashMap<>(personIds.size());
        Map<Long, Map<String, Long>> userInfoMap = userMap.get("data");
        for (Long personId : personIds) {
            // The lookup uses Long keys, so the inner map must be keyed by Long person ids for any
            // match.
            Map<String, Long> info = userInfoMap.get(personId);
            if (info != null) {
                perSysMap.put(personId, info.get("user"));
            }
        }
        return perSysMap;
    }
}
