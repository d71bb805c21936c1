/*
 * Turns a soebs_viewconf record into a ViewConfResDTO. Each fieldentry row becomes one
 * ViewConfFieldVal, and its sourceentry rows become ViewConfSourceVal pairs of entity and field,
 * both in entry order.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfSourceVal;

/**
 * 干部履历视图配置：soebs_viewconf 的字段分录（fieldentry）及其来源子分录（sourceentry），未配置时没有字段
 */
public class ViewConfServiceImpl implements IViewConfService {

    private static final HRBaseServiceHelper VIEW_CONF_HELPER = new HRBaseServiceHelper("soebs_viewconf");

    @Override
    public ViewConfResDTO getViewConfById(Long viewConfId) {
        List<ViewConfFieldVal> fields = new ArrayList<>();
        // A null id skips the query, so both a null id and a missing record give a DTO with an
        // empty field list, never null.
        DynamicObject viewConf = viewConfId == null ? null : VIEW_CONF_HELPER.queryOne(viewConfId);
        if (viewConf != null) {
            for (DynamicObject field : viewConf.getDynamicObjectCollection("fieldentry")) {
                List<ViewConfSourceVal> sources = new ArrayList<>();
                for (DynamicObject source : field.getDynamicObjectCollection("sourceentry")) {
                    sources.add(new ViewConfSourceVal(source.getString("sourceentity"), source.getString("sourcefield")));
                }
                // The booleans visable, mustinput and validate are passed in this order, after
                // fieldnumber and viewname.
                fields.add(new ViewConfFieldVal(field.getString("fieldnumber"), field.getString("viewname"),
                        field.getBoolean("visable"), field.getBoolean("mustinput"), field.getBoolean("validate"), sources));
            }
        }
        return new ViewConfResDTO(fields);
    }
}
