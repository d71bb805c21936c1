/*
 * Keeps the variable-mapping entry "varmap_entryentity" in step with two JSON lists in the page
 * cache: the variable names parsed from an uploaded Word file, and the template variables of the
 * chosen business scenario or template. afterBindData clears both cache keys first. For a saved
 * record or a copy, it then refills them from the existing entry rows and the scenario's template.
 * An upload re-reads the file's variables and, when template variables are cached, keeps only the
 * names the template also has. Removing the file falls back to the template variables alone, and
 * scenario or template edits refresh the template cache through showEntryKeys or clear the entry.
 */
package kd.sihc.soebs.formplugin.web.template;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.business.template.KeywordMappingServiceHelper;
import kd.sihc.soebs.business.template.TemplatePluginHelper;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

public class TemplateFormPlugin extends HRDataBaseEdit implements UploadListener {

    /**
     * Key of the attachment panel whose uploads and removals drive afterUpload and afterRemove.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    /**
     * Page cache key for a JSON array of variable names, taken from the uploaded Word file or from
     * existing entry rows.
     */
    private static final String CACHE_WORD_KEY_JSON ="word_key_json";
    /**
     * Page cache key for a JSON object of template variables; its keys are matched against Word
     * variable names, and its values alone build the rows when no Word variables are cached.
     */
    private static final String CACHE_TEMPLATE_KEY_JSON ="template_key_json";
    private static Log LOG = LogFactory.getLog(TemplateFormPlugin.class);

    /**
     重写页面注册事件虚方法
     **/
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Only the first uploaded file's URL is read; any other files in the same event are not
        // parsed.
        Map<String, Object> map = (Map)evt.getUrls()[0];
        //上传文件的url
        String url = (String)map.get("url");

        //解析word变量
        List<String> successWords = KeywordMappingServiceHelper.getKeyWordList(url);
        // The unfiltered list is cached before removeIf runs below, so a later scenario or
        // template change in showEntryKeys can match against every name in the file.
        this.getView().getPageCache().put(CACHE_WORD_KEY_JSON, JSON.toJSONString(successWords));
        LOG.info("TemplateFormPlugin successWords :{}", successWords);

        // With no cached template variables, the entry is left as it is and the word list simply
        // waits in the cache for a later scenario or template change.
        String cacheValue = this.getView().getPageCache().get(CACHE_TEMPLATE_KEY_JSON);
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            Map<String, String> templateMap = JSON.parseObject(cacheValue, Map.class);
            //过滤出满足变量和通知模版的变量
            successWords.removeIf(word -> !templateMap.containsKey(word));
            // Example: file variables [name, age, dept] and template keys {name, dept} leave
            // [name, dept], and the rows are built from those two names together with the template
            // map.
            List<KeyWordMappingEntryParam> keyWordMappingParams = TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(templateMap, successWords);
            if (keyWordMappingParams != null) {
                //渲染word文档变量到前端
                TemplatePluginHelper.createEntryEntity(getView(), keyWordMappingParams);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both keys are cleared on every bind so lists from an earlier record are never matched
        // against this one.
        getPageCache().remove(CACHE_WORD_KEY_JSON);
        getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
        //复制新增，查询变量数据绘制到列表上
        //非复制新增，判断业务场景是哪一个类型：干部简历->查询干部简历表的变量；公示->查询业务模版的变量
        long pkValue = (long) this.getModel().getDataEntity().getPkValue();
        Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
        // A new record opened without the "iscopy" custom parameter skips the refill, so both
        // caches stay empty until an upload or a field change.
        if (pkValue != 0L || isCopy != null) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("varmap_entryentity");
            if (entryEntity != null && entryEntity.size() > 0) {
                // The existing rows' "wordvar" values stand in for the Word file's variables, so a
                // later template change can filter against them without re-reading the file.
                List<String> collect = entryEntity.stream().map(entry -> entry.getString("wordvar")).collect(Collectors.toList());
                getPageCache().put(CACHE_WORD_KEY_JSON, JSON.toJSONString(collect));
            }
            String scenario = (String) this.getModel().getValue("bizscenario");
            WordFileTemplateDomainService word = new WordFileTemplateDomainService();
            Map<String, String> templateMap = new HashMap<>(16);

            // Cadre-resume and appointment-approval scenarios look variables up by this record's
            // own primary key, appointment-record by the print template's "printtplid.id", and
            // public notice or issue document by the business template id.
            if (HRStringUtils.equals(BizScenarioEnum.CADRE_RESUME_99.getType(), scenario)
                    || HRStringUtils.equals(BizScenarioEnum.APPOINTMENT_APPROVAL.getType(), scenario)) {
                Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, pkValue);
                templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
            } else if (HRStringUtils.equals(BizScenarioEnum.APPOINTMENT_RECORD.getType(), scenario)) {
                DynamicObject printTemplate = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("bosprinttemplate");
                if (printTemplate != null) {
                    Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, printTemplate.getString("printtplid.id"));
                    templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
                }
            } else if (HRStringUtils.equals(BizScenarioEnum.PUBLIC_NOTICE.getType(), scenario)
                    || HRStringUtils.equals(BizScenarioEnum.ISSUE_DOCUMENT.getType(), scenario)) {
                // A zero id means no business template is chosen, so templateMap stays empty.
                long templateId = (long) this.getModel().getDataEntity().getLong("biztemplate.id");
                if (templateId != 0L) {
                    Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, templateId);
                    templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);

                }
            }

            // An empty result leaves the template key removed, so a later upload caches its word
            // list without filling the entry.
            if (templateMap != null && templateMap.size() > 0) {
                getPageCache().put(CACHE_TEMPLATE_KEY_JSON, JSON.toJSONString(templateMap));
                LOG.info("TemplateFormPlugin templateMap :{}", templateMap);
            } else {
                LOG.info("TemplateFormPlugin templateMap is null");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        //业务场景发生改变
        if (HRStringUtils.equals("bizscenario", name)) {
            String scenario = (String) this.getModel().getValue("bizscenario");
            // Scenarios "1", "2" and the standard form look variables up by this record's primary
            // key; every other scenario clears the entry and the template cache but keeps the
            // cached Word variables.
            if (HRStringUtils.equals("1", scenario) || HRStringUtils.equals("2", scenario) || HRStringUtils.equals(BizScenarioEnum.STD_FORM.getType(), scenario)) {
                WordFileTemplateDomainService word = new WordFileTemplateDomainService();
                Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, this.getModel().getDataEntity().getPkValue());
                Map<String, String> templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
                // An empty template map clears the entry and returns early instead of letting
                // showEntryKeys build rows from nothing.
                if (templateMap == null || templateMap.size() == 0) {
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
                    return;
                }
                showEntryKeys(templateMap);
            } else {
                //删除已有的关系集合
                this.getView().getModel().deleteEntryData("varmap_entryentity");
                getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
            }
        } else if (HRStringUtils.equals("bosprinttemplate", name) || HRStringUtils.equals("biztemplate", name)) {
            //编辑通知模板/单据模板
            DynamicObject template = (DynamicObject) this.getModel().getDataEntity().getDynamicObject(name);
            String scenario = (String) this.getModel().getValue("bizscenario");
            if (template != null) {
                WordFileTemplateDomainService word = new WordFileTemplateDomainService();
                // The id is held as Object because the business template passes its long id while
                // the print template passes the string "printtplid.id".
                Object templateId = template.getLong("id");
                //如果编辑的是单据模板变量，要特殊处理获取id
                if (HRStringUtils.equals("bosprinttemplate", name)) {
                    templateId = template.getString("printtplid.id");
                }

                Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, templateId);
                Map<String, String> templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
                if (templateMap == null || templateMap.size() == 0) {
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
                    return;
                }
                showEntryKeys(templateMap);

            } else {
                // A cleared template field wipes the entry only when the scenario is "3", "4" or
                // "5" and both template fields are empty; otherwise the current rows stay.
                Object bizTemplate = this.getModel().getValue("biztemplate");
                Object printTemplate = this.getModel().getValue("bosprinttemplate");

                List<String> scenarioList = Arrays.asList("3","4","5");
                //删除某些情况下的关系集合
                if (scenario != null && scenarioList.contains(scenario) && bizTemplate == null && printTemplate == null) {
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);

                }
            }
        }
    }

    /**
     * 变量模板为条件成功，把更新到已有的变量
     * 变量模为条件不成功，把更新变量模板为条件的变量
     */
    private void showEntryKeys(Map<String, String> templateMap) {
        //变量模板中的变量
        getPageCache().put(CACHE_TEMPLATE_KEY_JSON, JSON.toJSONString(templateMap));
        // The new template map is cached before rows are built, so a later upload filters its
        // variables against this map.
        LOG.info("TemplateFormPlugin templateMap : {}", templateMap);
        //变量集合
        String cacheValue = this.getView().getPageCache().get(CACHE_WORD_KEY_JSON);
        List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithCapacity(templateMap.size());
        //有证模板渲染到已有的变量中
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            // With cached Word variables, only names that are also template keys become rows; for
            // example [a, b] against keys {b, c} keeps [b].
            List<String> wordKeyList = JSON.parseArray(cacheValue,String.class);
            //过滤出满足变量和通知模版的变量
            wordKeyList.removeIf(key -> !templateMap.containsKey(key));
            //重新赋值已有的模板
            keyWordMappingParams = TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(templateMap, wordKeyList);
            //渲染word文档变量到前端
            TemplatePluginHelper.createEntryEntity(getView(), keyWordMappingParams);
        } else { //无证模板配置的变量
            // Without Word variables, rows come from the template map's values, not its keys.
            List<String> templateList = new ArrayList<>(templateMap.values());
            keyWordMappingParams = TemplatePluginHelper.template2KeyWordMappingEntryParams(templateList);
            //渲染模板变量到前端
            TemplatePluginHelper.createEntryEntity(getView(), keyWordMappingParams);
        }
    }

    /**
     * Removing the file drops the cached Word variables. The entry is then rebuilt from the cached
     * template values, or emptied when no template variables are cached.
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        //删除已存在的变量
        getPageCache().remove(CACHE_WORD_KEY_JSON);
        String templateCache = getPageCache().get(CACHE_TEMPLATE_KEY_JSON);
        //删除word文档后，如果变量模板中有变量。
        if (HRStringUtils.isNotEmpty(templateCache)) {
            Map<String, String> templateMap = JSON.parseObject(templateCache, Map.class);
            List<String> templateList = new ArrayList<>(templateMap.values());
            List<KeyWordMappingEntryParam> keyWordMappingEntryParams = TemplatePluginHelper.template2KeyWordMappingEntryParams(templateList);
            //重新赋值，渲染到变量列表中
            TemplatePluginHelper.createEntryEntity(getView(), keyWordMappingEntryParams);
        } else {
            //模板变量缓存为空时，直接删除变量分录
            this.getView().getModel().deleteEntryData("varmap_entryentity");
        }
    }
}
