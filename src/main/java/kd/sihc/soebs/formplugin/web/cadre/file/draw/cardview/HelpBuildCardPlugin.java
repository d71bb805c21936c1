/*
 * Builds the card view of an employee's paired-assistance records before the form binds its data.
 * The employee id comes from the parent page's custom parameter, and the code queries
 * hrpi_helpbuildinfo rows for that employee, newest start date first. The base class helpers draw
 * one card per record. The steps run in a fixed order: the field list comes from the compare
 * settings, then childPointModify receives the query, then the query runs and the labels are
 * created, then defineSpecial sets the edit and delete label prefixes. defineSpecial also adds
 * attachment-delete and dialog settings, and customChangeLabelStyle widens description content
 * labels.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.AfterCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

/**
 * 对口援建
 */
public class HelpBuildCardPlugin extends AbstractCardDrawEdit {

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {

        // When the form is opened as the main page, flexpanelap is hidden before any other work,
        // so it stays hidden even if no employee id is passed.
        boolean main = AttacheHandlerService.getInstance().judgeIsMain(this.getView().getFormShowParameter());
        if (main){
            this.getView().setVisible(false, new String[]{"flexpanelap"});
        }

        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);

        //维护方式：一个干部可以有多条履历，以履历卡片方式维护。
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取父页面传递的参数
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));

        //主页面时不显示边距
        boolean judgeIsMain = AttacheHandlerService.getInstance().judgeIsMain(formShowParameter);
        // The same main-page check also hides the margin panel; both hides happen before the early
        // return below.
        if(judgeIsMain){
            this.getView().setVisible(false,new String[]{"marginflexpanelap"});
        }

        // A missing or zero employee id returns the base result unchanged, so no query runs and no
        // cards or edit/delete labels are defined.
        if(employeeId == null || employeeId == 0){
            return preBindDataVo;
        }

        // Sets startdate and enddate as time fields and hbcomp, hbposition and hbtype as header
        // fields, leaves the third group empty, and sets description as content plus the standard
        // attachment panel; this one object feeds both the field list and childPointModify.
        CardViewCompareVo compareVo = new CardViewCompareVo(
                "startdate,enddate",
                "hbcomp,hbposition,hbtype","",
                "description","attachmentpanelap_std");


        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(),compareVo));


        // Only one filter applies, so every record of the employee is shown, with no version
        // filter.
        QFilter[] conFilter = new QFilter[1];
        conFilter[0] = new QFilter("employee", "=", employeeId);

        QueryDbVo queryDbVo = new QueryDbVo(
                conFilter,    //过滤条件
                fields,    //查询字段，requireDataFields
                "hrpi_helpbuildinfo",    //实体名
                "startdate desc");  //排序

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

        // Multi-record display with labels prefixed shamedit_ and shamdel_; the two trailing nulls
        // leave the remaining prefixes unset.
        defineSpecial(new DefineSpecialVo(
                true,   //是否展示多条
                "shamedit_",  //编辑标签前缀
                "shamdel_",  //删除标签前缀
                null,
                null
        ));

        return  preBindDataVo;

    }

    @Override
    protected void handlerDel(String labelName) {
        super.handlerDel(labelName);
    }


    @Override
    protected Map<String,Object> defineSpecial(DefineSpecialVo dsVo){
        // Starts from the map the base class builds and adds keys that point card deletion at the
        // attachment panel and the hrpi_helpbuildinfo entity, and that turn on attachments, panel
        // reset and dialog viewing.
        Map<String, Object> defineMap = super.defineSpecial(dsVo);

        //定制删除
        defineMap.put("delattach","attachmentpanelap_std");

        defineMap.put("delattachform","hrpi_helpbuildinfo");
        defineMap.put("attach",true);

        defineMap.put("resetap",true);


        defineMap.put("viewshowdialog","1");

        return defineMap;

    }


    @Override
    protected void customChangeLabelStyle( AfterCreatVo afterCreatVo){


        String labType = afterCreatVo.getLabType();
        LabelAp fieldAp = afterCreatVo.getFieldAp();

        // Only content labels whose id contains description are changed, so a description label
        // gets width 96% while header and time labels keep the base width.
        if("content".equals(labType)){

            if(fieldAp.getId().contains("description")){
                fieldAp.setWidth(new LocaleString("96%"));
            }

        }

    }


}
