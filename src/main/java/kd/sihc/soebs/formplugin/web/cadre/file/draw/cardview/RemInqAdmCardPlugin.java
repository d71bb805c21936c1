/*
 * Draws the employee's soecs_reminqadm records as cards. Before binding, it reads the employee id,
 * queries that employee's rows, compares them with the card data and applies the card settings
 * from defineSpecial. Head labels are not created. The processing type and the impact period show
 * "-" when they carry no value, and every other field is formatted by the base class.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.BeforeCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

/**
 * @description: soecs_reminqadm 信息卡片绘制
 * @LdType: 卡片
 * @see AbstractCardDrawEdit
 */
public class RemInqAdmCardPlugin extends AbstractCardDrawEdit {

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        // 自定义参数获取
        FormShowParameter formShowParameter = preBindDataVo.getFormShowParameter();
        // A missing or zero employee id stops the work below and returns the base result
        // unchanged.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));
        // 防止出现问题先验证参数，再进行方法执行
        if(employeeId == null || employeeId == 0){
            return preBindDataVo;
        }
        // 数据库的数据和卡片数据比对对象
        CardViewCompareVo compareVo = new CardViewCompareVo("",
                "processingtype", "",
                "curposition,curlevel,processingdate,processingform,handleopi,impactperiod,otherins",
                "attachmentpanelap_std");
        //需要查询的单据体的字段
        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(), compareVo));
        QFilter[] conFilter = {new QFilter("employee", "=", employeeId)};
        // Rows are sorted first on whether processingdate is empty, then by processing date, then
        // by creation time, with the newest first in both.
        QueryDbVo queryDbVo = new QueryDbVo(conFilter, fields, "soecs_reminqadm", "processingdate is null, processingdate desc, createtime desc");
         // 单独修改与默认情况不同的地方
        childPointModify(new CardBindDataDTO(getModel(), getView(), args, compareVo, getTimeMap(), queryDbVo));
        // 数据库查对比
        queryAndAssDataFromDb(queryDbVo);
        // 启用附件相关
        defineSpecial(new DefineSpecialVo(false, null, null, "shamedit_", "shamdel_"));
        return preBindDataVo;
    }

    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo dsVo) {
        Map<String, Object> timeMap = super.defineSpecial(dsVo);
        // Card mode, with 500px cards and a 50% content margin.
        timeMap.put("card", "1");
        //卡片宽度
        timeMap.put("cardwidth", "500px");
        timeMap.put("margincontent", "50%");
        //是否有附件
        timeMap.put("attach", Boolean.TRUE);
        //动态字段内容控标识
        timeMap.put("dyfield", "dyfield");
        //新增重置
        timeMap.put("resetap",Boolean.TRUE);
        timeMap.put("viewshowdialog","1");
        return timeMap;
    }

    @Override
    protected boolean createLabel(BeforeCreatVo beforeCreatVo) {
        // Head labels are never created, and other label types go to the base decision.
        String labType = beforeCreatVo.getLabType();
        if ("head".equals(labType)) {
            return false;
        }
       return super.createLabel(beforeCreatVo);
    }

    @Override
    protected String transferType(String number, Map<String, Object> dataMap) {
        // The raw value of the field is read first, so a missing entry counts as null.
        Object data = dataMap.get(number);
        if ("processingtype".equals(number)) {
            if (data == null) {
                return "-";
            }
        }else if ("impactperiod".equals(number)) {
            // The impact period is read as an Integer, and zero is shown as "-". For example, 0
            // gives "-", while 6 goes on to the base formatting.
            if (data != null && ((Integer) data) == 0) {
                return "-";
            }
        }
        // Values not caught above, including a processing type that is present, are formatted by
        // the base class.
        return super.transferType(number,dataMap);
    }
}
