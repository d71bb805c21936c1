/*
 * Supplies the columns and data of a cadre-file snapshot report that is loaded in batches.
 * getColumns builds one column per field configured in the report plan named by the filter's
 * "report" value, plus a hidden id column. queryBatchBy runs the filtered, ordered query once,
 * collects every matching id into a one-column dataset and sets the batch size to 1000. query is
 * then called with the rows of one batch; it reads those ids back, loads the configured fields for
 * them, merges rows that share the AppRem group fields, sorts them and adds computed values such
 * as age. The reportPlanId field is set again from the filter in each entry point, before the
 * field lists that depend on it are read.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadrefile.CadreFileSnapReportExtCommon;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICommonCadreFileReportAppRemSplicingService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.domain.repository.CadreFileSnapReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportDisplayDomainService;
import kd.sihc.soebs.business.domain.sort.CadreSortRuleMappingEntityService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.cadre.report.dataset.NotDBFieldDataSet;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.SnapAppRemReduceGroupFunctionWithCollector;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.SnapDynamicCalculateMapFunction;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;
import kd.sihc.soebs.formplugin.web.report.helper.CreateReportColumn;

import org.apache.commons.lang.time.StopWatch;

public class CadreFileSnapReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Maps a computed field key to the stored fields it is derived from. addCalculateField adds
     * those sources to the query, and hasCalculateField checks the keys to decide whether
     * addCalculate runs its map step; age is derived from birthday.
     */
    private static final Map<String, List<String>> CALCULATE_COLUMN_MAP = new HashMap<>(16);

    static {
        CALCULATE_COLUMN_MAP.put("soebs_rostercadrenoprop.age", Collections.singletonList("soebs_rostercadrenoprop.birthday"));
    }

    private final QueryEntityType queryEntityType = CadreFileSnapReportRepository.getEntityType();
    /**
     * Groups filter properties, in the underscore form they have in the head filter, by the kind
     * of value handling QFilterHandlerEnum.handleQFilter applies. A property in none of the lists
     * gets no handler call.
     */
    private static final Map<QFilterHandlerEnum, List<String>> HANDLER_MAP;

    static {
        HANDLER_MAP = Maps.newHashMapWithExpectedSize(QFilterHandlerEnum.values().length);
        HANDLER_MAP.put(QFilterHandlerEnum.NUMBER, Lists.newArrayList("soebs_rostercadrenoprop_age", "soebs_rosterpertsprop_childrennumber"));
        HANDLER_MAP.put(QFilterHandlerEnum.DATE, Lists.newArrayList("soebs_rostercadrenoprop_birthday", "quitdate",
                "soebs_rosterpernontsprop_beginservicedate", "soebs_rosterperregion_joinpartydate", "soebs_rosterempposorgrel_startdate", "soebs_rosterempposorgrel_enddate",
                "soebs_rosterpereduexp_admissiondate", "soebs_rosterperprotitle_awardtime", "soebs_rosterempentrel_startdate", "soebs_rosterpereduexp_gradutiondate",
                "soebs_rosterempentrel_enddate", "soebs_rosterempentrel_lastworkdate", "soebs_rosterempcadre_enddate", "soebs_rosterperocpqual_gettime"));
        HANDLER_MAP.put(QFilterHandlerEnum.DECIMAL, Lists.newArrayList("soebs_rosterempentrel_servicelength", "soebs_rosterpereduexp_schoolsystem"));
    }

    /**
     * Report plan id taken from the filter's "report" entry. Each entry point assigns it before
     * getQueryFields or ReportDisplayDomainService reads it, so none of them depends on an earlier
     * call having set it.
     */
    private Long reportPlanId;

    private final Log LOG = LogFactory.getLog(CadreFileSnapReportListPlugin.class);
    /**
     * Rows per batch given to the framework, and the expected size of each batch's id set in
     * getQueryIdList.
     */
    private static final Integer BATCH_COUNT = 1000;

    private final CadreSortRuleMappingEntityService sorRuleService = (CadreSortRuleMappingEntityService) ServiceFactory.getService(CadreSortRuleMappingEntityService.class);
    private static final CadreFileSnapDomainService cadreFileSnapDomainService = (CadreFileSnapDomainService) ServiceFactory.getService(CadreFileSnapDomainService.class);

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        super.getColumns(columns);

        // The plan id selects which display configs, and so which columns, the report shows.
        reportPlanId = getQueryParam().getFilter().getLong("report");
        List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
        Set<String> joinEntityAliasSet = joinEntityList.stream().map(JoinEntity::getAlias).collect(Collectors.toSet());
        Map<String, DynamicObject> map = ReportDisplayDomainService.getConfigs(reportPlanId);
        // Adds the primary key as an extra entry with no display config, so the grid gets an id
        // column; it is hidden further down.
        map.put("id", null);
        Map<String, EntityMetadata> metaMap = new HashMap<>(map.size());
        for (Map.Entry<String, DynamicObject> entry : map.entrySet()) {
            String mapKey = entry.getKey();
            DynamicObject mapValue = entry.getValue();
            // Resolves the metadata item for the field key against the query entity's join
            // aliases; metaMap is shared across loop iterations.
            EntityItem<?> entityItem = (EntityItem<?>) CadreReportHelper.getFieldItem(joinEntityAliasSet, entry.getKey(),
                    metaMap, "soebs_cadrefilesnap").item2;
            ReportColumn column = CreateReportColumn.createColumnByType(entityItem, mapKey, mapValue);
            // Fields whose type createColumnByType does not handle are shown as plain text
            // columns, keyed and titled by the field key.
            if (column == null) {
                column = CreateReportColumn.createTextColumn(mapValue, mapKey, mapKey);
            }
            // job.information is not a stored field; query fills it through NotDBFieldDataSet, so
            // its column gets a tip explaining the splice rule and a wider width.
            if (HRStringUtils.equals(mapKey, "job.information")) {
                Tips tips = new Tips();
                tips.setContent(new LocaleString(ResManager.loadKDString("拼接规则：干部任职公司+部门+岗位/标准岗位/职位", "CadreFileSnapReportListPlugin_1", "sihc-soebs-formplugin", new Object[0])));
                column.setCtlTips(tips);
                column.setWidth(new LocaleString("450px"));
            }

            if ("id".equals(mapKey)) {
                column.setHide(true);
            }

            CadreFileSnapReportExtCommon.addExtColumnByType(column, entityItem, mapKey, mapValue);
            // Columns are appended in the iteration order of the config map, after any columns the
            // superclass added.
            columns.add(columns.size(), column);
        }
        return columns;
    }


    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        LOG.info("CadreFileSnapReportRepository.queryBatchBy---start");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        int size = 0;
        try {
            FilterInfo filterInfo = queryParam.getFilter();
            Map<String, Object> basedataIdMap = (Map<String, Object>) queryParam.getCustomParam().get("cadreFileCommonFilterBaseDataId");
            this.reportPlanId = filterInfo.getLong("report");

            // Collects the primary keys of every matching snapshot in one query, ordered by the
            // user's sort or the default rule. The order of this id list is the order in which
            // rows are split into batches.
            List<Object> ids = HRQueryEntityHelper.getInstance().queryAllPkByKSql(queryEntityType,
                    getQFilter(filterInfo, basedataIdMap).toArray(new QFilter[0]),
                    getOrderByKey(queryParam),
                    CadreFileSnapReportRepository.relationMapFilter());

            // A null result is treated as no matches, so an empty id dataset and a row count of 0
            // are returned.
            if (ids == null) {
                ids = Collections.emptyList();
            }
            // 利用这些id构建dataset并返回
            DataSet dataSet = buildBatchDataSet(ids);
            size = ids.size();
            // Tells the framework to cut the id dataset into batches of BATCH_COUNT and how many
            // rows exist in total; for example 2500 ids are cached with 1000 rows per batch.
            IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
            byBatchInfo.setCountPerBatch(BATCH_COUNT);
            byBatchInfo.setMaxRowCountCached(size);
            return dataSet;
        } finally {
            // Runs even when the query throws; size then stays 0 in the log line.
            stopWatch.stop();
            LOG.info(MessageFormat.format(
                    "CadreFileSnapReportRepository.queryBatchBy---end maxSize={0}"
                            + ",batchSize={1},executeTime={2}",
                    size, BATCH_COUNT, stopWatch.getTime()));
        }
    }

    /**
     * Builds the filter list for the id query: head filters with their values adjusted by type and
     * their properties turned from underscore form into dotted query keys, plus the plan filter
     * and the AppRem non-null filter.
     */
    private List<QFilter> getQFilter(FilterInfo filterInfo, Map<String, Object> basedataIdMap) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        List<QFilter> headFilters = filterInfo.getHeadFilters();
        for (QFilter headFilter : headFilters) {
            String property = headFilter.getProperty();
            List<QFilter.QFilterNest> nests = headFilter.getNests(true);
            // The handler lookup matches the underscore property names, so it has to run before
            // the property is rewritten to dotted form below.
            HANDLER_MAP.forEach((type, propertyList) -> {
                if (propertyList.contains(property)) {
                    QFilterHandlerEnum.handleQFilter(type, headFilter);
                    LOG.info("CadreFileSnapReportRepository.queryBatchBy---hrpi_pereduexp_schoolsystem");
                }
            });
            // Nested filters of the same head filter get the same type handling, matched on their
            // own property.
            for (QFilter.QFilterNest nest : nests) {
                QFilter nestQFilter = nest.getFilter();
                HANDLER_MAP.forEach((type, propertyList) -> {
                    if (propertyList.contains(nestQFilter.getProperty())) {
                        QFilterHandlerEnum.handleQFilter(type, nestQFilter);
                    }
                });
            }

            // Nested properties are rewritten only when the head property contains an underscore.
            // A property without one, such as quitdate, is left as it is.
            if (HRStringUtils.isNotEmpty(property) && property.contains("_")) {
                String newProperty = handleQFilterProperty(property);
                headFilter.__setProperty(newProperty);

                for (QFilter.QFilterNest nest : nests) {
                    String nestProperty = nest.getFilter().getProperty();
                    if (HRStringUtils.isNotEmpty(nestProperty) && nestProperty.contains("_")) {
                        nest.getFilter().__setProperty(handleQFilterProperty(nestProperty));
                    }
                }
            }
        }
        qFilterList.addAll(headFilters);
        // The plan-level filter is applied again in query, while the head filters are applied only
        // here.
        qFilterList.add(CadreFileSnapReportRepository.handleFilter(filterInfo, basedataIdMap));
        addAppRemFilterNull(qFilterList);
        return qFilterList;
    }


    /**
     * Keeps only snapshots that have a soebs_rosterappremoverel row, by requiring that row's id to
     * be non-null.
     */
    private static void addAppRemFilterNull(List<QFilter> qFilterList) {
        qFilterList.add(new QFilter("soebs_rosterappremoverel.id", "is not null", null));
    }

    /**
     * Keeps the first underscore and turns every later one into a dot. For example
     * soebs_rostercadrenoprop_age becomes soebs_rostercadrenoprop.age, and
     * soebs_rosterempposorgrel_startdate becomes soebs_rosterempposorgrel.startdate.
     */
    private String handleQFilterProperty(String property) {
        String[] split = property.split("_");
        StringBuilder builder = new StringBuilder(split[0]);
        builder.append('_');
        builder.append(split[1]);
        builder.append('.');
        for (int i = 2; i < split.length; i++) {
            builder.append(split[i]);
            if (i != split.length - 1) {
                builder.append('.');
            }
        }
        return builder.toString();
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        IReportBatchQueryInfo byBatchInfo = reportQueryParam.byBatchInfo();
        List<Row> currentBatchRows = byBatchInfo.getCurrentBatchRows();

        // With no rows in this batch, a dataset with no fields and no rows is returned, and none
        // of the queries below run.
        if (currentBatchRows == null || currentBatchRows.isEmpty()) {
            LOG.info("CadreFileSnapReportRepository.query,not found batch rows");
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta()).build();
        }

        LOG.info("CadreFileSnapReportRepository.query---begin query");

        long startTime = System.currentTimeMillis();
        Set<Long> matIdsOfCurrentBatch = new HashSet<>();
        StopWatch stopWatch = new StopWatch();
        try {

            FilterInfo filterInfo = reportQueryParam.getFilter();
            this.reportPlanId = filterInfo.getLong("report");
            Set<String> queryFieldSet = getQueryFields();
            // When the plan has no display fields, getQueryFields returns an empty set, so the id
            // and the sort fields that the ordering below needs are queried.
            if (CollectionUtils.isEmpty(queryFieldSet)) {
                queryFieldSet.add("id");
                queryFieldSet.addAll(Lists.newArrayList(getSortFieldsQueryKeyArr()));
            }
            stopWatch.start();
            // The ids come from column 0 of the batch rows, the single id column built by
            // buildBatchDataSet.
            matIdsOfCurrentBatch = getQueryIdList(currentBatchRows);
            Map<String, Object> basedataIdMap = (Map<String, Object>) reportQueryParam.getCustomParam().get("cadreFileCommonFilterBaseDataId");
            // Loads the selected fields only for this batch's ids. Only the plan filter is added,
            // because the head filters already decided which ids reached this batch.
            DataSet dataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType,
                    String.join(",", queryFieldSet.toArray(new String[0])),
                    new QFilter[]{new QFilter("id", "in", matIdsOfCurrentBatch), CadreFileSnapReportRepository.handleFilter(filterInfo, basedataIdMap)},
                    getOrderByKey(reportQueryParam), CadreFileSnapReportRepository.relationMapFilter());
            stopWatch.split();
            String splitTime = stopWatch.toSplitString();
            LOG.info("CadreFileSnapReportListPlugin.query.queryById cost:{}", splitTime);
            // 处理不落库的任职信息列，再按任免分组字段合并
            String[] appRemGroupFields = getAppRemGroupFields();

            // Wraps the result so that it also carries the job.information column, which has no
            // stored value, before grouping uses the row layout.
            dataSet = new NotDBFieldDataSet((AbstractDataSet) dataSet, "job.information");
            // Rows with equal AppRem group field values are merged into one row by the reduce
            // function, which is given the wrapped row layout.
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(appRemGroupFields);
            dataSet = groupbyDataSet.reduceGroup(new SnapAppRemReduceGroupFunctionWithCollector(dataSet.getRowMeta()));

            // The merged rows are sorted again by the default sort rule's fields; those fields are
            // in the query because getQueryFields, or the empty-plan branch above, adds the sort
            // query keys.
            dataSet = dataSet.orderBy(getDataSetOrderByVal());

            stopWatch.split();
            LOG.info("CadreFileReportListPlugin.query.groupByAppRem cost:{}", stopWatch.toSplitString());
            // 计算年龄等动态字段
            dataSet = calculate(dataSet, filterInfo, queryFieldSet);
            return dataSet;
        } finally {
            LOG.info(MessageFormat.format("CadreFileSnapReportRepository.query---end query by batch," +
                            "current size={0},executeTime={1} ms.",
                    matIdsOfCurrentBatch.size(), System.currentTimeMillis() - startTime));

        }
    }

    /**
     * Gets the field keys that rows are grouped by. The snapshot splicing service is wrapped in a
     * plugin proxy, and the first entry of the list returned by callReplaceIfPresent is used.
     */
    private String[] getAppRemGroupFields() {
        ICadreFileSnapReportAppRemSplicingService appRemSplicingService = (ICadreFileSnapReportAppRemSplicingService) ServiceFactory.getService(
                CadreFileSnapReportAppRemSplicingServiceImpl.class);
        HRPluginProxy<ICadreFileSnapReportAppRemSplicingService> pluginProxy = HRPlugInProxyFactory.create(appRemSplicingService, ICadreFileSnapReportAppRemSplicingService.class,
                "kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService", null);
        return pluginProxy.callReplaceIfPresent(splicingService -> ((ICommonCadreFileReportAppRemSplicingService) splicingService).getGroupFieldsKey()).get(0);
    }

    /**
     * Runs the built-in calculations first, then the extension calculations on their result.
     */
    private DataSet calculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        dataSet = addCalculate(dataSet, filterInfo, queryFieldSet);
        return CadreFileSnapReportExtCommon.addExtCalculate(dataSet, filterInfo, queryFieldSet);
    }

    private DataSet addCalculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        // A null dataset is passed back unchanged rather than mapped.
        if (dataSet == null) {
            LOG.info("CadreFileSnapReportRepository.addCalculate dataset is null");
            return dataSet;
        }
        // 如果有涉及计算字段 走map转换
        if (hasCalculateField(queryFieldSet)) {
            // Age is computed against the date returned by getHisQueryDate for this filter, which
            // is passed to the map function under the age key.
            Date queryDate = CadreFileSnapReportRepository.getHisQueryDate(filterInfo);
            Map<String, Object> paramMap = new HashMap<>(16);
            if (queryFieldSet.contains("soebs_rostercadrenoprop.age")) {
                paramMap.put("soebs_rostercadrenoprop.age", queryDate);
            }

            // The map function receives the row layout and the parameters keyed by computed field;
            // when only other calculated keys are present, paramMap stays empty.
            dataSet = dataSet.map(new SnapDynamicCalculateMapFunction(dataSet.getRowMeta(), paramMap));
        }
        return dataSet;
    }

    /**
     * True as soon as any computed field key is among the queried fields.
     */
    private boolean hasCalculateField(Set<String> queryFieldSet) {
        for (String s : CALCULATE_COLUMN_MAP.keySet()) {
            if (queryFieldSet.contains(s)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads column 0 of each batch row as a Long; duplicate ids collapse into one entry of the
     * set.
     */
    public Set<Long> getQueryIdList(List<Row> currentBatchRows) {
        Set<Long> matIdsOfCurrentBatch = Sets.newHashSetWithExpectedSize(BATCH_COUNT);
        for (Row currentBatchRow : currentBatchRows) {
            Long matId = currentBatchRow.getLong(0);
            matIdsOfCurrentBatch.add(matId);
        }
        return matIdsOfCurrentBatch;
    }

    /**
     * Builds the ordered list of query keys: id, the plan's display fields, the sort rule's query
     * keys, the sources of computed fields, the AppRem fields for job.information and extension
     * fields.
     */
    private Set<String> getQueryFields() {
        Map<String, String> map = ReportDisplayDomainService.getField(reportPlanId);
        Set<String> queryFieldSet = Sets.newLinkedHashSetWithExpectedSize(map.size());
        // A plan with no display fields yields an empty set here; query then adds id and the sort
        // keys itself.
        if (map.size() < 1) {
            return queryFieldSet;
        }
        queryFieldSet.add("id");
        queryFieldSet.addAll(map.keySet());
        queryFieldSet.addAll(Lists.newArrayList(getSortFieldsQueryKeyArr()));
        // Runs after the display fields are added, because it only adds sources for computed keys
        // already in the set.
        addCalculateField(queryFieldSet);
        addAppRemField(queryFieldSet);
        CadreFileSnapReportExtCommon.addExtQueryFields(queryFieldSet);
        return queryFieldSet;
    }

    /**
     * 查询字段包含任职信息时，补充拼接所需的任免字段
     *
     * @param queryFieldSet 字段
     */
    private void addAppRemField(Set<String> queryFieldSet) {
        CadreFileSnapReportAppRemSplicingServiceImpl service = new CadreFileSnapReportAppRemSplicingServiceImpl();
        // These fields feed the splice that fills job.information, so they are added only when
        // that column is shown.
        if (queryFieldSet.contains("job.information")) {
            queryFieldSet.add(service.getPositionType());
            queryFieldSet.add(service.getCompanyName());
            queryFieldSet.add(service.getCompanyId());
            queryFieldSet.add(service.getAdminOrgName());
            queryFieldSet.add(service.getAdminOrgId());
            queryFieldSet.add(service.getPositionName());
            queryFieldSet.add(service.getStdPositionName());
            queryFieldSet.add(service.getJobName());
        }

    }

    /**
     * For example, when soebs_rostercadrenoprop.age is selected, soebs_rostercadrenoprop.birthday
     * is added so that the age can be computed.
     */
    private void addCalculateField(Set<String> queryFieldSet) {
        for (Map.Entry<String, List<String>> entry : CALCULATE_COLUMN_MAP.entrySet()) {
            if (queryFieldSet.contains(entry.getKey())) {
                queryFieldSet.addAll(entry.getValue());
            }
        }
    }

    /**
     * One long column named id at index 0, the position getQueryIdList reads back in each batch.
     */
    private DataSet buildBatchDataSet(List<Object> ids) {
        RowMeta rowMeta = new RowMeta(new Field("id", DataType.LongType));
        DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        for (Object id : ids) {
            dataSetBuilder.append(new Object[]{id});
        }
        return dataSetBuilder.build();
    }

    /**
     * The user's sort on the grid takes precedence; without one, the default order-by string of
     * the soebs_cadrefilesnapreport sort rule is used.
     */
    private String getOrderByKey(ReportQueryParam queryParam) {
        String sortInfo = queryParam.getSortInfo();
        if (sortInfo != null) {
            return sortInfo;
        }
        //默认排序规则
        return sorRuleService.getSortRuleOrderByVal("soebs_cadrefilesnapreport");
    }

    /**
     * Field names of the default sort rule, used to sort the merged dataset after grouping.
     */
    private String[] getDataSetOrderByVal() {
        String[] sortFieldsArr = sorRuleService.getSortFieldsArr("soebs_cadrefilesnapreport");
        LOG.info("CadreFileSnapReportListPlugin.getDataSetOrderByVal: {}", Arrays.toString(sortFieldsArr));
        return sortFieldsArr;
    }

    /**
     * Query keys of the default sort rule's fields, added to the selected fields so that the
     * dataset sort can find them.
     */
    private String[] getSortFieldsQueryKeyArr() {
        String[] sortFieldsQueryKeyArr = sorRuleService.getSortFieldsQueryKeyArr("soebs_cadrefilesnapreport");
        LOG.info("CadreFileSnapReportListPlugin.getSortFieldsQueryKeyArr: {}", Arrays.toString(sortFieldsQueryKeyArr));
        return sortFieldsQueryKeyArr;
    }
}
