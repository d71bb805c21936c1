/*
 * Filters the researcher list by plan and task ids passed as custom show parameters, prepares
 * display text for two list columns, and routes hyperlink clicks to other forms. Before each page
 * is packaged, beforePackageData fills two id-keyed maps: attachment count labels and joined
 * recommending-organisation texts. packageData then reads those maps cell by cell, so it relies on
 * beforePackageData having run for the same page. Hyperlink clicks open one of three targets: the
 * attachment viewer, the linked report approval bill, or the researcher detail form.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * 调研人员列表，表单插件层
 */
public class ResearcherListPlugin extends HRDynamicListBasePlugin {

    private static final Log logger = LogFactory.getLog(ResearcherListPlugin.class);
    /**
     * Researcher id to its formatted attachment label. Entries are only ever added or overwritten,
     * so rows from earlier pages stay in the map.
     */
    private final Map<Long, String> attachmentCountMap = new HashMap<>(1000);

    /**
     * Researcher id to the comma-joined recommending-organisation texts of that researcher.
     */
    private final Map<Long, String> textsMap = new HashMap<>(1000);
    private static final AttachmentService ATTACHMENT_SERVICE
            = (AttachmentService) ServiceFactory.getService(AttachmentService.class);
    private ResearcherQueryService researcherQueryService =
            (ResearcherQueryService)ServiceFactory.getService(ResearcherQueryService.class);

    private static final ReportApprQueryService reportApprQueryService =
            (ReportApprQueryService) ServiceFactory.getService(ReportApprQueryService.class);


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Either parameter may be absent, and a null value skips its filter. When both are given,
        // both filters are added, so rows must match the plan and the task.
        Long researcherPlanId = (Long) this.getView().getFormShowParameter().getCustomParam("researcherPlanId");
        Long researcherTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("researcherTaskId");
        if (Objects.nonNull(researcherPlanId)) {
            e.addCustomQFilter(new QFilter("researchplan.id","=", researcherPlanId));
        }
        if (Objects.nonNull(researcherTaskId)) {
            e.addCustomQFilter(new QFilter("researchtask.id","=", researcherTaskId));
        }

    }





    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        DynamicObjectCollection collection = e.getPageData();
        // The researchers on the current page are reloaded by id so that their recominfo entries
        // can be read.
        List<Long> dataIds = collection.stream().map(col -> col.getLong("id")).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = researcherQueryService.queryResearchers(dataIds);
        for (DynamicObject dynObj : dynamicObjects) {
            DynamicObjectCollection dynObjColl = dynObj.getDynamicObjectCollection("recominfo");
            StringJoiner j = new StringJoiner(",");
            for (DynamicObject dynEntity : dynObjColl) {
                // Empty texts are skipped. For example, entries "A", "" and "B" give "A,B". A
                // researcher with no non-empty entry maps to "".
                if (!HRObjectUtils.isEmpty(dynEntity.get("recomorgtext"))) {
                    j.add(String.valueOf(dynEntity.get("recomorgtext")));
                }
            }
            textsMap.put(dynObj.getLong("id"), j.toString());
        }

        List<String> researchIdList = collection.stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        // The ids are passed as strings, but the returned counts are keyed by Long id. The "0"
        // argument matches the value passed to showAttParameter.
        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(researchIdList, "0");
        for (DynamicObject object : collection) {

            // A row missing from the count map counts as 0. The count fills the %s placeholder, so
            // 3 gives "附件3".
            Long attachmentNum = Optional.ofNullable(attNumberMap.get(object.getLong("id"))).orElse(0L);
            attachmentCountMap.put(object.getLong("id"), ResManager.loadKDString("附件%s", "ResearcherListPlugin_0", "sihc-soebs-formplugin", attachmentNum));
        }
        // Both whole maps, including entries kept from earlier pages, are stored in the page cache
        // as JSON under these two keys.
        this.getPageCache().put("attachmentsize", JSONObject.toJSONString(attachmentCountMap));
        this.getPageCache().put("recomorgtexts", JSONObject.toJSONString(textsMap));
    }


    @Override
    public void packageData(PackageDataEvent pkd) {
        super.packageData(pkd);
        // Runs once per cell. Only the attachmentcount and recomorgtexts columns get a format
        // value. A row id missing from the map sets a null value.
        String fieldKey = ((AbstractColumnDesc) pkd.getSource()).getFieldKey();
        // The id is converted through toString to a Long, so the lookup works whatever numeric
        // type the row holds.
        Object id = pkd.getRowData().get("id");
        if (fieldKey.equals("attachmentcount")) {
            String size = attachmentCountMap.get(Long.valueOf(id.toString()));
            pkd.setFormatValue(size);
        }
        if (fieldKey.equals("recomorgtexts")) {
            String text = textsMap.get(Long.valueOf(id.toString()));
            pkd.setFormatValue(text);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("attachmentcount",fieldName)) {
            // Each handled column cancels the default hyperlink behaviour and opens its own target
            // instead.
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            ATTACHMENT_SERVICE.showAttParameter(listView, fileId, "0");
        }else if (HRStringUtils.equals("reportapprbillno",fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long) listView.getFocusRowPkId();
            DynamicObject[] researchers = researcherQueryService.queryResearchers(Collections.singletonList(fileId));
            // The first researcher returned is used. Its reportapprid is read as a string and then
            // parsed to a Long for the lookup.
            String appFormId = researchers[0].getString("reportapprid");
            DynamicObject reportApprById = reportApprQueryService.getReportApprById(Long.valueOf(appFormId));
            // When no report approval bill is found, the click does nothing.
            if(reportApprById!=null){
                String billStatus = reportApprById.getString("billstatus");
                // For bills in status A or G, only the bill's creator may open them. Any other
                // user gets a tip notification and no form is opened.
                boolean ownStatus = "A".equals(billStatus)|| "G".equals(billStatus);
                if(ownStatus && UserServiceHelper.getCurrentUserId()!=reportApprById.getDynamicObject("creator").getLong("id")){
                    this.getView().showTipNotification(ResManager.loadKDString("无后备呈报单的权限。", "ResearchTaskListPlugin_7", "sihc-soebs-formplugin",new Object[0]));
                    return;
                }
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("soebs_reportappr");
                // The list page id, the column key and the row pk are joined, so each row and
                // column gets a distinct page id.
                formShowParameter.setPageId(listView.getPageId() + "reportapprbillno" + listView.getFocusRowPkId().toString());
                formShowParameter.setCaption(ResManager.loadKDString("后备呈报单", "ResearcherListPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                formShowParameter.setStatus(OperationStatus.EDIT);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPkId(appFormId);
                this.getView().showForm(formShowParameter);
            }

        }else if(HRStringUtils.equals("fullname",fieldName)){
            args.setCancel(true);
            IListView listView = (IListView) getView();
            long fileId = (long) listView.getFocusRowPkId();
            DynamicObject[] researchers = researcherQueryService.queryResearchers(Collections.singletonList(fileId));
            BillShowParameter formShowParameter = new BillShowParameter();
            formShowParameter.setFormId("soebs_researcherdeta");
            formShowParameter.setPageId(listView.getPageId() + "fullname" + listView.getFocusRowPkId().toString());
            formShowParameter.setCaption(String.format(ResManager.loadKDString("调研人员-%s",
                    "ResearcherView_2", "sihc-soebs-formplugin", new Object[0]),researchers[0].getString("fullname")));
            formShowParameter.setStatus(OperationStatus.VIEW);
            // ResearcherView reads this resourceType and sets the "调研人员-" title from it.
            formShowParameter.setCustomParam("resourceType", ResourceType.SURVER_PLAN_TASK_DET.key);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setPkId(fileId);
            this.getView().showForm(formShowParameter);
        }
    }
}
