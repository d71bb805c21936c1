/*
 * Queries the current cadre relationships of employees in hrpi_empcadre, either as records for
 * several employees or as a yes/no for one.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 任干部关系（hrpi_empcadre）查询
 */
public final class CadreInfoConsumerHelper {

    private CadreInfoConsumerHelper() {
    }

    /**
     * 员工当前是否在任干部：当前版本的任干部关系今天仍未结束
     */
    public static boolean isCadreOrNot(long employeeId) {
        // An employee is a cadre when at least one qualifying relation exists.
        return getCadreByEmployeeIdsEffect(Collections.singletonList(employeeId)).length > 0;
    }

    /**
     * 员工当前在任的任干部关系（含人员档案索引 person.personindexid）
     */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        // A relation qualifies when it is the current version and its end date is not before today
        // at midnight, so a relation ending today still counts.
        return new HRBaseServiceHelper("hrpi_empcadre").query("id,employee,person.personindexid", new QFilter[]{
                new QFilter("employee", "in", employeeIds),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("enddate", ">=", DateUtils.truncate(new Date(), java.util.Calendar.DATE))});
    }
}
