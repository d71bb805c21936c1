/*
 * Loads one person's records from the soecs_bacrecord entity into a card view and adjusts how the
 * cards are displayed. Before binding, it takes the parent's prepared data, builds a query ordered
 * by newest creation time, and turns the "person" custom parameter into an index id that filters
 * the records. The field constants decide which columns fill the time, head and content areas. It
 * then adds dialog and attachment display settings. Only record type "1" keeps its application
 * situation and exit type values; for other types those values are cleared.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.cardview;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.vo.AfterCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sihc.soebs.business.application.external.SIHCPersonInfoService;
import kd.sihc.soebs.formplugin.web.bakcadre.AbstractCardDrawView;

public class BakCareCoredCardPlugin extends AbstractCardDrawView {

    private static final String TIME_FIELDS = "recorddate";

    private static final String HEAD_FIELDS = "recorddate,recordtype";

    private static final String TEXT_FIELDS = "";

    private static final String CONTENT_FIELDS = "recordnote,operator,operatetime,exittype,appsituation";

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        // This filter is null here, so only the person filter reaches the query; the null check
        // further down keeps it out of the filter list.
        QFilter qFilter = null;
        this.handlerBeforeBindData(preBindDataVo.getFormShowParameter(), qFilter, preBindDataVo.getDataMap(), args);
        return preBindDataVo;
    }

    private void handlerBeforeBindData(FormShowParameter formShowParameter, QFilter qFilter, Map<String, Object> tabMap, EventObject args) {
        //从数据库查
        QueryDbVo queryDbVo = new QueryDbVo();
        queryDbVo.setEntityId("soecs_bacrecord");
        queryDbVo.setOrderBy("createtime desc");
        // The field list is built before the person checks, so childPointModify receives the card
        // settings even when the method returns without querying.
        List<String> fields = assessAbleFields(tabMap, args, queryDbVo);
        Long personId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("person"));
        // A missing or zero person id stops here, with no query and no call to defineSpecial.
        if (personId == null || personId == 0) {
            return;
        }
        // Records are matched on the person index id returned by the service, not on the raw
        // person id; an empty result also ends the method early.
        Long pid = SIHCPersonInfoService.getInstance().getPidByPersonId(personId);
        if (HRObjectUtils.isEmpty(pid)) {
            return;
        }
        QFilter idFilter = new QFilter("person.personindexid", QCP.equals, pid);
        List<QFilter> list = new ArrayList<>();
        list.add(idFilter);
        if (qFilter != null) {
            list.add(qFilter);
        }
        // iscurrentversion is queried in addition to the display fields, although it is in none of
        // the field constants.
        fields.add("iscurrentversion");
        queryDbVo.setFilters(list.toArray(new QFilter[0]));
        queryDbVo.setFields(fields);
        queryAndAssDataFromDb(queryDbVo);
        list.remove(qFilter);
        // The call goes through the override below, so the base definitions are extended with the
        // dialog and attachment keys.
        defineSpecial(new DefineSpecialVo(true, "shamedit_", null, null, null));
    }

    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo dsVo) {
        Map<String, Object> defineMap = super.defineSpecial(dsVo);
        defineMap.put("viewshowdialog", "1");
        defineMap.put("resetap", Boolean.TRUE);
        defineMap.put("delattach", "attachmentpanelap_std");
        defineMap.put("delattachform", "soecs_bacrecord");
        defineMap.put("attach", Boolean.TRUE);
        return defineMap;
    }

    private List<String> assessAbleFields(Map<String, Object> tabMap, EventObject args, QueryDbVo queryDbVo) {
        // recorddate is both the time field and a head field, next to recordtype. There are no
        // text fields. The remaining fields go to the content area, and attachmentpanelap_std is
        // the attachment panel.
        CardViewCompareVo compareVo = new CardViewCompareVo(TIME_FIELDS, HEAD_FIELDS, TEXT_FIELDS, CONTENT_FIELDS, "attachmentpanelap_std");
        CardBindDataDTO cardBindDataDTO = new CardBindDataDTO(getModel(), getView(), args, compareVo, getTimeMap(), queryDbVo);
        childPointModify(cardBindDataDTO);
        return setChildFieldVo(new FieldTransVo(tabMap, compareVo));
    }

    @Override
    protected void customChangeLabelStyle(AfterCreatVo afterCreatVo) {
        String labType = afterCreatVo.getLabType();
        LabelAp fieldAp = afterCreatVo.getFieldAp();
        if ("content".equals(labType)) {
            // The match is by substring of the label id, so any content label whose id contains
            // recordnote is set to 96% width.
            if (fieldAp.getId().contains("recordnote")) {
                fieldAp.setWidth(new LocaleString("96%"));
            }
        }
    }

    @Override
    public void controlFieldDisplay(String entityId, DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields) {
        // Records whose entity has no recordtype field are left unchanged.
        if (!allFields.containsKey("recordtype")) {
            return;
        }
        String recordtype = dynamicObject.getString("recordtype");
        // Any recordtype other than "1", including null, clears the field if it exists. For
        // example, recordtype "2" clears both appsituation and exittype.
        if (!"1".equals(recordtype) && allFields.containsKey("appsituation")) {
            dynamicObject.set("appsituation", null);
        }
        if (!"1".equals(recordtype) && allFields.containsKey("exittype")) {
            dynamicObject.set("exittype", null);
        }
    }

    @Override
    public boolean controlNameDisplay(Map<String, Object> dataMap, String number) {
        // A null recordtype is not "1", so the method returns true for both appsituation and
        // exittype.
        String recordtype = (String) dataMap.get("recordtype");
        if (!"1".equals(recordtype) && "appsituation".equals(number)) {
            return true;
        }
        if (!"1".equals(recordtype) && "exittype".equals(number)) {
            return true;
        }
        return false;
    }
}
