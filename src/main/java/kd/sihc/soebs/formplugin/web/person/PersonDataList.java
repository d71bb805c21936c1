/*
 * Before the list loads, this plugin gathers an age and a highest-education name for each
 * employee, then puts them into two list columns as each cell is formatted.
 * beforeCreateListDataProvider first queries hrpi_empcadre for active, current-version rows whose
 * end date is still in the future. It maps each person id to an employee id, then fills the two
 * instance maps, keyed by employee id, from soecs_cafilenontsprop and hrpi_pereduexp. packageData
 * only reads those maps, so it depends on beforeCreateListDataProvider having run earlier on the
 * same plugin instance.
 */
package kd.sihc.soebs.formplugin.web.person;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;

/**
 * @Description 人员动态加载插件
 */
public class PersonDataList extends QueryListPlugin {

    /**
     * 缓存年龄
     */
    private Map<Long, Integer> cadreAgeMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 缓存最高学历
     */
    private Map<Long, String> cadreEducationMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 加载查询数据前处理数据
     *
     * @param args 事件参数
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The parent's preparation runs first; the cadre lookups below only fill this plugin's own
        // maps.
        super.beforeCreateListDataProvider(args);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empcadre");
        // 数据状态及当前版本过滤
        QFilter statusFilter = new QFilter("datastatus", "=", "1");
        // statusFilter is reused in both later queries, so the datastatus and iscurrentversion
        // conditions also apply to those entities.
        statusFilter.and("iscurrentversion", "=", true);
        // 结束日期晚于当前时间
        QFilter endDateFilter = new QFilter("enddate", ">", new Date());
        DynamicObject[] result = serviceHelper.query("employee.id,person.id", new QFilter[] {statusFilter,endDateFilter});
        // With no matching cadre rows, the maps are left as they are and packageData leaves every
        // cell unchanged.
        if (result.length > 0) {
            // 所有人员id
            List<Long> personIds = Arrays.stream(result).map(dynObj -> dynObj.getLong("person.id")).collect(Collectors.toList());
            // If a person has several cadre rows, the later row overwrites the earlier one; for
            // example person 7 with employees 11 then 12 ends up as {7→12}, so only employee 12
            // gets the values.
            Map<Long, Long> empIdMap = Maps.newHashMapWithExpectedSize(16);
            // 人员与雇员进行映射
            for (DynamicObject dyn : result) {
                empIdMap.put(dyn.getLong("person.id"), dyn.getLong("employee.id"));
            }

            // 加载人员非干信息
            serviceHelper = new HRBaseServiceHelper("soecs_cafilenontsprop");
            QFilter personFilter = new QFilter("person", "in", personIds);
            DynamicObject[] results = serviceHelper.query("person.id,age", new QFilter[] {personFilter,statusFilter});
            for (DynamicObject dyn : results) {
                Long personId = dyn.getLong("person.id");
                int age = dyn.getInt("age");
                // An age of 0 is not cached, so that employee's age cell keeps the value the list
                // already produced.
                if (age != 0) {
                    // 以雇员id为key
                    cadreAgeMap.put(empIdMap.get(personId), age);
                }
            }

            // 加载人员最高学历
            serviceHelper = new HRBaseServiceHelper("hrpi_pereduexp");
            // 是否最高学历为是
            QFilter qFilter = new QFilter("iscadrehighestdegree", "=", "1");
            DynamicObject[] educations = serviceHelper.query("person.id,education.name", new QFilter[] {personFilter,qFilter,statusFilter});
            for (DynamicObject education : educations) {
                Long personId = education.getLong("person.id");
                String educationName = education.getString("education.name");
                // Blank education names are skipped; if a person has several highest-degree rows,
                // the last non-blank one wins.
                if (!HRStringUtils.isEmpty(educationName)) {
                    // 以雇员id为key
                    cadreEducationMap.put(empIdMap.get(personId), educationName);
                }
            }
        }
    }

    /**
     * 加载数据。
     *
     * @param dataEvent 事件参数
     */
    @Override
    public void packageData(PackageDataEvent dataEvent) {
        super.packageData(dataEvent);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) dataEvent.getSource();
        String key = columnDesc.getKey();
        // The row id is used as the employee id, which matches the key of both maps.
        Long empId = dataEvent.getRowData().getLong("id");
        // Matching is done on the column key, not on the field key.
        if (HRStringUtils.equals(key, "hrpi_pernontsprop.age")) {
            // 年龄
            Integer age = cadreAgeMap.get(empId);
            // When nothing is cached for this employee, the formatted value is left alone.
            if (age != null) {
                dataEvent.setFormatValue(age);
            }
        } else if (HRStringUtils.equals(key, "hrpi_pereduexp.education.name")) {
            // 最高学历
            String education = cadreEducationMap.get(empId);
            if (!HRStringUtils.isEmpty(education)) {
                dataEvent.setFormatValue(education);
            }
        }
    }

}
