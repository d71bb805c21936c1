/*
 * Draws the employee's rotation records (hrpi_rotationinfo) as cards, newest first by start date,
 * then end date, then creation time. When the form is opened from the main page, its flex panel
 * and margin panel are hidden. The bind hook reads the employee id, queries and compares the rows,
 * and applies the attachment settings through defineSpecial. The description content label is made
 * wider, and field visibility is decided by the shared rotation service.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.AfterCreatVo;
import kd.sdk.hr.hspm.common.vo.BeforeCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;
import kd.sihc.soebs.formplugin.web.cadre.file.drawutil.RotAndTemGeneralService;

/**
 * @description: 轮岗绘制卡片
 * @LdType: 卡片
 * @see AbstractCardDrawEdit
 */
public class RotationInfoCardPlugin extends AbstractCardDrawEdit {

    /**
     * Sorts by start date, then end date, then creation time, all descending, so the latest
     * rotation comes first.
     */
    private static final String ORDERBY = "startdate desc,enddate desc,createtime desc";
    /**
     * The time, head and content field groups passed to the compare object, and the text field
     * group is empty.
     */
    private static final String TIMEFIELDS = "startdate,enddate";
    private static final String HEAD_FIELDS = "rotdep,rotcomp,job,position,stposition,rotdeptext,rotcomptext,positiontext";
    private static final String TEXT_FIELDS = "";
    private static final String CONTENT_FIELDS = "rottype,description";
    /**
     * One service instance for each plugin object, used only for field display control.
     */
    RotAndTemGeneralService rotAndTemGeneralService =new RotAndTemGeneralService();

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        // 来自主页面时隐藏弹性面板
        boolean main = AttacheHandlerService.getInstance().judgeIsMain(getView().getFormShowParameter());
        if (main) {
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
        }
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        // 自定义参数获取
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Read from the view's show parameters, and a null or zero id ends the method after the
        // panels are handled.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));
        // 来自主页面时隐藏边距面板
        if (AttacheHandlerService.getInstance().judgeIsMain(formShowParameter)) {
            getView().setVisible(Boolean.FALSE, new String[]{"marginflexpanelap"});
        }
        // 防止出现问题先验证参数，再进行方法执行
        if(employeeId == null || employeeId == 0){
            return preBindDataVo;
        }
        // 数据库的数据和卡片数据比对对象
        CardViewCompareVo compareVo = new CardViewCompareVo(TIMEFIELDS,
                HEAD_FIELDS, TEXT_FIELDS, CONTENT_FIELDS, "attachmentpanelap_std");
        //需要查询的单据体的字段
        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(), compareVo));
        // Only the employee's own rows are queried, in the order given by ORDERBY.
        QFilter[] conFilter = {new QFilter("employee", "=", employeeId)};
        QueryDbVo queryDbVo = new QueryDbVo(conFilter, fields, "hrpi_rotationinfo", ORDERBY);
        // 单独修改与默认情况不同的地方
        childPointModify(new CardBindDataDTO(getModel(), getView(), args, compareVo, getTimeMap(), queryDbVo));
        // 数据库查对比
        queryAndAssDataFromDb(queryDbVo);
        // 启用附件相关
        defineSpecial(new DefineSpecialVo(true, "shamedit_", "shamdel_", null, null));

        // The same bind object from the base class is returned after the query and the card
        // settings.
        return preBindDataVo;
    }

    @Override
    protected void handlerDel(String labelName) {
        // Deletion is left entirely to the base class, with no major-record check as on the
        // credential cards.
        super.handlerDel(labelName);
    }

    @Override
    protected boolean customChangeLabelValue(BeforeCreatVo beforeCreatVo) {
        // The base hook still runs for its effects, but its result is ignored and false is always
        // returned.
        super.customChangeLabelValue(beforeCreatVo);
        return false;
    }

    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo dsVo) {
        Map<String, Object> defineMap = super.defineSpecial(dsVo);
        // The attachment panel and entity used when attachments are deleted with a rotation
        // record.
        defineMap.put("delattach","attachmentpanelap_std");
        defineMap.put("delattachform","hrpi_rotationinfo");
        //是否有附件
        defineMap.put("attach", Boolean.TRUE);
        //新增重置
        defineMap.put("resetap",Boolean.TRUE);

        defineMap.put("viewshowdialog","1");
        return defineMap;
    }

    @Override
    protected void customChangeLabelStyle(AfterCreatVo afterCreatVo) {
        String labType = afterCreatVo.getLabType();
        LabelAp fieldAp = afterCreatVo.getFieldAp();
        // Only content labels whose id contains "description" get a 72% width, and every other
        // label keeps its size.
        if ("content".equals(labType) && fieldAp.getId().contains("description")) {
            LocaleString localeString = new LocaleString("72%");
            fieldAp.setWidth(localeString);
        }
    }

    // 字段显示控制交由通用服务处理
    @Override
    public void controlFieldDisplay(String entityId, DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields) {
        // Delegates with the same entity id, record and field map, so visibility rules live in the
        // shared service.
        rotAndTemGeneralService.controlCardFieldDisp(entityId, dynamicObject,allFields);
    }
}
