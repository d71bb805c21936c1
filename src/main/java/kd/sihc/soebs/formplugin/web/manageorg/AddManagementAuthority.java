/*
 * Drives the edit form for a cadre management scope. The form has a list of groups
 * ("groupentity"). Each group holds administrative-org rows ("subentryentity") and a
 * cadre-condition row ("cadsubentity"). Clicking a group highlights its card and copies its name
 * and description into the shared "view" fields, and propertyChanged writes edits of those fields
 * back to the selected group. Each "no limit" checkbox clears and disables its matching field.
 * Orgs are picked in a modal list whose result is appended in closedCallBack. Save validation
 * reports missing fields per group, then asks for confirmation when the managed org is referenced.
 * A Yes answer stores "ischeck" in the page cache and re-invokes save so that check is skipped
 * once.
 */
package kd.sihc.soebs.formplugin.web.manageorg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * @Description : 干部管理范围
 */
public class AddManagementAuthority extends HRDataBaseEdit implements RowClickEventListener, BeforeF7SelectListener {

    /**
     * For an existing record (pkId set), drops everything up to the first "-" from the caption;
     * the split limit of 2 keeps later dashes, so "A-B-C" becomes "B-C". A new record gets the
     * localized add-new caption instead.
     */
    @Override public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BaseShowParameter formShowParameter = (BaseShowParameter) args.getFormShowParameter();
        Object pkId = formShowParameter.getPkId();
        String caption = formShowParameter.getCaption();
        if (pkId != null) {
            String[] split = caption.split("-", 2);//去掉标题前缀
            if (split.length > 1) {formShowParameter.setCaption(split[1]);}
        } else {
            args.getFormShowParameter().setCaption(
                ResManager.loadKDString("新增干部管理范围", "AddManagementAuthority_7", "sihc-soebs-formplugin", new Object[0]));
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Row clicks on the group grid reach entryRowClick, which keeps the view fields, the
        // highlight and the enabled states in step with the clicked group.
        EntryGrid entryGrid = this.getView().getControl("groupentity");
        entryGrid.addRowClickListener(this);

        // Each call pairs a field with its "no limit" checkbox; click() below only acts on
        // "addorggroup", so the other keys are handled by the base class.
        this.addClickListeners("cadrecategory","nolimit");
        this.addClickListeners("joblevel","levelnolimit");
        this.addClickListeners("jobgrade","gradenolimit");

        // 添加组织按钮
        Label label = (Label) this.getControl("addorggroup");
        label.addClickListener(this);

        //  管理组织F7 BeforeF7SelectListener
        BasedataEdit manageOrgF7 = (BasedataEdit) this.getView().getControl("manageorg");
        manageOrgF7.addBeforeF7SelectListener(this);
        //  职等F7 BeforeF7SelectListener
        BasedataEdit jobGradeF7 = (BasedataEdit) this.getView().getControl("jobgrade");
        jobGradeF7.addBeforeF7SelectListener(this);

        BasedataEdit jobLevelF7 = (BasedataEdit) this.getView().getControl("joblevel");
        jobLevelF7.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Every picker opened from these three fields gets the custom parameter
        // "struct_project_is_to_all_areas" set to "true".
        evt.getFormShowParameter().setCustomParam("struct_project_is_to_all_areas", "true");
        if ("jobgrade".equals(evt.getProperty().getName()) || "joblevel".equals(evt.getProperty().getName())) {
            // Only the job grade and job level pickers are limited to records whose enable is "1";
            // the management-org picker gets no filter here.
            QFilter qFilter = new QFilter("enable", "=", "1");
            ListShowParameter listShowParameter = (ListShowParameter)evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(qFilter);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        // 更新名称、描述
        if (HRStringUtils.equals(propName,"groupnameview")|| HRStringUtils.equals(propName,"groupdescview") ) {
            // 名称文本被修改
            OrmLocaleValue groupNameView = (OrmLocaleValue) getModel().getValue(propName);
            // 当前选中的分录索引
            int rowIndex = getModel().getEntryCurrentRowIndex("groupentity");
            // Cutting the trailing "view" maps each editor field to its group field:
            // "groupnameview" becomes "groupname" and "groupdescview" becomes "groupdesc". The
            // value is written to the currently selected group row, so one pair of editor fields
            // serves every group.
            getModel().setValue(HRStringUtils.substringBeforeLast(propName,"view"), groupNameView, rowIndex);
        }else if (HRStringUtils.equals(propName,"nolimit")|| HRStringUtils.equals(propName,"levelnolimit")
                  || HRStringUtils.equals(propName,"gradenolimit")) {
            // Maps each checkbox to the field it governs: "nolimit" to "cadrecategory",
            // "levelnolimit" to "joblevel" and "gradenolimit" to "jobgrade".
            String cardName = "cadrecategory";
            if (HRStringUtils.equals(propName,"levelnolimit")) {
                cardName = "joblevel";
            }else if (HRStringUtils.equals(propName,"gradenolimit")) {
                cardName = "jobgrade";
            }


            // Only the first change-set entry is read. The enable calls below use row 0, the
            // single cadsubentity row that entryRowClick and saveGroupValidator also read.
            Object newValue = args.getChangeSet()[0].getNewValue();
            if(newValue.equals(true)) //勾选不限时，对应字段置为灰色
            {   //置灰+置空
                // Clearing before disabling keeps a chosen value from staying alongside a set "no
                // limit" flag. saveGroupValidator only requires the list when the flag is false.
                this.getModel().setValue(cardName,null);
                this.getView().setEnable(Boolean.FALSE, 0, new String[] {cardName});
            } else{
                // Unchecking only re-enables the field; the value cleared earlier is not restored.
                this.getView().setEnable(Boolean.TRUE, 0, new String[] {cardName});
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Dispatches on the operation key. Each validator cancels the operation through
        // args.setCancel(true) and shows its own message.
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 新增组合
        if (HRStringUtils.equals(operateKey,"newgroupentry")) {
            this.addGroupValidator(args);
        } else if (HRStringUtils.equals(operateKey,"deletegroupentry")) {
            /* 删除组合 */
            this.deleteGroupValidator(args);
        } else if (HRStringUtils.equals(operateKey,"save")) {
            saveGroupValidator(args);
        }
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        String key = ((Control) event.getSource()).getKey();
        // 增加组织维度集合按钮
        if ("addorggroup".equalsIgnoreCase(key)) {
            // Opens the org picker; its result comes back through closedCallBack under the action
            // id "subentryentity".
            showOrgGroupF7();
        }
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // View mode hides the fixed-row panel and the add and delete buttons. Add-new mode shows
        // the panel and the add button. Other statuses leave visibility as the form defines it.
        if(status.equals(OperationStatus.VIEW))
        {
            this.getView().setVisible(false, "cardentryfixrowap","addorggroup","deleteorggroup","deleteactivity");
        }
        if (status.equals(OperationStatus.ADDNEW)) {
            this.getView().setVisible(true, "cardentryfixrowap","addorggroup");
        }
        EntryGrid entryGrid = (EntryGrid) this.getControl("groupentity");
        // 默认选中第一条记录
        entryGrid.selectRows(0);
        OrmLocaleValue groupName = (OrmLocaleValue) this.getModel().getValue("groupname",0);
        this.getModel().setValue("groupnameview",groupName);
        OrmLocaleValue groupDesc = (OrmLocaleValue) this.getModel().getValue("groupdesc",0);
        this.getModel().setValue("groupdescview",groupDesc);
        //上面执行了this.getModel().setValue，将会导致持久化界面持有的数据发生变化，调用此方法，重置持久化对象 的改变属性为false
        this.getModel().setDataChanged(false);

    }

    /**
     *  设置分录颜色
     *  @param currentIndex 当前选中分录行
     */
    public void fillActConfigData(int currentIndex){
        // Saves the selected index in the page cache, then recolors every group card. The selected
        // card gets the theme color and the others get black. For example, with 3 rows and
        // currentIndex 1, row 1 is themed while rows 0 and 2 get "#000000".
        this.getPageCache().put("currentIndex",String.valueOf(currentIndex));
        int rowCount = this.getModel().getEntryRowCount("groupentity");
        for(int i = 0 ; i < rowCount; i++){
            String fc ;
            if (i == currentIndex) {// 每行的颜色
                fc = "var(--theme-color)";
            }
            else {
                fc = "#000000";
            }
            // A new nested map is built for each row: {"cardentryflexpanelap1": {"fc": color}},
            // applied as that row's custom properties.
            Map<String, Object> root = new HashMap<>(1);
            Map<String, Object> map = new HashMap<>(1);
            map.put("fc",fc) ;
            root.put("cardentryflexpanelap1", map) ;
            EntryGrid entryGrid = (EntryGrid) this.getControl("groupentity");
            entryGrid.setCustomProperties("groupentity", i, root);
        }
    }

    private void showOrgGroupF7() {
        // 打开行政组织选择列表，排除已选组织
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("haos_adminorghr",true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id "subentryentity" is the key closedCallBack tests to recognize this
        // picker's result.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "subentryentity"));
        listShowParameter.setShowUsed(true);
        // Only orgs with status "C" are offered. Orgs already present in the subentryentity rows
        // the model currently exposes are excluded, so an org already listed is not offered again.
        QFilter qFilter = new QFilter("status", "=","C");
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("subentryentity");
        List<Long> excludeParam = extractParamToList(entryEntity);
        QFilter qFilter1 = new QFilter("id", "not in", excludeParam);
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter1);
        this.getView().showForm(listShowParameter);
    }


    private List<Long> extractParamToList(DynamicObjectCollection entryEntity) {
        // Collects the ids of the admorg values in the given rows. Rows without an admorg are
        // dropped, so an empty or unfilled entry gives an empty list.
        return entryEntity.stream()
                .map(dynamicObject -> {
                    //获取字段
                    DynamicObject admOrgS = dynamicObject.getDynamicObject("admorg");

                    if (admOrgS != null) {
                        return admOrgS.getLong("id");
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("subentryentity")) {
            AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
            // 获取F7弹层返回值
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Closing the picker without a selection returns null or an empty collection, and then
            // no rows are added.
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // New rows are appended after the existing ones. With 2 rows and 3 picks, rows are
            // inserted at indexes 2, 3 and 4. Each new row gets the picked primary key as admorg
            // and starts with includesub false.
            int rowIndex = dataModel.getEntryEntity("subentryentity").size();
            for (ListSelectedRow returnDatum : returnData) {
                Object primaryKeyValue = returnDatum.getPrimaryKeyValue();
                this.getModel().insertEntryRow("subentryentity",rowIndex);
                this.getModel().setValue("admorg",primaryKeyValue,rowIndex);
                this.getModel().setValue("includesub",false,rowIndex);
                rowIndex++;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey,"deletegroupentry")) {
            // After a group is deleted, the grid is re-selected at row 0 only when the current
            // index is 0, and the cached "lastRowIndex" is cleared.
            int currentRowIndex = this.getModel().getEntryCurrentRowIndex("groupentity");
            // 删除第一行的组合默认选中第一行
            if (0 == currentRowIndex) {
                EntryGrid entryGrid = (EntryGrid) this.getControl("groupentity");
                entryGrid.selectRows(0);
            }
            this.getPageCache().put("lastRowIndex",null);
        } else if (HRStringUtils.equals(operateKey,"newgroupentry")) {
            // The new group is the last row, so size - 1 addresses it; with 3 groups that is index
            // 2. Its name is reset to null.
            int size = getModel().getEntryEntity("groupentity").size();
            this.getModel().setValue("groupname",null,size - 1);
        } else if ( HRStringUtils.equals("save",operateKey)
                    && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            // After a successful save, the title becomes the localized prefix plus the record
            // name. That is the same "prefix-name" shape preOpenForm strips at the first "-".
            String message = ResManager.loadKDString("干部管理范围-", "AddManagementAuthority_8", "sihc-soebs-formplugin", new Object[0]);
            String name = this.getView().getModel().getDataEntity().getString("name");
            this.getView().setFormTitle(new LocaleString(message + name));
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In view mode the filter area is never enabled here.
        if(!status.equals(OperationStatus.VIEW)) {
            //加载时控件会执行选中事件 此时判断不是浏览状态才启用控件
            this.getView().setEnable(Boolean.TRUE, new String[]{"filtergridap"});
        }
        // Highlights the clicked group, then loads its name and description into the shared editor
        // fields.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("groupentity");
        fillActConfigData(rowIndex);
        OrmLocaleValue groupName = (OrmLocaleValue) this.getModel().getValue("groupname",rowIndex);
        this.getModel().setValue("groupnameview",groupName);
        OrmLocaleValue groupDesc = (OrmLocaleValue) this.getModel().getValue("groupdesc",rowIndex);
        this.getModel().setValue("groupdescview",groupDesc);
        DynamicObjectCollection cadSubEntity = (DynamicObjectCollection) this.getModel().getValue("cadsubentity", rowIndex);
        // Only the first cadsubentity row is read. Each field is disabled when its flag is set and,
        // outside view mode, enabled again when it is not.
        if(Objects.nonNull(cadSubEntity) && !cadSubEntity.isEmpty() && Objects.nonNull(cadSubEntity.get(0)))
        {
            if(cadSubEntity.get(0).getBoolean("levelnolimit"))
            {//选中时
                // setEnable with index 0 targets the first cadsubentity row. In view mode the
                // field is never re-enabled, but a set flag still disables it.
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{"joblevel"});
            } else if (!status.equals(OperationStatus.VIEW)) {
                this.getView().setEnable(Boolean.TRUE, 0, new String[]{"joblevel"});
            }
            if(cadSubEntity.get(0).getBoolean("gradenolimit"))
            {//选中时
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{"jobgrade"});
            } else if (!status.equals(OperationStatus.VIEW)) {
                this.getView().setEnable(Boolean.TRUE, 0, new String[]{"jobgrade"});
            }
            if(cadSubEntity.get(0).getBoolean("nolimit"))
            {//选中时
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{"cadrecategory"});
            } else if (!status.equals(OperationStatus.VIEW)) {
                this.getView().setEnable(Boolean.TRUE, 0, new String[]{"cadrecategory"});
            }
        }else {
            // A group without a cadsubentity row only has its name reloaded; the enabled states of
            // the three condition fields stay as the previous row left them.
            groupName = (OrmLocaleValue) this.getModel().getValue("groupname",rowIndex);
            this.getModel().setValue("groupnameview",groupName);
        }

    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Handles only the "manageorg" confirmation from saveGroupValidator. On Yes it sets
        // "ischeck" to "1" and runs save again, and the validator reads and clears that flag so
        // the reference check is skipped on that run.
        if (MessageBoxResult.Yes.equals(result) && "manageorg".equals(messageBoxClosedEvent.getCallBackId())) {
            this.getView().getPageCache().put("ischeck","1");
            this.getView().invokeOperation("save");
        }
    }

    /* 新增组合校验 */
    public void addGroupValidator(BeforeDoOperationEventArgs args) {
        // Checks only when the selected group has a name. Adding is refused once there are exactly
        // 20 groups, so at most 20 can exist through this operation. With a null current name the
        // check is skipped.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("groupentity");
        OrmLocaleValue groupName = (OrmLocaleValue) this.getModel().getValue("groupname",currentRowIndex);
        if (null != groupName) {
            DynamicObjectCollection groupEntityGroups = this.getModel().getEntryEntity("groupentity");
            if (groupEntityGroups != null) {
                if(groupEntityGroups.size() == 20){
                    this.getView().showTipNotification(
                            ResManager.loadKDString("新增失败，组合数量须小于20个。", "AddManagementAuthority_1", "sihc-soebs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 删除组合行校验
     */

    public void deleteGroupValidator(BeforeDoOperationEventArgs args) {
        // Checks only when the selected group has a name. Deleting is refused when exactly one
        // group remains, so the form keeps at least one group.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("groupentity");
        OrmLocaleValue groupName = (OrmLocaleValue) this.getModel().getValue("groupname",currentRowIndex);
        if (null != groupName) {
            DynamicObjectCollection activityGroups = this.getModel().getEntryEntity("groupentity");
            if (activityGroups != null) {
                if(activityGroups.size() == 1){
                    this.getView().showTipNotification(
                            ResManager.loadKDString("不可删除，请至少配置一个组合内容。", "AddManagementAuthority_2", "sihc-soebs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }


    /**
     * 保存校验
     */
    public void saveGroupValidator(BeforeDoOperationEventArgs args){
        // The first pass stops at the first group with a null or empty name, shows one tip and
        // returns. The per-group field checks below only run when every group is named.
        DynamicObjectCollection groupEntity = this.getModel().getEntryEntity("groupentity");
        String managerOrgMust = "";
        for (DynamicObject entity : groupEntity) {
            if(Objects.isNull(entity.getString("groupname")) || "".equals(entity.getString("groupname")) ){
                this.getView().showTipNotification(
                        ResManager.loadKDString("请填写组合名称。", "AddManagementAuthority_3", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        List<String> tipStrList = new ArrayList<>(10);
        // For each group, flag A marks missing orgs and flag B marks missing cadre conditions.
        // Both feed one message for that group.
        for (DynamicObject dynamicObject : groupEntity) {
            List<String> mustFillStrList = new ArrayList<>(3);
            boolean chooseA =Boolean.FALSE;
            boolean chooseB = Boolean.FALSE;
            int fillCountGroupEntity = 0;
            DynamicObjectCollection subEntryEntity = (DynamicObjectCollection) dynamicObject.get("subentryentity");
            int subEntryEntitySize = subEntryEntity.size();
            for (DynamicObject object : subEntryEntity) {
                if(Objects.nonNull(object.get("admorg"))){
                    fillCountGroupEntity ++;
                }
            }
            // Orgs count as missing when the group has no org rows or any row lacks an admorg. For
            // example, 3 rows with 2 filled gives 2 != 3, so A is set.
            if(fillCountGroupEntity != subEntryEntitySize || subEntryEntitySize == 0 ){
                managerOrgMust = ResManager.loadKDString("“行政组织”", "AddManagementAuthority_4", "sihc-soebs-formplugin", new Object[0]);
                chooseA = Boolean.TRUE;
            }


            DynamicObjectCollection cadSubEntity = (DynamicObjectCollection) dynamicObject.get("cadsubentity");
            String cadreTypeMust = "";
            Object noLimit, gradeNoLimit, levelNoLimit;
            DynamicObjectCollection cadreCategory, jobGrade, jobLevel;
            // Only the first cadsubentity row is checked. Each of category, job level and job
            // grade is required only when its "no limit" flag is false and its list is empty.
            if(cadSubEntity.size() != 0) {
                DynamicObject cadSubEntityDynamicObject = (DynamicObject)cadSubEntity.get(0);
                noLimit = cadSubEntityDynamicObject.get("nolimit");
                cadreCategory = (DynamicObjectCollection)cadSubEntityDynamicObject.get("cadrecategory");
                gradeNoLimit = cadSubEntityDynamicObject.get("gradenolimit");
                jobGrade = (DynamicObjectCollection)cadSubEntityDynamicObject.get("jobgrade");
                levelNoLimit = cadSubEntityDynamicObject.get("levelnolimit");
                jobLevel = (DynamicObjectCollection)cadSubEntityDynamicObject.get("joblevel");

                if (noLimit == Boolean.FALSE && cadreCategory.size() == 0) {
                    mustFillStrList.add(
                        ResManager.loadKDString("“干部类别”", "AddManagementAuthority_5", "sihc-soebs-formplugin",
                            new Object[0]));
                    chooseB = Boolean.TRUE;
                }
                if (levelNoLimit == Boolean.FALSE && jobLevel.size() == 0) {
                    mustFillStrList.add(
                        ResManager.loadKDString("“职级”", "AddManagementAuthority_9", "sihc-soebs-formplugin",
                            new Object[0]));
                    chooseB = Boolean.TRUE;
                }
                if (gradeNoLimit == Boolean.FALSE && jobGrade.size() == 0) {
                    mustFillStrList.add(
                        ResManager.loadKDString("“职等”", "AddManagementAuthority_10", "sihc-soebs-formplugin",
                            new Object[0]));
                    chooseB = Boolean.TRUE;
                }
                // Missing items are joined with "、" in the order category, level, grade. For
                // example, missing category and grade gives "“干部类别”、“职等”".
                cadreTypeMust = String.join("、", mustFillStrList);
            }else {
                // A group with no cadsubentity row is reported as missing the cadre category only.
                cadreTypeMust = ResManager.loadKDString("“干部类别”", "AddManagementAuthority_5", "sihc-soebs-formplugin", new Object[0]);
                chooseB = Boolean.TRUE;
            }

            // Each message is the group-name prefix followed by the org part, the cadre part, or
            // both joined by '、', and ends with '。'.
            String beginString = String.format(ResManager.loadKDString("请填写%s的", "AddManagementAuthority_6", "sihc-soebs-formplugin", new Object[0]), dynamicObject.getString("groupname"));
            if(chooseA || chooseB){
                StringBuilder errorStringBuilder = new StringBuilder();
                errorStringBuilder.append(beginString);
                if(chooseA && chooseB){
                    errorStringBuilder.
                            append(managerOrgMust).append('、').append(cadreTypeMust).append('。');
                }else if(chooseA){
                    errorStringBuilder.append(managerOrgMust).append('。');
                }else {
                    errorStringBuilder.append(cadreTypeMust).append('。');
                }
                tipStrList.add(errorStringBuilder.toString());
                // Any group with a missing part cancels the save. The loop still goes on, so every
                // incomplete group is reported.
                args.setCancel(true);
            }
        }

        if(tipStrList.size() != 0){
            // A single failure is shown as a tip. Several are listed one per line ("\r\n") in an
            // OK-only dialog with the callback id "show".
            if(tipStrList.size() > 1){
                String tipString = tipStrList.stream().collect(Collectors.joining("\r\n"));
                String msgTitle = ResManager.loadKDString("保存失败", "AddManagementAuthority_11", "sihc-soebs-formplugin", new Object[0]);
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("show", this);
                this.getView().showConfirm(msgTitle, tipString, MessageBoxOptions.OK, ConfirmTypes.Save,confirmCallBacks);
            }else {
                this.getView().showTipNotification(tipStrList.get(0));
            }


        }else {
            // The flag is read and then cleared on every save that passes field validation, so one
            // confirmation covers only the next save.
            boolean confirmed = HRStringUtils.equals(this.getView().getPageCache().get("ischeck"),"1");
            this.getView().getPageCache().put("ischeck",null);
            if (!confirmed) {
                // Loads the management-scope records matching the current id. If a record's
                // manageorg id is used by cadre files or by the cadre to-do list, the save is
                // cancelled and an OK/Cancel dialog with id "manageorg" is shown; confirmCallBack
                // finishes the save on Yes.
                QFilter qFilter = new QFilter("id", "in", this.getModel().getValue("id"));
                DynamicObject[] manageOrgDy = ManageOrgService.getInstance().getManageOrg(qFilter);
                for (DynamicObject manageOrg : manageOrgDy) {
                    List<Long> fileManageOrg = new CadreFileDomainServiceImpl().getUsedManageOrgIdList();
                    List<Long> todoManageOrg = new CadreTodoListDomainServiceImpl().getUsedManageOrgIdList();
                    if (fileManageOrg.contains(manageOrg.getLong("manageorg.id")) ||
                            todoManageOrg.contains(manageOrg.getLong("manageorg.id"))) {
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("manageorg", this);
                        this.getView().showConfirm(ResManager.loadKDString("该干部管理范围已被引用，修改后将会影响新建干部档案的干部管理权组织归属，确认修改？", "MobileSupSignFormPlugin_11", "sihc-soebs-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                        args.setCancel(true);
                    }
                }
            }

        }
    }
}
