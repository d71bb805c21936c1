/*
 * Builds the card view of an employee's labor relation records and opens the matching contract
 * when a card's contract label is clicked. Before binding, it queries the current-version
 * hrpi_laborrelrecord rows for the employee in the parent's custom parameter. It draws cards
 * through the base helpers and stores a record-id to org-id map as JSON in the page cache under
 * orgCache. A later click on a label whose key contains shamview_contract_ reads that cache. It
 * takes the record id from the key, looks up the org, and loads one contract record for the person
 * and org. It then opens either hlcm_contract or hlcm_contractfileemp in view mode.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.formplugin.web.cadre.file.base.AbstractCardDrawEdit;

/**
 * 干部劳动信息记录
 */
public class LaborRelRecordCardPlugin extends AbstractCardDrawEdit {

    private static final Log logger = LogFactory.getLog(LaborRelRecordCardPlugin.class);

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {

        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);

        FormShowParameter formShowParameter = preBindDataVo.getFormShowParameter();
        //获取父页面传递的参数
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));

        // Unlike the other card plugins, a missing or zero employee id returns null here instead
        // of the base result, and nothing is queried or cached.
        if(employeeId == null || employeeId == 0){
            return null;
        }

        // Built with setters: time fields startdate and enddate, header field org, and content
        // fields businessstatus, lawentity and description.
        CardViewCompareVo compareVo = new CardViewCompareVo();
        compareVo.setTimeFields("startdate,enddate");
        compareVo.setHeadFields("org");
        compareVo.setContentFields("businessstatus,lawentity,description");

        // Restricts rows to the employee and to records flagged as the current version.
        QFilter[] conFilter = new QFilter[2];
        conFilter[0] = new QFilter("employee", "=", employeeId);
        conFilter[1] = new QFilter("iscurrentversion", "=", "1");

        // org is added only if absent, so it never appears twice, and id is appended so that the
        // query handed to childPointModify selects both.
        List<String> fields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(),compareVo));
        if(!fields.contains("org")){
            fields.add("org");
        }
        fields.add("id");

        QueryDbVo queryDbVo = new QueryDbVo(
                conFilter,    //过滤条件
                fields,    //查询字段，requireDataFields
                "hrpi_laborrelrecord",    //实体名

                "startdate desc,enddate desc,createtime desc");  //排序

        //同字段处理特殊加工
        childPointModify(new CardBindDataDTO(
                this.getModel(),    //数据模型
                this.getView(),    //视图
                args,    //事件
                compareVo,   //字段比较
                this.getTimeMap(),  //高亮时间字段
                queryDbVo
        ));

        //把org_id查询出来与主数据的id做匹配map,放到缓存中，方便在动态标签中取到org
        List<String> extFields = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(),compareVo));
        // Before the query runs, the field list is replaced with the list from a second
        // setChildFieldVo call on the same data map and compare settings.
        queryDbVo.setFields(extFields);
        List<Map<String, Object>> list = queryAndAssDataFromDb(queryDbVo);
        if(!CollectionUtils.isEmpty(list)){
            // Maps each row's id to its org_id as strings; for example, a row with id 123 and
            // org_id 456 gives "123" -> "456". String.valueOf turns a missing value into the text
            // "null", and Collectors.toMap throws if two rows share an id. An empty result leaves
            // any earlier orgCache entry in place.
            Map<String, String> collect = list.stream().collect(Collectors.toMap(tmp -> String.valueOf(tmp.get("id")), tmp -> String.valueOf(tmp.get("org_id"))));
            this.getView().getPageCache().put("orgCache", SerializationUtils.toJsonString(collect));
        }


        // The shamview_contract_ prefix given here is the one click() tests for, so the two must
        // stay the same.
        defineSpecial(new DefineSpecialVo(
                true,   //是否展示多条
                "shamedit_",  //编辑标签前缀
                "shamview_contract_"   //查看合同标签前缀
        ));

        return  preBindDataVo;
    }

    @Override
    public void click(EventObject evt) {
        // The base click handling always runs first; only then are contract-view labels handled.
        super.click(evt);
        // The event source is cast to Label, so the handler expects label clicks only.
        Label label = (Label)evt.getSource();
        String key = label.getKey();
        if(key.contains("shamview_contract_")){
            showContractInfo(key);
        }

    }

    /**
     * Any failure in the lookup chain is caught at the end, logged and reported as a generic
     * notification, so the click never propagates an exception.
     */
    private void showContractInfo(String key){
        try {
            IPageCache pageCache = this.getView().getPageCache();
            //劳动记录ID与org_id的mapping
            String cacheOrg = pageCache.get("orgCache");
            // If orgCache is empty, this empty map stays in use, the lookup below yields null and
            // orgId stays 0.
            Map<String, String> orgMap = new HashMap<>(16);
            if(HRStringUtils.isNotEmpty(cacheOrg)){
                orgMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheOrg, Map.class);
            }

            // Takes the text after the last underscore; for example, shamview_contract_123 gives
            // "123", which must match a record id stored in orgCache.
            String pkStr = key.substring(key.lastIndexOf('_')+1);

            String orgStr = orgMap.get(pkStr);

            long orgId = 0l;
            if(HRStringUtils.isNotEmpty(orgStr)){
                // A cached value of "null" makes parseLong throw, which ends in the catch block
                // below.
                orgId = Long.parseLong(orgStr);
            }

            // orgId 0 still runs the query, with ermanorg = 0 as the filter.
            DynamicObject[] contractDys = queryContractFile(orgId);
            if(HRArrayUtils.isEmpty(contractDys)){
                this.getView().showErrorNotification(ResManager.loadKDString("该人员未查询到合同信息。", "LaborRelRecordCardPlugin_2", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            long pkId = 0l;
            String showFormId = null;
            // The query returns at most one row, and its protocoltype picks the form: "1" opens
            // hlcm_contract and "2" opens hlcm_contractfileemp, each with that row's id.
            for(DynamicObject dy : contractDys){
                String protocolType = dy.getString("protocoltype");
                //1用工 2劳动
                if("1".equals(protocolType)){
                    showFormId = "hlcm_contract";
                    pkId = dy.getLong("id");
                    break;
                } else if("2".equals(protocolType)){
                    showFormId = "hlcm_contractfileemp";
                    pkId = dy.getLong("id");
                    break;
                }

            }

            // A row whose type is neither "1" nor "2" leaves showFormId null and ends here with a
            // notification.
            if(HRStringUtils.isEmpty(showFormId)){
                this.getView().showErrorNotification(ResManager.loadKDString("获取到的合同协议类型不为“用工协议”或者“劳动合同”。", "LaborRelRecordCardPlugin_3", "sihc-soebs-formplugin", new Object[0]));
                return;
            }

            // Opens the chosen record read-only in a new main tab, with the right check set to
            // true on the show parameter.
            BaseShowParameter form = new BaseShowParameter();
            form.setSendToClient(false);
            form.setPkId(pkId);
            form.setFormId(showFormId);
            form.setStatus(OperationStatus.VIEW);
            form.getOpenStyle().setShowType(ShowType.MainNewTabPage);

            form.setHasRight(true);

            this.getView().showForm(form);

        } catch (Exception esc) {
            logger.error("showContractInfoError", esc);
            this.getView().showErrorNotification("click error");
        }


    }

    /**
     * Loads protocoltype and id from hlcm_contractfileemp, newest startdate first, limited to one
     * row. The filters are the person from the custom parameter "person", current version,
     * ermanorg equal to orgId, protocol type 1 or 2, and initstatus 2.
     */
    private DynamicObject[] queryContractFile(long orgId){

        //用工协议：hlcm_contract 劳动合同：hlcm_contractfileemp
        //此处只查询当前版本的记录
        QFilter orgFilter = new QFilter("ermanorg", "=", orgId);
        QFilter cFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter pFilter = new QFilter("protocoltype", "in", new String[]{"1","2"});
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");

        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        QFilter personFilter = new QFilter("person", "=", personId);
        logger.info("showContractInfoId-->{},{}", orgId, personId);
        DynamicObject[] result = BusinessDataServiceHelper.load("hlcm_contractfileemp", "protocoltype,id", new QFilter[]{personFilter,cFilter,orgFilter,pFilter,initStatusFilter}, "startdate desc",1);

        return result;

    }

    @Override
    protected Map<String,Object> defineSpecial(DefineSpecialVo defineSpecialVo){

        // Extends the base map with the viewmapcontract key and dialog viewing.
        Map<String, Object> timeMap = super.defineSpecial(defineSpecialVo);

        timeMap.put("viewmapcontract","viewmapcontract");


        timeMap.put("viewshowdialog","1");

        return timeMap;
    }


}
