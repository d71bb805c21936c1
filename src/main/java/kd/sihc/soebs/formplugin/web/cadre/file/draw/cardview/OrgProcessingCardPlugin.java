/*
 * Builds the card view of an employee's disciplinary records. Before binding, it takes the
 * employee id from the parent page's custom parameter and queries soecs_orgprocessing for that
 * employee. It then draws the records as fixed-width cards through the base helpers. defineSpecial
 * sets card width and margins, createLabel suppresses header labels, and transferType shows "-"
 * for an empty processing type or a zero impact period before the base formatting applies.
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
 * 干部处分信息
 */
public class OrgProcessingCardPlugin extends AbstractCardDrawEdit {


    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {

        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);

        FormShowParameter formShowParameter = preBindDataVo.getFormShowParameter();
        //获取父页面传递的参数
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));

        // A missing or zero employee id returns the base result unchanged, with no query and no
        // labels.
        if(employeeId == null || employeeId == 0){
            return preBindDataVo;
        }

        // Sets no time fields, sets processingtype as the header field, and lists seven content
        // fields plus the standard attachment panel.
        CardViewCompareVo compareVo = new CardViewCompareVo(
                "",
                "processingtype","",
                "curposition,curlevel,processingdate,processingresult,handleopi,impactperiod,otherins",
                "attachmentpanelap_std"
        );

        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(),compareVo));


        QFilter[] conFilter = new QFilter[1];
        conFilter[0] = new QFilter("employee", "=", employeeId);

        // Sorts on whether processingdate is null, then by processingdate descending, then by
        // createtime descending as the tiebreak.
        QueryDbVo queryDbVo = new QueryDbVo(
                conFilter,    //过滤条件
                fields,    //查询字段，requireDataFields
                "soecs_orgprocessing",    //实体名
                "processingdate is null, processingdate desc, createtime desc");  //排序

        //同字段处理特殊加工
        childPointModify(new CardBindDataDTO(
                this.getModel(),    //数据模型
                this.getView(),    //视图
                args,    //事件
                compareVo,   //字段比较
                this.getTimeMap(),  //高亮时间字段
                queryDbVo
        ));

        //查询数据，进行赋值+动态创建
        queryAndAssDataFromDb(queryDbVo);

        // Single-record mode; here the edit and delete prefixes sit in the fourth and fifth slots,
        // and the first two are null, unlike the multi-record plugins.
        defineSpecial(new DefineSpecialVo(
                false,   //是否展示多条
                null,
                null,
                "shamedit_",  //编辑标签前缀
                "shamdel_"));  //删除标签前缀

        return preBindDataVo;
    }

    @Override
    protected Map<String,Object> defineSpecial(DefineSpecialVo dsVo){
        // Card layout uses a 500px width with a 50% content margin, and turns on attachments,
        // dyfield, panel reset and dialog viewing.
        Map<String, Object> timeMap = super.defineSpecial(dsVo);

        //卡片样式
        timeMap.put("card","1");
        timeMap.put("cardwidth","500px");
        timeMap.put("margincontent","50%");


        timeMap.put("attach",true);

        timeMap.put("dyfield","dyfield");

        timeMap.put("resetap",true);

        timeMap.put("viewshowdialog","1");

        return timeMap;

    }

    @Override
    protected boolean createLabel( BeforeCreatVo beforeCreatVo){

        String labType = beforeCreatVo.getLabType();
        //过滤头标签
        if("head".equals( labType )) {
            // Header labels are never created, so processingtype is not drawn as a header label
            // here.
            return false;
        }

        return super.createLabel( beforeCreatVo );
    }

    @Override
    protected String transferType(String number,Map<String,Object> dataMap){

        Object data = dataMap.get(number);

        // A null processingtype shows "-"; a non-null one goes to the base formatting.
        if("processingtype".equals(number)){
            if(data == null){
                return "-";
            }
        }else if("impactperiod".equals(number)){
            // The cast expects an Integer; a value of 0 shows "-", while null or any other number
            // goes to the base formatting.
            if(data != null && (int)data == 0){
                return "-";
            }
        }


        return super.transferType(number,dataMap);
    }


}
