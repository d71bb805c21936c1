/*
 * Builds the sort order for a cadre report. The rule rows of the single sort parameter record are
 * read in sortnum order, and each rule whose field is a select alias of the report's query entity
 * becomes a "field asc|desc" item. "usersortnum asc" always closes the list. getSortFieldsArr does
 * the work: the KSQL string joins its items with commas, and the key array drops the direction
 * from each item.
 */
package kd.sihc.soebs.business.domain.sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部排序规则到报表查询字段的映射：干部排序参数（soebs_cadresortparam 分录 entryentity：sortnum, sortfield, sortorder）
 * 中报表查询实体（报表标识 + query）有的字段依次排序，最后按用户排序号；没有规则时按规则排序号、用户排序号
 */
public class CadreSortRuleMappingEntityService {

    private static final HRBaseServiceHelper SORT_PARAM_HELPER = new HRBaseServiceHelper("soebs_cadresortparam");

    /**
     * KSQL 排序串，如 "rulesortnum asc,usersortnum asc"
     */
    public String getSortRuleOrderByVal(String reportId) {
        return String.join(",", getSortFieldsArr(reportId));
    }

    /**
     * 数据集排序项："字段 asc|desc"
     */
    public String[] getSortFieldsArr(String reportId) {
        // The query entity id is the report id with "query" appended, and the cast requires that
        // entity to be a QueryEntityType.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(reportId + "query");
        List<String> aliases = queryEntityType.getSelectFields().stream().map(QuerySelectField::getAlias).collect(Collectors.toList());
        List<String> items = new ArrayList<>();
        for (DynamicObject rule : getSortRules()) {
            // A rule whose field the report does not select is dropped, so a shared parameter only
            // affects reports that carry that field.
            if (aliases.contains(rule.getString("sortfield"))) {
                // Any sortorder other than "desc", null included, sorts ascending.
                items.add(rule.getString("sortfield") + (HRStringUtils.equals(rule.getString("sortorder"), "desc") ? " desc" : " asc"));
            }
        }
        // rulesortnum leads only when no rule applied: a report with no matching rules gets
        // "rulesortnum asc,usersortnum asc".
        if (items.isEmpty()) {
            items.add("rulesortnum asc");
        }
        items.add("usersortnum asc");
        return items.toArray(new String[0]);
    }

    /**
     * 干部排序参数的规则行，按规则顺序（sortnum）
     */
    public List<DynamicObject> getSortRules() {
        DynamicObject[] params = SORT_PARAM_HELPER.query("entryentity", null);
        // Only the first parameter record's entries are used; with no record the list is empty and
        // every report falls back to rulesortnum.
        List<DynamicObject> rules = params.length == 0 ? new ArrayList<>() : new ArrayList<>(params[0].getDynamicObjectCollection("entryentity"));
        // Rules are ordered by sortnum ascending, and that order becomes the order of the sort
        // items.
        rules.sort(Comparator.comparingInt(rule -> rule.getInt("sortnum")));
        return rules;
    }

    /**
     * 排序所需的查询字段
     */
    public String[] getSortFieldsQueryKeyArr(String reportId) {
        String[] items = getSortFieldsArr(reportId);
        String[] keys = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each item has the form "field direction", so the text before the first space is the
            // field key; "usersortnum asc" gives usersortnum.
            keys[i] = items[i].split(" ")[0];
        }
        return keys;
    }
}
