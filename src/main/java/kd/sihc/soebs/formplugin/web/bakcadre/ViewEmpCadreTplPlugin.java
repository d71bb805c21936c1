/*
 * Shows a preview of one employee record, the form's "hspm_ermanfile" parameter, printed to PDF
 * with a print template of "hspm_erfilequery" and loaded into an iframe. On new data it picks the
 * template whose id is in the page cache, else the default templates, else any template the user
 * may use; it takes the first of these, sets it in the field and renders it. The field's picker
 * lists only permitted templates other than the current one. Choosing a template renders with its
 * metaId and caches its id; clearing the field puts the old value back. The toolbar's "refresh"
 * item runs the refresh operation.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.template.orgctrl.service.IPrintTemplateService;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * description:员工履历模板预览单据插件
 *
 **/
public class ViewEmpCadreTplPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final IPrintTemplateService PRINT_TEMPLATE_SERVICE = PrintTemplateServiceFactory.getService();

    /**
     * Page cache key for the last chosen template id, stored as text: written in propertyChanged
     * and read in afterCreateNewData.
     */
    private static final String CACHE_PRINT_ID ="printTemplateId";

    /**
     * Loads the template record that is set as the value of the printtemplate field.
     */
    private static final HRBaseServiceHelper MANAGEPRINTTPL_HELPER = new HRBaseServiceHelper("bos_manageprinttpl");

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("toolbarap");
        BasedataEdit printTemplate = this.getView().getControl("printtemplate");
        printTemplate.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String printTplId = getView().getPageCache().get(CACHE_PRINT_ID);
        // 获取当前实体的打印模板列表
        List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE
                .getUserPermPrintTemplateList("hspm_erfilequery");
        //默认查缓存中模板，查到选中，查不到选默认
        List<Map<String, Object>> isDefaults;

        // Ids are compared as strings because the cache holds text.
        if (HRStringUtils.isNotEmpty(printTplId)){
            isDefaults = entityPrtTplList.stream()
                    .filter(map -> printTplId.equals(String.valueOf(map.get("id"))))
                    .collect(Collectors.toList());
        }else {
            // The "isDefault" entry is cast to boolean, so it must be a non-null Boolean.
            isDefaults = entityPrtTplList.stream()
                    .filter(map -> (boolean) map.get("isDefault"))
                    .collect(Collectors.toList());
        }
        // If nothing matched, every permitted template is a candidate. For example, a cached id 42
        // with permitted templates [10, 11] finds no match, so the list becomes [10, 11] and
        // template 10 is used.
        if (HRCollUtil.isEmpty(isDefaults)) {
            isDefaults = entityPrtTplList;
        }
        if (HRCollUtil.isNotEmpty(isDefaults) ) {
            Map<String, Object> printTpl = isDefaults.get(0);
            // The template's id fills the field, while its metaId, not its id, drives the preview.
            long printTemplateId = (long) printTpl.get("id");
            String printMetaId = (String) printTpl.get("metaId");
            this.getModel().setValue("printtemplate",MANAGEPRINTTPL_HELPER.queryOne(printTemplateId));
            setEmpCadreTplPriViewUrl(printMetaId);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        String name = property.getName();
        if ("printtemplate".equals(name)) {
            evt.getFormShowParameter().setCaption(ResManager.loadKDString("员工履历模板", "ViewEmpCadreTplPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            // 获取当前实体的打印模板列表
            List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE
                    .getUserPermPrintTemplateList("hspm_erfilequery");
            // Despite its name, metaId collects each template's "id" entry, which is matched
            // against the "id" filter below.
            List<Long> metaId = entityPrtTplList.stream()
                    .map(stringObjectMap -> (Long)stringObjectMap.get("id"))
                    .collect(Collectors.toList());
            //清除当前选的模板
            DynamicObject selectPrintTpl = (DynamicObject)getModel().getValue("printtemplate");
            // The current template, if one is set, is dropped, so the picker offers only the other
            // permitted templates.
            metaId.removeIf(id -> selectPrintTpl != null && id == selectPrintTpl.getLong("id"));
            evt.getCustomQFilters().add(new QFilter("id", "in", metaId));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("refresh".equals(itemKey)){
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);

        String name = evt.getProperty().getName();
        if ("printtemplate".equals(name)){
            String printMetaId = "";
            // Only the first change in the change set is read.
            DynamicObject newValue = (DynamicObject)evt.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isNotEmpty(newValue)) {
                Long printTplId = newValue.getLong("id");
                List<Map<String, Object>> entityPrintTemplate = PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList("hspm_erfilequery");
                if (ObjectUtils.isNotEmpty(entityPrintTemplate)){
                    Optional<Map<String, Object>> temIdOp = entityPrintTemplate.stream()
                            .filter(stringObjectMap -> printTplId.equals(stringObjectMap.get("id")))
                            .findFirst();

                    if (temIdOp.isPresent()){
                        printMetaId = (String)temIdOp.get().get("metaId");
                        // The cache is updated only when the chosen template is among the
                        // permitted ones.
                        getPageCache().put(CACHE_PRINT_ID,String.valueOf(printTplId));
                    }
                }
                setEmpCadreTplPriViewUrl(printMetaId);
            }else {
                DynamicObject oldValue = (DynamicObject)evt.getChangeSet()[0].getOldValue();
                // Clearing the field puts the previous template back, so the field keeps a value.
                getModel().setValue("printtemplate",oldValue);
            }
        }
    }

    /**
     * Builds one PDF print task for the employee record in the current request language and runs
     * it. It then points the iframe at the platform's print download endpoint, using the task id
     * and the first attachment's id. The argument is a template metaId, not the record id.
     */
    private void setEmpCadreTplPriViewUrl(String printTemplateId){
        Object ermanFileId = this.getView().getFormShowParameter().getCustomParam("hspm_ermanfile");

        PrintTask printTask = new PrintTask();
        printTask.setTplId(printTemplateId);
        printTask.setPkIds(ImmutableList.of(ermanFileId));

        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");

        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        // Only the first attachment detail is used, so execPrint must return at least one.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());

        IFrame iFrame = (IFrame)this.getControl("iframeap");
        iFrame.setSrc(downloadUrl);
    }
}
