/*
 * Static lookups of person data: basic info assembled from the person and non-time-sliced property
 * entities, and current service-length rows for a set of people.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免外部服务：人员基本信息
 */
public final class AppointExternalService {

    private AppointExternalService() {
    }

    /**
     * 人员基本信息：工号 number、性别 gender（名称）、出生日期 birthday
     */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        Map<String, Object> baseInfo = new HashMap<>(4);
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne(personId);
        // With no person row, the number and gender keys are absent rather than set to null.
        if (person != null) {
            baseInfo.put("number", person.getString("number"));
            baseInfo.put("gender", person.getString("gender.name"));
        }
        DynamicObject nonTsProp = new HRBaseServiceHelper("hrpi_pernontsprop").queryOne("birthday",
                new QFilter("person", "=", personId));
        // The birthday key is always present, and is null when no hrpi_pernontsprop row exists for
        // the person.
        baseInfo.put("birthday", nonTsProp == null ? null : nonTsProp.getDate("birthday"));
        return baseInfo;
    }

    /**
     * 人员的司龄（hrpi_perserlen 当前版本，servicelength 为年数）
     */
    public static DynamicObject[] queryPersonServiceLength(List<Long> personIds) {
        // Only current versions are returned, so at most the current row per person is expected.
        // An empty id list gives whatever an empty "in" filter returns.
        return new HRBaseServiceHelper("hrpi_perserlen").query("person,servicelength",
                new QFilter[]{new QFilter("person.id", "in", personIds), new QFilter("iscurrentversion", "=", "1")});
    }
}
