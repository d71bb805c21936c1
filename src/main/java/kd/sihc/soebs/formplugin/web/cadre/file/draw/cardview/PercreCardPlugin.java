/*
 * Shows a person's credential records as cards and controls their deletion and image display.
 * Before binding, the person id comes from the show parameters, and the hrpi_percre rows of that
 * person are queried with the major credential first and then the newest. They are compared with
 * the card data, and the card layout and attachment settings are applied through defineSpecial.
 * Two label hooks handle the ismajor field: one shows a localized text for the major credential,
 * and the other decides label creation from its value. A major credential cannot be deleted, and
 * the image check gives true, false or null depending on the credential type, its attachments and
 * its two image fields.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.BeforeCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

public class PercreCardPlugin extends AbstractCardDrawEdit {
    // 是否主证件
    public static final String IS_MAJOR = "ismajor";

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        // The base class builds the bind object first, and its data map feeds the field list built
        // below.
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        // 自定义参数获取
        FormShowParameter formShowParameter = preBindDataVo.getFormShowParameter();
        // May be null when the parameter is missing, and zero is treated the same way in the guard
        // below.
        Long person = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("person"));
        // 来自主页面时隐藏边距面板
        if (AttacheHandlerService.getInstance().judgeIsMain(formShowParameter)) {
            // This runs before the person check, so the margin panel is hidden even when no
            // records are loaded.
            getView().setVisible(Boolean.FALSE, new String[]{"marginflexpanelap"});
        }
        // 防止出现问题先验证参数，再进行方法执行
        if(person == null || person == 0){
            // With no person there is no query and no defineSpecial call, so the card settings
            // below are not applied.
            return preBindDataVo;
        }
        // 数据库的数据和卡片数据比对对象
        CardViewCompareVo compareVo = new CardViewCompareVo("",
                "credentialstype", IS_MAJOR,
                "percardname,number,expirationdate",
                "faceimage,reverseimage,attachmentpanelap_std");
        //需要查询的单据体的字段
        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(), compareVo));
        QFilter personFilter = new QFilter("person","=", person);
        // The query is filtered by person only, so every credential of that person is loaded.
        QFilter[] conFilter = {personFilter};
        // Sorting by ismajor descending puts the major credential first, and createtime descending
        // puts newer rows before older ones.
        QueryDbVo queryDbVo = new QueryDbVo(conFilter, fields, "hrpi_percre",
                "ismajor desc, createtime desc");
        // 单独修改与默认情况不同的地方
        childPointModify(new CardBindDataDTO(getModel(), getView(), args, compareVo, getTimeMap(), queryDbVo));
        // 数据库查对比
        queryAndAssDataFromDb(queryDbVo);
        // 启用附件相关
        defineSpecial(new DefineSpecialVo(false, null, null, "shamedit_", "shamdel_"));
        return preBindDataVo;
    }

    @Override
    protected boolean customChangeLabelValue(BeforeCreatVo beforeCreatVo) {
        Map<String, Object> dataMap = beforeCreatVo.getDataMap();
        Map<String, Object> labMap = beforeCreatVo.getLabMap();
        Map<String, String> relMap = beforeCreatVo.getRelMap();
        // The label map's number entry holds the field key that this label shows.
        String key = (String) labMap.get("number");
        // 主证件的标签显示为“主证件”
        if (IS_MAJOR.equals(key)) {
            Object major = dataMap.get(key);
            if (major instanceof Boolean) {
                if ((Boolean) major) {
                    // Only a Boolean true value gets the localized major-credential text, while
                    // false or a non-Boolean value leaves relMap unchanged.
                    relMap.put(key, ResManager.loadKDString("主证件","PercreCardPlugin_0", "sihc-soebs-formplugin",new Object[0]));
                }
            }
        }
        // The result is always false, and the only effect of this method is the relMap entry
        // above.
        return false;
    }

    @Override
    protected boolean createLabel(BeforeCreatVo beforeCreatVo) {
        Map<String, Object> labMap = beforeCreatVo.getLabMap();
        Map<String, Object> dataMap = beforeCreatVo.getDataMap();
        // Returns true only when the label is for ismajor and its value is Boolean false, so every
        // other field or a non-Boolean value gives false.
        String field = (String) labMap.get("number");
        boolean flag = false;
        // 非主证件时返回true
        if (IS_MAJOR.equals(field)) {
            Object major = dataMap.get(field);
            if (major instanceof Boolean) {
                if (!(Boolean) major) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo defineSpecialVo) {
        // Starts from the base map and then adds or overwrites the keys below.
        Map<String, Object> timeMap = super.defineSpecial(defineSpecialVo);
        // Fixes the card mode, the width of each card and the content margin for credential cards.
        timeMap.put("card", "1");
        timeMap.put("cardwidth", "420px");
        timeMap.put("margincontent", "96%");
        //是否有附件
        timeMap.put("attach", Boolean.TRUE);
        //动态字段内容控标识
        timeMap.put("dyfield", "dyfield");
        // Names the fields that hold the front and back images of the credential.
        timeMap.put("imagetypeface", "faceimage");
        timeMap.put("imagetypeback", "reverseimage");

        //新增重置
        timeMap.put("resetap",Boolean.TRUE);
        // 附件
        timeMap.put("delattach","attachmentpanelap_std");
        timeMap.put("delattachform","hrpi_percre");
        timeMap.put("viewshowdialog","1");
        return timeMap;
    }

    @Override
    protected void handlerDel(String labelName) {
        // The record id is the text after the last underscore, so "shamdel_123" gives "123", and a
        // name with no underscore is used whole.
        String id = labelName.substring(labelName.lastIndexOf('_') + 1);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_percre");
        DynamicObject dy = serviceHelper.queryOne(id);
        boolean isMajor = dy.getBoolean(IS_MAJOR);
        // The major flag is read from the stored record, not from the card data.
        if (isMajor) {
            getView().showErrorNotification(ResManager.loadKDString("主证件不可删除。","PercreCardPlugin_1", "sihc-soebs-formplugin",new Object[0]));
            // Releases the view's operation mutex on this path, because the base delete is not
            // called.
            MutexHelper.release(this.getView());
        } else {
            // Only credentials that are not major reach the base delete.
            super.handlerDel(labelName);
        }
    }

    @Override
    protected Boolean isImageAttachment(Map<String,Object> dataMap){
        // When present, the credential type is a DynamicObject whose id is read below.
        Object credentialstype = dataMap.get("credentialstype");
        if (HRObjectUtils.isEmpty(credentialstype)){
            // A row with no credential type counts as an image attachment.
            return true;
        }
        long id = ((DynamicObject) credentialstype).getLong("id");
        Boolean imageAttachment = true;
        // For the one type id held in the constant, the result depends only on the stored
        // attachments: false when there are any, and null when there are none.
        if (id == HspmCommonConstants.NUMBER_1150_ID.longValue()) {
            List<Map<String, Object>> attTotal =
                    AttachmentServiceHelper.getAttachments("hrpi_percre",(Long)dataMap.get("id"), "attachmentpanelap_std");
            if (attTotal != null && attTotal.size() != 0) {
                imageAttachment = false;
            }else {
                imageAttachment = null;
            }
            return imageAttachment;
        }
        //字段，照片正面、照片反面、（附件）
        if (objectIsBlank(dataMap.get("faceimage")) && objectIsBlank(dataMap.get("reverseimage"))){
            return null;
        }
        return imageAttachment;
    }
    private Boolean objectIsBlank(Object obj){
        // A value is blank when it is null or when its text form is empty.
        return obj == null || HRStringUtils.isEmpty(obj.toString());
    }
}
