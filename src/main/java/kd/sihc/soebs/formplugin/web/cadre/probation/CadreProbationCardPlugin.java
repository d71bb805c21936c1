/*
 * Builds a timeline card of one employee's records for the form named by the page's mapping
 * parameters. Before data binding it checks for an employee id and declares which fields drive the
 * timeline: the time field, the content fields, the two attachment panels and the heading field.
 * It then queries that employee's current-version rows, newest first. Heading labels are rewritten
 * as "display name：value", and the timeline is set to open entries in a dialog, with extra margin
 * and attachments shown.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.common.vo.BeforeCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

/**
 * 转正定级审批 - 卡片插件
 */
public class CadreProbationCardPlugin extends AbstractCardDrawEdit {
    /**
     * 前置绑定modal，处理数据
     */
    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        // The base result carries the form show parameter and the data map used below, and it is
        // what this method returns on success.
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        //处理子集
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(preBindDataVo.getFormShowParameter().getCustomParam("employee"));
        // A missing or zero "employee" custom parameter ends the method with null, before any
        // metadata read, query or timeline setup.
        if (employeeId == null || employeeId == 0L) {
            return null;
        }

        //获取当前卡片页面表单元数据
        FormMetadata entityMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(getMappingFormId(), MetaCategory.Form), MetaCategory.Form);
        //记录卡片页面的非继承字段
        List<String> fieldNameList = entityMetadata.getItems().stream().filter(item -> !item.isInherit()).map(AbstractElement::getKey).collect(Collectors.toList());
        String tabProfileFilds = String.join(",", fieldNameList);

        //确定当前卡片页面读取比对方式
        CardViewCompareVo compareVo = new CardViewCompareVo();
        // "operationdate" places each record on the time axis and is also the sort key of the
        // query below.
        compareVo.setTimeFields("operationdate");
        compareVo.setContentFields("regluarresult,regluardate,occupyactualdate,probationperiod,preregluardate,ptycmmtestartdate,ptycmmteattendnum,ptycmmteagreenum,regwfrview");
        // These attachment panel keys are the same two that the edit and detail plugins load.
        compareVo.setAttachFields("attachmentpanelap_std,attachmentpanelap_reg");
        // 标题字段
        compareVo.setHeadFields("occupyposition");
        // The comparison setup and the base class's timeline map go to childPointModify together
        // with the current model, view and event.
        childPointModify(new CardBindDataDTO(this.getModel(), this.getView(), args, compareVo, super.getTimeMap()));

        // The field translation combines the pre-bind data map with the comparison setup, and both
        // the mapped form id and the queried field list come from it.
        FieldTransVo fieldTransVo = new FieldTransVo(preBindDataVo.getDataMap(), compareVo);
        String mappingFormId = ParamAnalysisUtil.getMappingFormId(fieldTransVo.getTabMap());
        List<String> fields = this.setChildFieldVo(fieldTransVo);

        //初始查询数据
        QFilter[] conFilter = {new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")};
        // Only rows of this employee with iscurrentversion = "1" are loaded, sorted by
        // operationdate descending, so the latest operation comes first.
        queryAndAssDataFromDb(new QueryDbVo(conFilter, fields, mappingFormId, "operationdate desc"));

        //卡片页面时间轴特殊设置
        defineSpecial(new DefineSpecialVo(true, null, null, "shamedit_", "shamdel_"));
        // On success the base pre-bind result is handed back unchanged.
        return preBindDataVo;
    }

    // 映射表单标识
    private String getMappingFormId() {
        // The mapping form id is resolved from the view's show parameters, so it follows whatever
        // form the card was opened for.
        return ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(this.getView().getFormShowParameter()));
    }

    /**
     * 处理标题字段的显示：以“显示名：值”形式展示，值为空时显示“-”。
     */
    @Override
    protected boolean customChangeLabelValue(BeforeCreatVo beforeCreatVo) {
        // The base label handling runs first; only heading labels are then overwritten in relMap.
        super.customChangeLabelValue(beforeCreatVo);
        //数据map
        Map<String, Object> dataMap = beforeCreatVo.getDataMap();
        //标签字段map
        Map<String, Object> labMap = beforeCreatVo.getLabMap();
        //标签键值对map
        Map<String, String> relMap = beforeCreatVo.getRelMap();
        //标签区域所属类型
        String labType = beforeCreatVo.getLabType();
        //标签标识
        String field = (String) labMap.get("number");
        //字段字段值，需先判断字段类型再进行处理
        String relStr = transferType(field, dataMap);
        // Labels of any other area type keep what the base class put into relMap.
        if ("head".equals(labType)) {
            //标题字段拼接显示名与值
            String displayName = (String) labMap.get("displayname");
            String number = (String) labMap.get("number");
            // An empty converted value shows as "-", so a heading with display name "Position" and
            // no value reads "Position：-", using a full-width colon.
            String value = HRStringUtils.isEmpty(relStr) ? "-" : relStr;
            String relLabStr = displayName + "：" + value;
            relMap.put(number, relLabStr);
        }
        // False is returned whichever branch ran.
        return false;
    }

    /**
     * 时间轴的特殊设置：弹窗展示、区域留白及附件展示。
     */
    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo defineSpecialVo) {
        // The base timeline map is extended in place. prefixHandlerBeforeBindData calls this
        // method, so the three extra keys apply to the card built there.
        Map<String, Object> timeMap = super.defineSpecial(defineSpecialVo);
        //弹窗展示
        timeMap.put("viewshowdialog", "1");
        //控制区域额外留白空间，字符串，设值请注意加值单位。
        timeMap.put("margincontent", "20%");
        // The attach flag makes the timeline show the attachment panels declared in the comparison
        // setup.
        timeMap.put("attach", Boolean.TRUE);
        return timeMap;
    }
}
