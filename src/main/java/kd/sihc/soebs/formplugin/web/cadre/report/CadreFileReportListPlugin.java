/*
 * Backs a batched cadre file report: it turns a report plan's display configuration into columns,
 * collects the primary keys of all matching cadres in one ordered pass, and then loads full rows
 * for each batch of those keys. queryBatchBy runs the filtered key query and hands the framework a
 * one-column id data set cut into batches of BATCH_COUNT. query then reads the ids of the current
 * batch, fetches the configured fields for them, merges appointment/removal rows per group,
 * re-sorts them and derives computed values such as age. The report plan id lives in a field that
 * getColumns, queryBatchBy and query each refresh from the "report" filter before use.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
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
import kd.sdk.sihc.soebs.business.service.cadrefile.CadreFileReportExtCommon;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICommonCadreFileReportAppRemSplicingService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.domain.repository.CadreFileReportRepository;
import kd.sihc.soebs.business.domain.roster.ReportDisplayDomainService;
import kd.sihc.soebs.business.domain.sort.CadreSortRuleMappingEntityService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.cadre.report.dataset.NotDBFieldDataSet;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.AppRemReduceGroupFunctionWithCollector;
import kd.sihc.soebs.formplugin.web.cadre.report.fun.DynamicCalculateMapFunction;
import kd.sihc.soebs.formplugin.web.report.helper.CadreReportHelper;
import kd.sihc.soebs.formplugin.web.report.helper.CreateReportColumn;

import org.apache.commons.lang.time.StopWatch;

/**
 * 干部报表列表查询
 */
public class CadreFileReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Maps each computed column to the stored columns it is derived from; addCalculateField uses
     * it to pull the sources into the query and hasCalculateField uses its keys to decide whether
     * a map step is needed.
     */
    private static final Map<String, List<String>> CALCULATE_COLUMN_MAP = new HashMap<>(16);

    /**
     * Read by getQueryFields, so each entry point sets it from the "report" filter before building
     * the field list; it is not carried over between calls.
     */
    private Long reportPlanId;

    /**
     * Resolved once per plugin instance; it supplies both the join aliases used to resolve column
     * items and the entity queried for keys and rows.
     */
    private final QueryEntityType queryEntityType;

    private final Log LOG = LogFactory.getLog(CadreFileReportListPlugin.class);

    /**
     * Rows per batch; also the expected size when presizing the id set of one batch.
     */
    private static final Integer BATCH_COUNT = 1000;

    private final CadreSortRuleMappingEntityService sorRuleService =
            (CadreSortRuleMappingEntityService) ServiceFactory.getService(CadreSortRuleMappingEntityService.class);

    static {
        // Age is not stored, so querying it means the birthday must be queried too; the age value
        // is then filled in by DynamicCalculateMapFunction.
        CALCULATE_COLUMN_MAP.put("soecs_cafilenontsprop.age", Collections.singletonList("soecs_cafilenontsprop.birthday"));
    }

    public CadreFileReportListPlugin() {
        // Taken once per instance from the repository.
        queryEntityType = CadreFileReportRepository.getEntityType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        super.getColumns(columns);
        // Cached here as well, since the columns are built before any query call refreshes the
        // field.
        reportPlanId = getQueryParam().getFilter().getLong("report");
        List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();

        // Aliases of the joined entities, so that CadreReportHelper can tell which join a
        // configured key such as "job.information" belongs to.
        Set<String> joinEntityAliasSet =
                joinEntityList.stream().map(JoinEntity::getAlias).collect(Collectors.toSet());

        Map<String, DynamicObject> map = ReportDisplayDomainService.getConfigs(reportPlanId);

        // 配置的列中不包含主键id，却又需要 id字段返回列，因此补一个进去
        map.put("id", null);

        // Shared across all iterations and handed to getFieldItem with each key, so metadata
        // gathered for one field is available for the next.
        Map<String, EntityMetadata> metaMap = new HashMap<>(map.size());
        for (Map.Entry<String, DynamicObject> entry : map.entrySet()) {
            String entryKey = entry.getKey();
            DynamicObject value = entry.getValue();
            // For the added "id" entry the value is null, so the column builders below receive a
            // null configuration for it.
            EntityItem<?> item = (EntityItem<?>) CadreReportHelper.getFieldItem(joinEntityAliasSet, entry.getKey(),
                    metaMap, "soebs_cadrefile").item2;

            // A type-specific column is tried first; when the item's type yields none, the key is
            // shown as a plain text column using the key as its caption.
            ReportColumn reportColumn = CreateReportColumn.createColumnByType(item, entryKey, value);
            if (reportColumn == null) {
                reportColumn = CreateReportColumn.createTextColumn(value, entryKey, entryKey);
            }

            // job.information is a spliced value, so it gets a tooltip explaining the splice rule
            // and a wider column to fit the joined text.
            if (HRStringUtils.equals(entryKey, "job.information")) {
                Tips tips = new Tips();
                tips.setContent(new LocaleString(
                        ResManager.loadKDString("拼接规则：干部任职公司+部门+岗位/标准岗位/职位", "CadreFileSnapReportListPlugin_1",
                                "sihc-soebs-formplugin", new Object[0])));
                reportColumn.setCtlTips(tips);
                reportColumn.setWidth(new LocaleString("450px"));
            }

            if ("id".equals(entryKey)) {
                // id字段不显示
                reportColumn.setHide(true);
            }

            // Lets extensions adjust the column after the built-in settings are applied; because
            // it runs last, it sees the hidden flag and tips set above.
            CadreFileReportExtCommon.addExtColumnByType(reportColumn, item, entryKey, value);

            // Appends at the end, so configured columns follow any columns the superclass added
            // and keep the map's iteration order.
            columns.add(columns.size(), reportColumn);
        }

        return columns;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataSet queryBatchBy(ReportQueryParam param) {
        LOG.info("CadreFileReportListPlugin.queryBatchBy---start");
        long t = System.currentTimeMillis();

        DataSet dataSet = null;
        int size = 0;
        try {
            FilterInfo filterInfo = param.getFilter();

            // 从param中获取 CadreFileCommonFilterPlugin插件中创建的插件对象的主键id
            Map<String, Object> cadreFileCommonFilterBaseDataId =
                    (Map<String, Object>) param.getCustomParam().get("cadreFileCommonFilterBaseDataId");

            reportPlanId = filterInfo.getLong("report");
            // Fetches only the primary keys of every matching cadre in one pass, already sorted by
            // getOrderByKey, so batches later come out in that order; row data is loaded per batch
            // in query.
            List<Object> data = HRQueryEntityHelper.getInstance().queryAllPkByKSql(queryEntityType,
                    getQFilter(filterInfo, cadreFileCommonFilterBaseDataId).toArray(new QFilter[0]),
                    getOrderByKey(param), CadreFileReportRepository.relationMapFilter(filterInfo));

            if (data == null) {
                data = Collections.emptyList();
            }
            // The framework cuts this id-only data set into batches and passes each batch's rows
            // back to query.
            dataSet = buildBatchDataSet(data);
            size = data.size();
            // 每批显示BATCH_COUNT条
            IReportBatchQueryInfo queryInfo = param.byBatchInfo();
            queryInfo.setCountPerBatch(BATCH_COUNT);
            // The total of all batches: one id per cadre.
            queryInfo.setMaxRowCountCached(size);
        } finally {
            LOG.info(
                    MessageFormat.format("CadreFileReportListPlugin.queryBatchBy---end maxSize={0},batchSize={1},executeTime={2}",
                            size, BATCH_COUNT, System.currentTimeMillis() - t));
        }
        return dataSet;
    }

    /**
     * Builds the full filter list: the head filters after type handling and property renaming,
     * then the repository filter, then the appointment/removal presence filter.
     */
    private List<QFilter> getQFilter(final FilterInfo filterInfo, Map<String, Object> cadreFileCommonFilterBaseDataId) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        List<QFilter> filters = filterInfo.getHeadFilters();

        for (QFilter filter : filters) {
            String property = filter.getProperty();
            // 按字段类型处理过滤条件
            HANDLER_MAP.forEach((type, fieldList) -> {
                if (fieldList.contains(property)) {
                    QFilterHandlerEnum.handleQFilter(type, filter);
                    LOG.info("CadreFileReportListPlugin.queryBatchBy---hrpi_pereduexp_schoolsystem");
                }
            });
            // Nested filters get the same type handling as the head filter they hang under.
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                QFilter nestFilter = nest.getFilter();
                HANDLER_MAP.forEach((type, fieldList) -> {
                    if (fieldList.contains(nestFilter.getProperty())) {
                        QFilterHandlerEnum.handleQFilter(type, nestFilter);
                    }
                });
            }

            // 将下划线形式的属性名转为点分形式，例如：hrpi_empentrel_startdate -> hrpi_empentrel.startdate
            if (HRStringUtils.isNotEmpty(property) && property.contains("_")) {
                String s1 = handleQFilterProperty(property);
                filter.__setProperty(s1);
                // Nested properties are renamed only inside this branch, that is only when the
                // head property itself contains an underscore.
                for (QFilter.QFilterNest temp : nests) {
                    String nestProperty = temp.getFilter().getProperty();
                    if (HRStringUtils.isNotEmpty(nestProperty) && nestProperty.contains("_")) {
                        temp.getFilter().__setProperty(handleQFilterProperty(nestProperty));
                    }
                }
            }
        }

        qFilterList.addAll(filters);
        qFilterList.add(CadreFileReportRepository.handleFilter(filterInfo, cadreFileCommonFilterBaseDataId));
        // Always added last, so only cadres with an appointment/removal relation are returned,
        // whatever the user filters are.
        addAppRemFilterNull(qFilterList);
        return qFilterList;
    }

    private static void addAppRemFilterNull(List<QFilter> qFilterList) {
        // Keeps rows whose appointment/removal relation id exists, dropping cadres without any
        // such record.
        QFilter appointRemoveRelFilter = new QFilter("hrpi_appointremoverel.id", "is not null", null);
        qFilterList.add(appointRemoveRelFilter);
    }

    /**
     * The first two underscore parts stay joined as the entity name and each remaining part
     * becomes a dotted path segment; for example "soecs_cafilenontsprop_age" gives
     * "soecs_cafilenontsprop.age".
     */
    private String handleQFilterProperty(String temp) {
        String[] key = temp.split("_");
        StringBuilder sb = new StringBuilder(key[0]);
        sb.append('_');
        sb.append(key[1]);
        sb.append('.');
        for (int i = 2; i < key.length; i++) {
            sb.append(key[i]);
            if (i != key.length - 1) {
                sb.append('.');
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataSet query(ReportQueryParam param, Object o) throws Throwable {
        IReportBatchQueryInfo queryInfo = param.byBatchInfo();
        List<Row> rows = queryInfo.getCurrentBatchRows();
        // With no batch rows there is nothing to look up; an empty data set with no fields is
        // returned instead of running the entity query.
        if (rows == null || rows.isEmpty()) {
            LOG.info("CadreFileReportListPlugin.query,not found batch rows");
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }

        LOG.info("CadreFileReportListPlugin.query---begin query");
        long t = System.currentTimeMillis();
        Set<Long> currentBatchQueryId = new HashSet<>();
        StopWatch stopWatch = new StopWatch();
        DataSet dataSet;
        try {
            FilterInfo filterInfo = param.getFilter();
            stopWatch.start();
            reportPlanId = filterInfo.getLong("report");
            Set<String> fieldSet = getQueryFields();

            // getQueryFields returns an empty set when the report plan has no configured fields.
            // In that case the id and the sort numbers that the ordering below needs are queried.
            if (CollectionUtils.isEmpty(fieldSet)) {
                // getQueryFields returns a new mutable set, so these adds are allowed; id and both
                // sort numbers are needed by the id filter and the orderBy below.
                fieldSet.add("id");
                fieldSet.add("rulesortnum");
                fieldSet.add("usersortnum");
            }

            // Assigned before the query so the finally block can log the batch size even when a
            // later step fails.
            currentBatchQueryId = getQueryIdList(rows);
            String[] fields = fieldSet.toArray(new String[0]);

            // 从param中获取 CadreFileCommonFilterPlugin插件中创建的插件对象的主键id
            Map<String, Object> cadreFileCommonFilterBaseDataId =
                    (Map<String, Object>) param.getCustomParam().get("cadreFileCommonFilterBaseDataId");

            // Restricts the row query to this batch's ids while reapplying the repository filter
            // and relation filter used when the keys were collected.
            dataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, String.join(",", fields),
                    new QFilter[] {new QFilter("id", "in", currentBatchQueryId), new QFilter("1", "=", "1"),
                            CadreFileReportRepository.handleFilter(filterInfo, cadreFileCommonFilterBaseDataId)},

                    getOrderByKey(param), CadreFileReportRepository.relationMapFilter(filterInfo));
            logDataSet(dataSet, 1);
            stopWatch.split();
            LOG.info("CadreFileReportListPlugin." + "query.queryById cost:{}", stopWatch.toSplitString());

            String[] groupFieldKey = getAppRemGroupFields();
            // Wraps the rows so job.information exists as a column even though it is not a stored
            // field; the grouping step below fills it.
            dataSet = new NotDBFieldDataSet((AbstractDataSet) dataSet, "job.information");
            logDataSet(dataSet, 2);
            // Rows are grouped by the keys from getAppRemGroupFields, and
            // AppRemReduceGroupFunctionWithCollector reduces each group to one output row using
            // the wrapped row meta.
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(groupFieldKey);
            dataSet = groupbyDataSet.reduceGroup(new AppRemReduceGroupFunctionWithCollector(dataSet.getRowMeta()));
            logDataSet(dataSet, 3);
            // The grouping step is followed by a fixed sort on rule then user sort number, so
            // within a batch this order applies even when the front end sent other sort info.
            dataSet = dataSet.orderBy(new String[] {"rulesortnum asc", "usersortnum asc"});
            logDataSet(dataSet, 4);
            stopWatch.split();
            LOG.info("CadreFileReportListPlugin." + "query.groupByAppRem cost:{}", stopWatch.toSplitString());

            // 处理计算字段
            dataSet = calculate(dataSet, filterInfo, fieldSet);
            logDataSet(dataSet, 5);
            stopWatch.split();
            LOG.info("CadreFileReportListPlugin." + "query.calculateDataSet cost:{}", stopWatch.toSplitString());
            return dataSet;
        } finally {
            LOG.info(MessageFormat.format(
                    "CadreFileReportListPlugin.query---end query by batch,current size={0},executeTime={1} ms.",
                    currentBatchQueryId.size(), System.currentTimeMillis() - t));
        }
    }

    private void logDataSet(DataSet dataSet, int logIndex) {
    }

    private String[] getAppRemGroupFields() {
        // Looked up through ServiceFactory and wrapped in a plugin proxy, so an
        // ICadreFileReportAppRemSplicingService extension can take part in choosing the group
        // keys.
        CadreFileReportAppRemSplicingServiceImpl appRemSplicingService = (CadreFileReportAppRemSplicingServiceImpl) ServiceFactory.getService(
                CadreFileReportAppRemSplicingServiceImpl.class);
        HRPluginProxy<ICadreFileReportAppRemSplicingService> proxy =
                HRPlugInProxyFactory.create(appRemSplicingService, ICadreFileReportAppRemSplicingService.class,
                        ICadreFileReportAppRemSplicingService.class.getName(), null);
        // The proxy returns a list of results; the first entry is used as the group field keys.
        return proxy.callReplaceIfPresent(
                        pluginService -> ((ICommonCadreFileReportAppRemSplicingService)pluginService).getGroupFieldsKey())
                .get(0);
    }

    /**
     * Column 0 of each batch row is the id, as built by buildBatchDataSet; the set drops duplicate
     * ids.
     */
    public Set<Long> getQueryIdList(List<Row> rows) {
        Set<Long> currentBatchQueryId = Sets.newHashSetWithExpectedSize(BATCH_COUNT);
        for (Row row : rows) {
            Long pk = row.getLong(0);
            currentBatchQueryId.add(pk);
        }
        return currentBatchQueryId;
    }

    /**
     * Built-in computed fields are handled first, then extension ones, so an extension can see the
     * columns added here.
     */
    private DataSet calculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        // 处理本插件计算字段
        dataSet = addCalculate(dataSet, filterInfo, queryFieldSet);

        // 处理扩展插件计算字段
        dataSet = CadreFileReportExtCommon.addExtCalculate(dataSet, filterInfo, queryFieldSet);

        return dataSet;
    }

    private DataSet addCalculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        if (dataSet == null) {
            LOG.info("CadreFileReportListPlugin.addCalculate dataset is null");
            return dataSet;
        }
        // The map step runs only when some computed column was requested, so the common case skips
        // an extra pass over the rows.
        if (hasCalculateField(queryFieldSet)) {
            // Age is calculated against the query date from the filter, not the current date.
            Date queryDate = CadreFileReportRepository.getQueryDate(filterInfo);
            Map<String, Object> calculateColumnDate = new HashMap<>(16);
            if (queryFieldSet.contains("soecs_cafilenontsprop.age")) {
                calculateColumnDate.put("soecs_cafilenontsprop.age", queryDate);
            }
            dataSet = dataSet.map(new DynamicCalculateMapFunction(dataSet.getRowMeta(), calculateColumnDate));
        }

        return dataSet;
    }

    private boolean hasCalculateField(Set<String> queryFieldSet) {
        for (String column : CALCULATE_COLUMN_MAP.keySet()) {
            if (queryFieldSet.contains(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty set when the plan has no configured fields; otherwise the order is id,
     * configured fields, both sort numbers, then source fields for computed columns, splice fields
     * and extension fields.
     */
    private Set<String> getQueryFields() {
        Set<String> fieldSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Map<String, String> fieldMap = ReportDisplayDomainService.getField(reportPlanId);
        if (fieldMap.size() < 1) {
            return fieldSet;
        }

        fieldSet.add("id");
        fieldSet.addAll(fieldMap.keySet());
        fieldSet.add("rulesortnum");
        fieldSet.add("usersortnum");
        addCalculateField(fieldSet);
        // Must follow the configured fields, since it checks whether job.information was
        // configured.
        addAppRemField(fieldSet);
        CadreFileReportExtCommon.addExtQueryFields(fieldSet);
        return fieldSet;
    }

    /**
     * 添加任免拼接需要的字段
     */
    private void addAppRemField(Set<String> fieldSet) {
        CadreFileReportAppRemSplicingServiceImpl service = new CadreFileReportAppRemSplicingServiceImpl();
        // When job.information is shown, every part the splice needs is queried: position type,
        // company and admin organisation names and ids, position, standard position and job names.
        if (fieldSet.contains("job.information")) {
            fieldSet.add(service.getPositionType());
            fieldSet.add(service.getCompanyName());
            fieldSet.add(service.getCompanyId());
            fieldSet.add(service.getAdminOrgName());
            fieldSet.add(service.getAdminOrgId());
            fieldSet.add(service.getPositionName());
            fieldSet.add(service.getStdPositionName());
            fieldSet.add(service.getJobName());
        }
    }

    /**
     * Works on the set as built so far, so only computed columns already present pull in their
     * source columns.
     */
    private void addCalculateField(Set<String> fieldSet) {
        for (Map.Entry<String, List<String>> entry : CALCULATE_COLUMN_MAP.entrySet()) {
            if (fieldSet.contains(entry.getKey())) {
                fieldSet.addAll(entry.getValue());
            }
        }
    }

    private DataSet buildBatchDataSet(List<Object> data) {
        // The single Long "id" column matches row.getLong(0) in getQueryIdList.
        RowMeta meta = new RowMeta(new Field[] {new Field("id", DataType.LongType)});
        DataSetBuilder builder = Algo.create(this.getClass().getName()).createDataSetBuilder(meta);
        for (Object pk : data) {
            builder.append(new Object[] {pk});
        }
        return builder.build();
    }

    /**
     * The front-end sort, when given, is used for the key query and the row query; otherwise rule
     * sort number then user sort number.
     */
    private String getOrderByKey(ReportQueryParam param) {
        // 优先取前端传递的排序字段
        String sortInfo = param.getSortInfo();
        if (sortInfo != null) {
            return sortInfo;
        }
        return "rulesortnum asc,usersortnum asc";
    }

    /**
     * Groups filter properties, in underscore form, by the kind of type handling
     * QFilterHandlerEnum applies to them; getQFilter matches head and nested filter properties
     * against these lists.
     */
    private static final Map<QFilterHandlerEnum, List<String>> HANDLER_MAP;
    static {
        HANDLER_MAP = Maps.newHashMapWithExpectedSize(QFilterHandlerEnum.values().length);
        HANDLER_MAP.put(QFilterHandlerEnum.NUMBER, Lists.newArrayList("soecs_cafilenontsprop_age", "hrpi_pertsprop_childrennumber"));
        HANDLER_MAP.put(QFilterHandlerEnum.DATE, Lists.newArrayList("hrpi_pernontsprop_birthday",
                "hrpi_pernontsprop_beginservicedate",
                "hrpi_perregion_joinpartydate",
                "hrpi_empposorgrel_enddate",
                "hrpi_empposorgrel_startdate",
                "hrpi_pereduexp_gradutiondate",
                "hrpi_perprotitle_awardtime",
                "hrpi_empentrel_startdate",
                "hrpi_empentrel_enddate",
                "hrpi_empentrel_lastworkdate",
                "hrpi_empcadre_startdate",
                "hrpi_empcadre_enddate",
                "hrpi_perocpqual_gettime"));
        HANDLER_MAP.put(QFilterHandlerEnum.DECIMAL, Lists.newArrayList("hrpi_empentrel_servicelength", "hrpi_pereduexp_schoolsystem"));
    }
}
