/*
 * Resolves a person record id to its person index id through a single primary-key lookup on
 * hrpi_person, shared through one static instance.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息：人员 id 对应的人员索引 id（pid，人员各版本共用）
 */
public class SIHCPersonInfoService {

    private static final SIHCPersonInfoService INSTANCE = new SIHCPersonInfoService();

    public static SIHCPersonInfoService getInstance() {
        return INSTANCE;
    }

    /** hrpi_person 记录的 personindexid；人员不存在或没有索引时为 null */
    public Long getPidByPersonId(Long personId) {
        // queryOne with a bare id loads by primary key, reading only the personindexid field.
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne("personindexid", personId);
        // The explicit null check is needed because getLong on an empty value would not give null,
        // so callers could not otherwise tell a missing index apart.
        if (person == null || person.get("personindexid") == null) {
            return null;
        }
        return person.getLong("personindexid");
    }
}
