/*
 * Supports the message white list of employees. It reads white-list rows, maps person ids to
 * person-index ids and then to current, active cadre file ids, looks up employee-person links and
 * main positions, and writes operation log entries. getCadreFileId expects the map that
 * getPersonIndexId produces.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.common.util.AppLogUtils;

/**
 * 消息白名单领域服务：白名单人员的任职、人员、干部档案信息及操作日志
 */
public class MsgWhiteListDomainService {

    private static final HRBaseServiceHelper WHITE_LIST_HELPER = new HRBaseServiceHelper("soebs_msgwhitelist");

    /**
     * 雇员当前的主任职经历
     */
    public DynamicObject[] getEmpposorgrelByEmployeeIds(List<Long> employeeIds) {
        return SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employeeIds);
    }

    /**
     * 记录操作日志
     */
    public void addLogInfo(String entity, MultiLangEnumBridge message) {
        addLog(entity, message.loadKDString());
    }

    /**
     * 记录部分成功的操作日志：模板依次填入总数、操作名称、成功数、失败数
     */
    public void addPartSucLogInfo(String entity, MultiLangEnumBridge template, int totalCount, String operationName, int successCount) {
        // The failure count is total minus successes. For example, 10 total and 7 successes fill
        // the template with 10, the operation name, 7 and 3, so the template needs four
        // placeholders in that order.
        addLog(entity, String.format(template.loadKDString(), totalCount, operationName, successCount, totalCount - successCount));
    }

    private void addLog(String entity, String description) {
        AppLogUtils.recordNew(entity, null, null, description, null);
    }

    /**
     * 人员id -> 人员档案索引id
     */
    public Map<Long, Long> getPersonIndexId(Collection<Long> personIds) {
        // If the query returns an id twice, the first person-index id wins. Ids absent from
        // hrpi_person are left out of the result.
        return Arrays.stream(new HRBaseServiceHelper("hrpi_person").query("id,personindexid",
                        new QFilter[]{new QFilter("id", "in", personIds)}))
                .collect(Collectors.toMap(person -> person.getLong("id"), person -> person.getLong("personindexid"), (v1, v2) -> v1));
    }

    /**
     * 人员id -> 当前在任干部档案id（按人员档案索引id匹配）
     */
    public Map<Long, Long> getCadreFileId(Map<Long, Long> personIndexIdMap) {
        // Reads only current-version files with businessstatus "1" whose person-index id is among
        // the map's values.
        DynamicObject[] files = new HRBaseServiceHelper("soebs_cadrefile").query("id,person.personindexid",
                new QFilter[]{new QFilter("person.personindexid", "in", personIndexIdMap.values()),
                        new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        // If one person index has several such files, the first file id returned is kept.
        Map<Long, Long> fileIdMap = Arrays.stream(files).collect(Collectors.toMap(
                file -> file.getLong("person.personindexid"), file -> file.getLong("id"), (v1, v2) -> v1));
        Map<Long, Long> result = new HashMap<>(personIndexIdMap.size());
        // Re-keys the result from person-index id back to person id. Persons without a matching
        // file are left out, and two persons sharing an index id both get the same file id.
        personIndexIdMap.forEach((personId, pid) -> {
            if (fileIdMap.containsKey(pid)) {
                result.put(personId, fileIdMap.get(pid));
            }
        });
        return result;
    }

    /**
     * 雇员对应的任职人员（employee.id、person.id）
     */
    public DynamicObject[] getEmpMatchDep(QFilter filter) {
        // The caller's filter is combined with iscurrentversion "1".
        return new HRBaseServiceHelper("hrpi_depemp").query("employee.id,person.id",
                new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * 白名单全部人员
     */
    public DynamicObject[] getMsgWhiteListInfo() {
        return WHITE_LIST_HELPER.query("employee", null);
    }

    /**
     * 已在白名单中的雇员，带出雇员的人员姓名（employee.person.name）
     */
    public DynamicObject[] getMsgWhiteListInfos(List<Long> employeeIds) {
        // Each row's employee is then replaced by an hrpi_employee object loaded with person.name,
        // using one query per row. Rows whose employee is not found keep their original reference.
        DynamicObject[] whiteList = WHITE_LIST_HELPER.query("employee,employee.person.name",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        for (DynamicObject row : whiteList) {
            DynamicObject employee = employeeHelper.queryOne("person.name", row.getLong("employee.id"));
            if (employee != null) {
                row.set("employee", employee);
            }
        }
        return whiteList;
    }
}
