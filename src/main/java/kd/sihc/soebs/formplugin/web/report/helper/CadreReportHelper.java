/*
 * Static helpers for cadre report pages. They resolve a dotted report field name to its entity
 * metadata item, set up a FilterGrid's filterable fields and column captions from a query entity's
 * select fields, read the cached row count of a report list, and build an OR filter over
 * organisation structure numbers. setDisplayFields first relabels columns with localized names,
 * then calls reorderField twice to move appointment columns next to their related columns.
 * Metadata that getFieldItem loads is kept in the map the caller passes in.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.form.control.FilterGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class CadreReportHelper {

    private final static Log LOGGER = LogFactory.getLog(CadreReportHelper.class);

    private final static String FIELD_CAPTION = "fieldCaption";

    private final static String FIELD_NAME = "fieldName";

    private final static String FIELD_ADMINIORG = "hrpi_empposorgrel.adminorg";

    private final static CadreFileSnapDomainService cadreFileSnapDomainService = (CadreFileSnapDomainService)ServiceFactory.getService(CadreFileSnapDomainService.class);

    public static Tuple<String, EntityItem<?>> getFieldItem(Set<String> joinEntityAliasSet, String fieldName,
        Map<String, EntityMetadata> metaMap, String page) {
        // Only the text before the first dot is tested as a join alias. For example,
        // "hrpi_empposorgrel.adminorg" with that alias in the set resolves to page
        // hrpi_empposorgrel and field adminorg; a name without a matching alias is looked up on
        // the given page unchanged.
        String entityAlias = fieldName.split("\\.")[0];
        if (joinEntityAliasSet.contains(entityAlias)) {
            page = entityAlias;
            fieldName = fieldName.replaceFirst(page + "\\.", "");
        }
        EntityMetadata metadata = metaMap.get(page);
        // The caller's map is filled in as a side effect, so reusing one map across calls reads
        // each page's metadata only once.
        if (metadata == null) {
            String id = MetadataDao.getIdByNumber(page, MetaCategory.Entity);
            metadata = (EntityMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
            metaMap.put(page, metadata);
        }
        List<EntityItem<?>> metadataItems = metadata.getItems();
        EntityItem<?> item = null;
        // The first item whose key matches wins; if none matches, the tuple carries a null item,
        // which createColumnByType turns into a null column.
        for (EntityItem<?> entityItem : metadataItems) {
            if (fieldName.equals(entityItem.getKey())) {
                item = entityItem;
                break;
            }
        }
        return Tuple.create(page, item);
    }

    /**
     * Every select-field alias of the query entity becomes a filter key in query order, except the
     * five sort and bookkeeping aliases listed below.
     */
    public static void setFilterFields(String entityName, FilterGrid filterGrid) {
        // 获取数据实体模型
        QueryEntityType queryEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType(entityName);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        // 干部档案表数据，排除排序字段
        List<String> cadreFileField =
            Arrays.asList("rulesortnum", "usersortnum", "createtime", "adminorg.sortcode", "cadrecategory.categorygrade");
        ArrayList<String> filterFields = new ArrayList<>(fields.size());
        for (QuerySelectField field : fields) {
            String alias = field.getAlias();
            if (cadreFileField.contains(alias)) {
                continue;
            }
            filterFields.add(alias);
        }
        // 设置过滤字段
        filterGrid.setFilterFieldKeys(filterFields);
    }

    public static int getRowCount(ReportList reportList) {
        AbstractReportListModel reportModel = (AbstractReportListModel)reportList.getReportModel();
        // The report model must be an AbstractReportListModel whose query parameter carries batch
        // info; the result is the row count cached by the batch query, not a fresh count.
        ReportBatchQueryInfo reportBatchQueryInfo = (ReportBatchQueryInfo)reportModel.getReportQueryParam().byBatchInfo();
        return reportBatchQueryInfo.getMaxRowCountCached();
    }

    public static void setDisplayFields(String entityName, FilterGrid filterGrid) {
        List<Map<String, Object>> fieldColumns = filterGrid.getFilterColumns();
        QueryEntityType queryEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType(entityName);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        // If an alias repeats, the merge function keeps the first display name, so toMap does not
        // fail on duplicate keys.
        Map<String, String> displayNameMap = fields.stream().collect(
            Collectors.toMap(QuerySelectField::getAlias, field -> field.getLocaleDisplayName().getLocaleValue(), (key1, key2) -> key1));
        for (Map<String, Object> fieldColumn : fieldColumns) {
            String fieldName = (String)fieldColumn.get(FIELD_NAME);
            String localeString = displayNameMap.get(fieldName);
            // Columns whose name is not a select alias keep their existing caption.
            if (localeString != null) {
                fieldColumn.put(FIELD_CAPTION, localeString);
            }
        }
        // 将任免信息基础字段取出重新排序
        //任免关系字段
        reorderField(fieldColumns, "hrpi_appointremoverel.company.name",
            "hrpi_appointremoverel.apositiontype",
            "hrpi_appointremoverel.adminorgvid.name",
            "hrpi_appointremoverel.positionvid.name",
            "hrpi_appointremoverel.stdpositionvid.name",
            "hrpi_appointremoverel.jobvid.name");
        //花名册任免关系字段
        reorderField(fieldColumns, "soebs_rosterappremoverel.company.name",
            "soebs_rosterappremoverel.apositiontype",
            "soebs_rosterappremoverel.adminorgvid.name",
            "soebs_rosterappremoverel.positionvid.name",
            "soebs_rosterappremoverel.stdpositionvid.name",
            "soebs_rosterappremoverel.jobvid.name");
        // The column maps were changed in place; writing the list back applies the new captions
        // and order to the grid.
        filterGrid.setFilterColumns(fieldColumns);
    }

    /**
     * Pulls the company, position-type and standard-position columns out of the list and reinserts
     * each one before an anchor column: company before adminOrg, position type before position,
     * and standard position before job. Trace: [A, adminorg, position, job, company, type, std]
     * becomes [A, adminorg, position, job] after removal. With anchor indices 1, 2 and 3 it ends
     * as [A, company, adminorg, type, position, std, job]. A moved column whose anchor is missing
     * goes to the end.
     */
    private static void reorderField(List<Map<String, Object>> fieldColumns, String company, String positionType,
                                     String adminOrg, String position, String stdPosition, String job) {
        Map<String, Object>map = new HashMap<>(2);
        try {
            for (Map<String, Object> fieldColumn : fieldColumns) {
                String fieldName = (String) fieldColumn.get(FIELD_NAME);
                if (HRStringUtils.equals(company,fieldName)) {
                    map.put(company,fieldColumn);
                }else if (HRStringUtils.equals(positionType,fieldName)) {
                    map.put(positionType,fieldColumn);
                }else if (HRStringUtils.equals(stdPosition,fieldName)){
                    map.put(stdPosition,fieldColumn);
                }
            }
            // When none of the three columns is present, the list is left untouched.
            if (map.size()>0) {
                fieldColumns.removeIf(field -> map.containsKey(field.get(FIELD_NAME)));

                int adminIndex = -1;
                int positionIndex = -1;
                int stdPositionIndex = -1;
                // Anchor indices are computed once, after removal. Inserting at the rightmost
                // anchor first (job, then position, then adminOrg) keeps the left indices valid
                // when the anchors appear in that order.
                for (int index = 0; index < fieldColumns.size(); index++) {
                    String fieldName = (String) fieldColumns.get(index).get(FIELD_NAME);
                    if (HRStringUtils.equals(adminOrg, fieldName)) {
                        adminIndex = index;
                    } else if (HRStringUtils.equals(position, fieldName)) {
                        positionIndex = index;
                    } else if (HRStringUtils.equals(job, fieldName)) {
                        // stdPositionIndex records the job column, which is the anchor the
                        // standard-position column is placed in front of.
                        stdPositionIndex = index;
                    }
                }
                // An index of -1 counts as "anchor not found". A column that has no anchor is
                // appended at the end.
                if (map.get(stdPosition) != null) {
                    fieldColumns.add(stdPositionIndex >= 0 ? stdPositionIndex : fieldColumns.size(), (Map<String, Object>) map.get(stdPosition));
                }
                if (map.get(positionType) != null) {
                    fieldColumns.add(positionIndex >= 0 ? positionIndex : fieldColumns.size(), (Map<String, Object>) map.get(positionType));
                }
                if (map.get(company) != null) {
                    fieldColumns.add(adminIndex >= 0 ? adminIndex : fieldColumns.size(), (Map<String, Object>) map.get(company));
                }
            }


        }catch (Exception exception){
            // Any exception is logged and swallowed, so the caller continues with whatever state
            // the list reached, possibly with removed columns not yet reinserted.
            LOGGER.error("reorderField error:",exception);
        }
    }


    /**
     * Queries the current-version admin orgs that match the given filter and combines an equality
     * on each structlongnumber with OR. For example, rows "a" and "b" give structlongnumber = "a"
     * or structlongnumber = "b". The result is null when no org matches, so callers must handle
     * null.
     */
    public static QFilter getStructFilter(QFilter filter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghr");
        QFilter numberFilter = null;
        DynamicObject[] longNumberDys = serviceHelper.queryOriginalArray(
            "structlongnumber", new QFilter[] {filter, new QFilter("iscurrentversion", "=", "1")});
        for (DynamicObject dy : longNumberDys) {
            QFilter qFilter =
                new QFilter("structlongnumber", "=", dy.getString("structlongnumber"));
            if (numberFilter == null) {
                numberFilter = qFilter;
            } else {
                numberFilter.or(qFilter);
            }
        }
        return numberFilter;
    }
}
