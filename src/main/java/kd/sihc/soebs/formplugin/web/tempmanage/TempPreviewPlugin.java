/*
 * Fills the read-only or editable "emailrichtext" editor of a preview form with message content,
 * chosen by the form's custom parameters. With no parameters it shows a template string read from
 * an application cache. With parameters it either shows caller-supplied rich text directly or
 * loads a template record by id and hands it to a scene-specific parser. The parser receives a map
 * from field keys to display labels: fixed localized labels for the scene, plus template variables
 * loaded for the record's use scene.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.control.RichTextEditor;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.tempmanage.impl.DispatchManageImpl;
import kd.sihc.soebs.business.domain.tempmanage.impl.PublicityManageImpl;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.MsgSceneFieldConstants;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soebs.common.enums.TempManageEnum;

/**
 * 模板管理预览界面
 */
public class TempPreviewPlugin extends HRDynamicFormBasePlugin implements TempManageConstants , MsgSceneFieldConstants {
    private static Log LOG = LogFactory.getLog(TempManagePlugin.class);
    private static final TempManageQueryService tempManageQueryService = (TempManageQueryService) ServiceFactory.getService(TempManageQueryService.class);
    /**
     * Field-key-to-label map handed to the parsers; each scene preview replaces it with the map
     * built for that call, so it only reflects the latest preview.
     */
    private Map<String, String> LABEL_VARIABLE_MAP = Maps.newHashMap();
    @Override
    public void registerListener(EventObject event){
        super.registerListener(event);
    }
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // No custom parameters means a plain template preview that is always read-only; any
        // parameter at all switches to the scene preview path.
        if(customParams.isEmpty()) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"emailrichtext"});
            updateTemplateContent();
        }else{
            updateSceneContent(customParams);
        }

    }

    /**
     * Requires "parusescene" and "partemmanage" to be present and numeric: Long.valueOf on their
     * string forms throws otherwise, and a missing key fails on toString before that.
     */
    private void updateSceneContent(Map<String, Object> customParams) {
        Long useScene = Long.valueOf(customParams.get("parusescene").toString());
        Long temManageId = Long.valueOf(customParams.get("partemmanage").toString());
        // A missing "isedit" counts as "0", so the editor stays editable only when the caller
        // passes a value other than "0".
        String isEdit = customParams.get("isedit") != null ? customParams.get("isedit").toString() : "0";
        if ("0".equals(isEdit)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"emailrichtext"});
        }
        String emailContent = "";
        // Caller-supplied "richtext" takes precedence and is shown as is, skipping the template
        // lookup and parsing entirely.
        if(customParams.get("richtext") != null){
            emailContent = customParams.get("richtext").toString();
        }else {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
            // Neither matching constant leaves emailContent empty, so the editor is cleared rather
            // than left untouched.
            if (PUBLICITY_KEY.equals(useScene)) {
                DynamicObject dynamicObject = tempManageQueryService.queryTemManageInfo(temManageId);
                // An empty template record returns early, before the editor is set, so it keeps
                // whatever text it already had.
                if (HRObjectUtils.isEmpty(dynamicObject)) {
                    return ;
                }
                String documentTemplate = dynamicObject.getString("stylerichtext_tag");
                Long useSceneId = dynamicObject.getDynamicObject("usescene").getLong("id");
                getPubCityFieldMap(map);
                // The scene used for variable lookup and parser selection is the one stored on the
                // template record, not the "parusescene" parameter, which only picks this branch.
                LABEL_VARIABLE_MAP = constructLabelVariablesMap(useSceneId, map);
                // The parser service is resolved from the scene id turned into a string and mapped
                // through TempManageEnum; the cast requires that service to be a
                // PublicityManageImpl. This scene passes null where the other scene passes the
                // record's entry rows.
                PublicityManageImpl publicityManageParser = (PublicityManageImpl) ServiceFactory.getService(TempManageEnum.getValue(String.valueOf(useSceneId)));
                emailContent = publicityManageParser.parseMessage(documentTemplate, customParams, LABEL_VARIABLE_MAP,null);
            } else if (OUTMESSAGE_KEY.equals(useScene)) {
                DynamicObject dynamicObject = tempManageQueryService.queryTemManageInfo(temManageId);
                if (HRObjectUtils.isEmpty(dynamicObject)) {
                    return ;
                }
                // Entry rows of the template record, passed to the dispatch parser as its fourth
                // argument.
                DynamicObjectCollection dynObjColl = dynamicObject.getDynamicObjectCollection("entryentity");
                String documentTemplate = dynamicObject.getString("stylerichtext_tag");
                Long useSceneId = dynamicObject.getDynamicObject("usescene").getLong("id");
                getOutMesFieldMap(map);
                LABEL_VARIABLE_MAP = constructLabelVariablesMap(useSceneId, map);
                // Background picture path from the "docbgpic" reference; an empty string when no
                // picture is set.
                String picPath = dynamicObject.getDynamicObject("docbgpic") != null ? dynamicObject.getDynamicObject("docbgpic").getString("picturefield") :"";
                LOG.info("TemPreview.updateSceneContent.picPath:{}", picPath);
                // Added after the variable map is built, so this entry overrides any template
                // variable whose field name is "backgroundimage".
                LABEL_VARIABLE_MAP.put("backgroundimage", picPath);
                DispatchManageImpl temManageParser = (DispatchManageImpl) ServiceFactory.getService(TempManageEnum.getValue(String.valueOf(useSceneId)));
                emailContent = temManageParser.parseMessage(documentTemplate, customParams, LABEL_VARIABLE_MAP,dynObjColl);
            }
        }
        // Both scenes and the "richtext" case end here; only the early returns skip setting the
        // editor.
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        emailRichText.setText(emailContent);
    }

    private void updateTemplateContent() {

        // The template text is read from the "emailtemplate" key of the "tsc_tsrbd_msgtemplate"
        // application cache region and cast to String.
        IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
        String emailTemplate = (String) iAppCache.get("emailtemplate", String.class);
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        emailRichText.setText(emailTemplate);

    }

    /**
     * Adds the fixed publicity field keys with localized labels to the given map; keys already
     * present are overwritten.
     */
    private void getPubCityFieldMap(Map<String, String> map){
        map.put("fullname",
                ResManager.loadKDString("姓名", "TempPreviewPlugin_0", "sihc-soebs-formplugin", new Object[0]));
        map.put("gender",
                ResManager.loadKDString("性别", "TempPreviewPlugin_1", "sihc-soebs-formplugin", new Object[0]));
        map.put("birthdate",
                ResManager.loadKDString("出生年月", "TempPreviewPlugin_2", "sihc-soebs-formplugin", new Object[0]));
        map.put("nation",
                ResManager.loadKDString("民族", "TempPreviewPlugin_3", "sihc-soebs-formplugin", new Object[0]));
        map.put("poloutlook",
                ResManager.loadKDString("政治面貌", "TempPreviewPlugin_4", "sihc-soebs-formplugin", new Object[0]));
        map.put("higedu",
                ResManager.loadKDString("最高学历", "TempPreviewPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        map.put("workdate",
                ResManager.loadKDString("参加工作日期", "TempPreviewPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        map.put("curposition",
                ResManager.loadKDString("现任岗位", "TempPreviewPlugin_7", "sihc-soebs-formplugin", new Object[0]));
        map.put("appposition",
                ResManager.loadKDString("拟任岗位", "TempPreviewPlugin_8", "sihc-soebs-formplugin", new Object[0]));
        map.put("accdepartment",
                ResManager.loadKDString("受理部门", "TempPreviewPlugin_9", "sihc-soebs-formplugin", new Object[0]));
        map.put("accby",
                ResManager.loadKDString("受理人", "TempPreviewPlugin_10", "sihc-soebs-formplugin", new Object[0]));
        map.put("accphone",
                ResManager.loadKDString("受理电话", "TempPreviewPlugin_11", "sihc-soebs-formplugin", new Object[0]));
        map.put("accmailbox",
                ResManager.loadKDString("受理邮箱", "TempPreviewPlugin_12", "sihc-soebs-formplugin", new Object[0]));
        map.put("pubtitle",
                ResManager.loadKDString("公示标题", "TempPreviewPlugin_13", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * Adds the four fixed dispatch field keys with localized labels to the given map.
     */
    private void getOutMesFieldMap(Map<String, String> map){
        map.put("dispbatchnumber",
                ResManager.loadKDString("发文文号", "TempPreviewPlugin_14", "sihc-soebs-formplugin", new Object[0]));
        map.put("dispbatchtitle",
                ResManager.loadKDString("发文标题", "TempPreviewPlugin_15", "sihc-soebs-formplugin", new Object[0]));
        map.put("dispbatchorg",
                ResManager.loadKDString("落款单位", "TempPreviewPlugin_16", "sihc-soebs-formplugin", new Object[0]));
        map.put("dispbatchdate",
                ResManager.loadKDString("落款日期", "TempPreviewPlugin_17", "sihc-soebs-formplugin", new Object[0]));
    }


    /**
     * Fills and returns the same map it was given, not a copy, so the caller's map and the result
     * are one object.
     */
    private Map<String, String> constructLabelVariablesMap(Long useSceneId , Map<String, String> map){

        DynamicObject[] tempVariables = tempManageQueryService.getTempVariables(useSceneId);

        for (DynamicObject tempVariable : tempVariables) {
            // A template variable whose field name matches a fixed key replaces that key's label:
            // if a variable has fieldname "fullname", its name wins over the localized label set
            // earlier. Duplicate field names among variables keep the last one.
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

}
