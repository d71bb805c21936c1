/*
 * Resolves the variables that Word templates offer in each business scenario, and lists standard
 * print templates. getBizTemplateVarByType picks where to read variables from according to the
 * scenario, then collects each row's fieldname and name into an insertion-ordered map.
 * getStdEnumPrintTplIds is a separate query over print template records.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * Word 文件模板领域服务：各业务场景的模板变量（变量 -> 名称）与标准表单的打印模板
 */
public class WordFileTemplateDomainService {

    /**
     * 公示、发文场景取业务模板（soebs_temmanage）使用场景的变量；任免记录取打印模板（template 为其 id）的变量；
     * 其他场景取该场景的变量，都在 soebs_wordtplvar（bizscenario、template、fieldname、name）中
     */
    public Map<String, String> getBizTemplateVarByType(String scenario, Object idOrPk) {
        Map<String, String> vars = new LinkedHashMap<>();
        BizScenarioEnum scenarioEnum = BizScenarioEnum.valueByKey(scenario);
        DynamicObject[] rows;
        // For publicity and issue-document scenarios, idOrPk is a business template id whose text
        // form is parsed as a Long, so it must be numeric.
        if (scenarioEnum == BizScenarioEnum.PUBLIC_NOTICE || scenarioEnum == BizScenarioEnum.ISSUE_DOCUMENT) {
            TempManageQueryService queryService = ServiceFactory.getService(TempManageQueryService.class);
            DynamicObject template = queryService.queryTemManageInfo(Long.valueOf(String.valueOf(idOrPk)));
            // A missing template, or one with no usescene, yields no rows and therefore an empty
            // map.
            rows = template == null || template.getDynamicObject("usescene") == null ? new DynamicObject[0]
                    : queryService.getTempVariables(template.getDynamicObject("usescene").getLong("id"));
        } else if (scenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD) {
            // For appointment records, idOrPk is compared as text with the template field, which
            // narrows the scenario's variables to one print template.
            rows = new HRBaseServiceHelper("soebs_wordtplvar").query("fieldname,name", new QFilter[]{
                    new QFilter("bizscenario", "=", scenario), new QFilter("template", "=", String.valueOf(idOrPk))});
        } else {
            rows = new HRBaseServiceHelper("soebs_wordtplvar").query("fieldname,name",
                    new QFilter[]{new QFilter("bizscenario", "=", scenario)});
        }
        // Entries keep query order; a repeated fieldname keeps its first position but takes the
        // name from the last such row.
        for (DynamicObject row : rows) {
            vars.put(row.getString("fieldname"), row.getString("name"));
        }
        return vars;
    }

    /**
     * 这些应用的标准表单打印模板 id（bos_manageprinttpl 中 app 属于这些应用、isstdform 为是）
     */
    public List<String> getStdEnumPrintTplIds(List<String> appIds) {
        List<String> ids = new ArrayList<>();
        // Only rows whose app is in the given list and whose isstdform equals "1" match.
        for (DynamicObject row : new HRBaseServiceHelper("bos_manageprinttpl").query("printtplid", new QFilter[]{
                new QFilter("app", "in", appIds), new QFilter("isstdform", "=", "1")})) {
            // Each match adds its printtplid as text, and duplicates are kept.
            ids.add(row.getString("printtplid"));
        }
        return ids;
    }
}
