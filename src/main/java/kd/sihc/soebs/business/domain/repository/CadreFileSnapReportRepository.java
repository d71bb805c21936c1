/*
 * Builds query conditions for the cadre snapshot report over soebs_cadrefilesnapreportquery. It
 * reuses the live report's filter and permission logic and adds a snapdate range.
 */
package kd.sihc.soebs.business.domain.repository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部快照报表查询：查询实体 soebs_cadrefilesnapreportquery（干部档案快照关联花名册任免关系等）
 */
public final class CadreFileSnapReportRepository {

    private static final String QUERY_ENTITY = "soebs_cadrefilesnapreportquery";

    private CadreFileSnapReportRepository() {
    }

    public static QueryEntityType getEntityType() {
        return (QueryEntityType) EntityMetadataCache.getDataEntityType(QUERY_ENTITY);
    }

    /**
     * 查询期间内的快照（snapdate），表头行政组织、干部类别与过滤表格所选基础资料的过滤，从不为null
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap) {
        // Starts from the live report filter, so the header and grid conditions are the same.
        QFilter filter = CadreFileReportRepository.handleFilter(filterInfo, baseDataIdMap);
        // Either bound may be absent. A begindate alone gives snapdate >= begin, an enddate alone
        // gives snapdate <= end, and neither leaves all snapshots.
        if (filterInfo.getDate("begindate") != null) {
            filter.and(new QFilter("snapdate", ">=", filterInfo.getDate("begindate")));
        }
        if (filterInfo.getDate("enddate") != null) {
            filter.and(new QFilter("snapdate", "<=", filterInfo.getDate("enddate")));
        }
        return filter;
    }

    /**
     * 快照的关联行随快照生成，不再按日期取
     */
    public static Map<String, QFilter> relationMapFilter() {
        // Always returns an empty mutable map, so no relation rows are narrowed by date.
        return new HashMap<>(4);
    }

    /**
     * 历史查询日期：查询期间的截止日期
     */
    public static Date getHisQueryDate(FilterInfo filterInfo) {
        return filterInfo.getDate("enddate");
    }

    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String field) {
        // Checks permission against the snapshot query entity, and null again means all orgs.
        return CadreFileReportRepository.permOrgFilter(filter, field, QUERY_ENTITY);
    }
}
