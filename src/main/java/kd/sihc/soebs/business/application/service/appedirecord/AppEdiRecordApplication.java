/*
 * Keeps one edit record per person. For each Person it loads the record whose person field
 * matches, creates and links a new one when none exists, then overwrites employee, resource and
 * modify time and saves. Records are saved one at a time, so a failure partway leaves the earlier
 * people already saved.
 */
package kd.sihc.soebs.business.application.service.appedirecord;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * 任免审批表编辑记录：每人一条，导出时新增或更新
 */
public class AppEdiRecordApplication {

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("soebs_appedirecord");

    public void batchSaveAppEdiRecordList(List<Person> personList) {
        for (Person person : personList) {
            // The person id is the lookup key. The other Person fields are only copied onto the
            // record.
            DynamicObject record = RECORD_HELPER.loadDynamicObject(new QFilter("person", "=", person.getPersonid()));
            if (record == null) {
                record = RECORD_HELPER.generateEmptyDynamicObject();
                // The person field is set only when the record is created, since an existing
                // record already matches.
                record.set("person", person.getPersonid());
            }
            record.set("employee", person.getEmployeeid());
            record.set("resource", person.getResource());
            // A fresh Date is taken for each person, so records saved in one batch may differ
            // slightly in time.
            record.set("modifytime", new Date());
            RECORD_HELPER.saveOne(record);
        }
    }
}
