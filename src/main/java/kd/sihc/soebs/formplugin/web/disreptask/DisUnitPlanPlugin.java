/*
 * Drives a plan form in which one entry grid lists units by "exeunit". A new record gets defaults:
 * "org" from the current user's first HR business unit, and "disunit" from the company on the
 * user's main position record. The "add" operation opens a multi-select admin-org list, narrowed
 * by the user's data permission, current version, enabled state and units already in the grid. Its
 * close callback, keyed by the same "add" action id, appends the chosen units as rows, capping the
 * grid at 1000. The "msgnotifier" picker is filtered by a data rule built from the unit on the
 * selected grid row.
 */
package kd.sihc.soebs.formplugin.web.disreptask;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 干部报备任务单位填报单位计划plugin
 */
public class DisUnitPlanPlugin extends HRDataBaseEdit implements UploadListener, BeforeF7SelectListener{
	
    /**
     * Shared by every instance; used only to map the current user id to a person id in
     * getCompanyByCurrentUserId.
     */
    private static final HRBaseServiceHelper hrpiPersonuserrel = new HRBaseServiceHelper("hrpi_personuserrel");
    
    private static final Log LOG = LogFactory.getLog(DisUnitPlanPlugin.class);
    
    @Override
    public void registerListener(EventObject e){
    	
        // Both pickers route to beforeF7Select, but that method only adds filters for
        // "msgnotifier", so the "org" picker gets none from this plugin.
        super.registerListener(e);

        //设置选人过滤
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit msgnotifier = this.getView().getControl("msgnotifier");
        msgnotifier.addBeforeF7SelectListener(this);
        

    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        
        if(OperationStatus.ADDNEW.equals(status)){
        	// The "org" cache entry marks that the default was applied, so later runs on the same
        	// page keep whatever org the user has set.
        	if (HRObjectUtils.isEmpty(this.getPageCache().get("org"))) {
                DynamicObject currentUserFirstHrBu = ManageOrgExternalService.getCurrentUserFirstHrBu();
                if(currentUserFirstHrBu == null){
                	// With no HR business unit for the user, org is set empty on purpose.
                	this.getModel().setValue("org", null);
                }else{                
                	this.getModel().setValue("org", currentUserFirstHrBu.get("id"));
                }                
                this.getPageCache().put("org", "org");
            }
        	// disunit is left untouched unless the main-position record exists and carries a
        	// non-null "company".
        	DynamicObject companyInfo = this.getCompanyByCurrentUserId();
        	if(null != companyInfo  && companyInfo.containsProperty("company")
        			&& null != companyInfo.getDynamicObject("company")){
        		this.getModel().setValue("disunit",
        				Long.valueOf(companyInfo.getDynamicObject("company").getLong("id")));
        	}
        }
    }
    
    /**
     * Precondition for "msgnotifier": a grid row must be selected and its "exeunit" filled. Only
     * the first selected row is read, and its primary key seeds the data rule, sub-units included.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    	
    	String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("msgnotifier".equals(propertyName)) {
			EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
			int[] selectRows = entryGrid.getSelectRows();
			DynamicObjectCollection orgEntity = (DynamicObjectCollection) this.getModel()
					.getEntryEntity("entryentity");			
			DynamicObject orgDyn = orgEntity.get(selectRows[0]).getDynamicObject("exeunit");
			
			//获取权限过滤
			QFilter matchDataRule = ((BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class))
					.matchDataRuleForIncludesub((Long)orgDyn.getPkValue());
			//无权限规则时不返回任何数据
			if (matchDataRule != null) {
				beforeF7SelectEvent.getCustomQFilters().add(matchDataRule);				
			} else {
				// A filter on id equal to null matches no rows, so the picker shows an empty list
				// when no rule applies.
				QFilter qFilter = new QFilter("id", "=", null);
		    	  beforeF7SelectEvent.getCustomQFilters().add(qFilter);				
			}			
		}
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The timing is for the log only; the list form opens asynchronously, so rows are added
        // later in closedCallBack.
        if ("add".equals(operateKey)) {
        	Stopwatch stopwatch = Stopwatch.createStarted();
            this.openAdmainOrgF7();
            long milliseconds = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            LOG.info("DisUnitPlanPlugin.openAdmainOrgF7 load milliseconds = {}",milliseconds);
            this.setViewEditAfterOperation();
        }

    }
    
    private void setViewEditAfterOperation() {

        String formId = this.getModel().getDataEntityType().getName();
        boolean audit = HRBaseDataConfigUtil.getAudit(formId);
        
        // When the form type needs no audit, status becomes "A" at once. Resetting the changed
        // flag keeps this programmatic set from counting as an unsaved user edit.
        if (!audit) {

            this.getModel().setValue("status", "A");

            this.getModel().setDataChanged(false);
        }

    }
    
    private void openAdmainOrgF7() {

        // The true argument allows several rows to be picked. The "add" callback id must match the
        // check in closedCallBack, or the selection is dropped.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghr", true);
        showListForm.setFormId("bos_listf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("填报单位", "DisUnitPlanPlugin_0", "sihc-soehrr-formplugin",
                            new Object[0]);
        showListForm.setCaption(title);
        showListForm.setCloseCallBack(new CloseCallBack(this, "add"));
        
        //过滤已经添加过的单位
        DynamicObjectCollection orgEntity = (DynamicObjectCollection) this.getModel().getEntryEntity("entryentity");
        List<Long> orgEntityIds = new ArrayList<>(orgEntity.size());
        // Units already in the grid are excluded further down, so the same unit cannot be added
        // twice.
        orgEntity.forEach(entity -> orgEntityIds.add(entity.getLong("exeunit.id")));
        //设置行政组织数据权限
        Stopwatch stopwatch2 = Stopwatch.createStarted();
        // Asks the permission service which values of the permission dimension the user holds for
        // this app and form. The fixed id and "fillunits" pass through unchanged.
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getEntityDimValue",
                new Object[] { RequestContext.get().getCurrUserId(), "soehrr",
                        this.getView().getFormShowParameter().getFormId(),
                        "47150e89000000ac", "fillunits" });
        long milliseconds2 = stopwatch2.elapsed(TimeUnit.MILLISECONDS);
        LOG.info("IHRCSBizDataPermissionService load milliseconds = {}",milliseconds2);
        // When the user lacks full scope, the list is limited to the permitted ids, parsed from
        // strings to Long. Either way, only current versions are listed.
        if(!result.isAll()){
            Set<String> hasPermOrgs = result.getDimValueIds();
            List<Long> ids = hasPermOrgs.stream().map(Long::parseLong).collect(Collectors.toList());
            QFilter Qfilter = new QFilter("id", "in", ids).and("iscurrentversion", "=", "1");
            showListForm.getListFilterParameter().getQFilters().add(Qfilter);       	
        }else {
        	QFilter Qfilter = new QFilter("iscurrentversion", "=", "1");
        	showListForm.getListFilterParameter().getQFilters().add(Qfilter);
        }
        QFilter qFilter2 = new QFilter("enable", "=", "1");
    	showListForm.getListFilterParameter().getQFilters().add(qFilter2);
        // The exclusion filter is added only when the grid already has rows.
        if (!orgEntityIds.isEmpty()) {
        	QFilter qFilter = new QFilter("id", "not in", orgEntityIds);
        	showListForm.getListFilterParameter().getQFilters().add(qFilter);
        }
        showListForm.getListFilterParameter().setOrderBy("sortcode asc");
        this.getView().showForm(showListForm);
        
        
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("add".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!HRObjectUtils.isEmpty(returnData)) {
                // The setter starts with no fields. Each selected row appends one "exeunit" value,
                // and the batch call turns each value into one new grid row.
                TableValueSetter orgTVS = new TableValueSetter(new String[0]);
                ListSelectedRowCollection returnDataCollection = (ListSelectedRowCollection)returnData;
                
                //校验总数最多不能超过1000
                this.checkFillUnitsSize(returnDataCollection);

                returnDataCollection.forEach(entry -> orgTVS.addField("exeunit", new Object[] {entry.getPrimaryKeyValue()}));

                AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
                model.batchCreateNewEntryRow("entryentity", orgTVS);
            }
        }

    }
    
    //校验选中单位最大值
    private void checkFillUnitsSize(ListSelectedRowCollection returnData) {
	    DynamicObjectCollection entryEntity = (DynamicObjectCollection)this.getModel().getEntryEntity("entryentity");
	    // The cap counts existing rows plus new picks. Example: 990 rows and 25 picks give 1015,
	    // so 15 must go. The loop covers indexes 10 to 24, dropping the last 15 picks and leaving
	    // 10, for exactly 1000.
	    int total = returnData.size() + entryEntity.size();
	    if(total > 1000) {
		    ListSelectedRowCollection needRemoveList = new ListSelectedRowCollection();
		    int needRemoveTotal = total - 1000;
		    for(int i = returnData.size() - needRemoveTotal; i < returnData.size(); i++) {
		    	needRemoveList.add(returnData.get(i));
		    }
		    // Removal is done after the loop, through a second collection, so indexes stay stable
		    // while items are picked.
		    returnData.removeAll(needRemoveList);
		    this.getView().showTipNotification(ResManager.loadKDString("最多可选择1000条数据。", "DisUnitPlanPlugin_1", "sihc-soebs-formplugin", new Object[0]));
	    }
    }
    
    //获取当前人员的管理公司
    private DynamicObject getCompanyByCurrentUserId() {
    	
    	long currUserId = RequestContext.get().getCurrUserId();
    	// Returns null when the user has no person relation, and disunit is then not defaulted.
    	DynamicObject personInfo = hrpiPersonuserrel.queryOne("id,person", new QFilter("user", "=", Long.valueOf(currUserId)).toArray());
    	if (HRObjectUtils.isEmpty(personInfo)) {
            return null;
        }
    	// Only the first main-position record returned is used; an empty result yields null.
    	DynamicObject[] empposorgrel = SihcEmpPosOrgRelService.getInstance()
                .queryMainPosByPersons(Collections.singletonList(personInfo.getLong("person")));
        if (HRArrayUtils.isEmpty(empposorgrel)) {
            return null;
        }
        return empposorgrel[0];
    }

}
