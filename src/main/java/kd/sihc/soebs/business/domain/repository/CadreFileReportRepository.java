/*
 * Builds query conditions for the cadre report over soebs_cadrefilereportquery. The main filter
 * comes from the header's admin-org and cadre-category picks plus base data chosen in the filter
 * grid. A date filter applies to the appointment relation, and an org filter comes from the
 * current user's report permission. The snapshot repository reuses handleFilter and permOrgFilter.
 */
package kd.sihc.soebs.business.domain.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 干部报表查询：查询实体 soebs_cadrefilereportquery（干部档案关联任免关系等）
 */
public final class CadreFileReportRepository {

    private static final String QUERY_ENTITY = "soebs_cadrefilereportquery";

    /** 干部报表的权限项 */
    static final String PERM_ITEM = "47150e89000000ac";

    private CadreFileReportRepository() {
    }

    public static QueryEntityType getEntityType() {
        return (QueryEntityType) EntityMetadataCache.getDataEntityType(QUERY_ENTITY);
    }

    /**
     * 表头行政组织、干部类别与过滤表格所选基础资料的过滤，从不为null
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap) {
        // The id is not null base holds for every row, so later and calls have something to attach
        // to and the method never returns null.
        QFilter filter = new QFilter("id", "is not null", null);
        addIdsFilter(filter, "adminorg.id", pickedIds(filterInfo, "adminorg"));
        addIdsFilter(filter, "cadrecategory.id", pickedIds(filterInfo, "cadrecategory"));
        // A grid key ending in .name or .number is cut back to its base-data field and .id is
        // added. For example, cadrecategory.name becomes cadrecategory.id, while a bare adminorg
        // becomes adminorg.id.
        if (baseDataIdMap != null) {
            // 过滤表格的名称/编码字段按其基础资料id过滤
            baseDataIdMap.forEach((field, ids) -> filter.and(new QFilter(
                    field.endsWith(".name") || field.endsWith(".number") ? field.substring(0, field.lastIndexOf('.')) + ".id" : field + ".id",
                    "in", ids)));
        }
        return filter;
    }

    static void addIdsFilter(QFilter filter, String field, List<Object> ids) {
        // An empty pick list adds no condition, so picking nothing means no limit on that field.
        if (!ids.isEmpty()) {
            filter.and(new QFilter(field, "in", ids));
        }
    }

    static List<Object> pickedIds(FilterInfo filterInfo, String key) {
        List<Object> ids = new ArrayList<>();
        DynamicObjectCollection picks = filterInfo.getDynamicObjectCollection(key);
        // A missing collection yields an empty list.
        if (picks != null) {
            for (DynamicObject pick : picks) {
                ids.add(pick.getDynamicObject("fbasedataid").getPkValue());
            }
        }
        return ids;
    }

    /**
     * 关联实体按查询日期取当时有效的行：任免关系 startdate <= 查询日期 <= enddate
     */
    public static Map<String, QFilter> relationMapFilter(FilterInfo filterInfo) {
        Map<String, QFilter> relationFilters = new HashMap<>(4);
        Date date = getQueryDate(filterInfo);
        // Without a query date, no relation filter is added.
        if (date != null) {
            relationFilters.put("hrpi_appointremoverel",
                    new QFilter("startdate", "<=", date).and(new QFilter("enddate", ">=", date)));
        }
        return relationFilters;
    }

    public static Date getQueryDate(FilterInfo filterInfo) {
        return filterInfo.getDate("date");
    }

    /**
     * 当前用户有干部报表权限的行政组织：全部组织时为null（不限），否则为 field in 组织id
     */
    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String field) {
        return permOrgFilter(filter, field, QUERY_ENTITY);
    }

    static QFilter permOrgFilter(QFilter filter, String field, String entity) {
        // Permission is read for the current user under app soebs, the given entity and PERM_ITEM.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "10",
                "soebs", entity, PERM_ITEM);
        // Full-org permission returns null rather than a filter, so callers must treat null as no
        // restriction. Otherwise the given filter is and-ed onto the org in condition.
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter(field, "in", new HashSet<>(result.getHasPermOrgs())).and(filter);
    }
}
