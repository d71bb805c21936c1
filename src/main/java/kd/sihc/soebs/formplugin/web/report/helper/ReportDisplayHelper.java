/*
 * Static helpers for a report's display-field settings form, built around the "detailshowentity"
 * grid whose rows each carry a "shownodeid". They work out the report type and query page from the
 * form's "type" custom parameter, cache a map from node id to row index in the page cache, hide
 * the delete action on the fixed default rows, and set or clear each row's "freeze" flag. unFreeze
 * reuses hideDel and refreshSecondaryHeaderByFreeze, so the grid's delete actions and alias
 * editing are re-applied after the freeze flags change.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ReportTypeEnum;

public class ReportDisplayHelper {

    /**
     * Node ids whose rows cannot be deleted; hideDel hides the delete action only for rows whose
     * shownodeid is in this set.
     */
    public static final Set<String> DEFAULT_NODE_SET = new HashSet<>(Arrays.asList("person.number", "person.name", "job.information"));

    public static final Set<String> DEFAULT_NODE_APPOINTREMOVEREL = new HashSet<>(Arrays.asList("hrpi_appointremoverel", "soebs_rosterappremoverel"));

    public static final Set<String> DEFAULT_HIDE_SORT = new HashSet<>(Arrays.asList("createtime", "adminorg.sortcode", "cadrecategory.categorygrade", "rulesortnum", "usersortnum"));

    public static final Set<String> DEFAULT_PARENT_NODE_SET = Collections.singleton("hrpi_person");

    /**
     * Reads the "type" custom parameter of the show parameter and falls back to the cadre report
     * type when it is null or empty.
     */
    public static String getType(IFormView view) {
        String type = (String) view.getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.isEmpty(type)) {
            type = ReportTypeEnum.CADRE.getType();
        }
        return type;
    }

    /**
     * Unlike getType, an empty parameter falls back to the "type" field of the model's data
     * entity, and the result is then looked up in ReportTypeEnum.STATUS_CACHE.
     */
    public static String getQueryPage(IFormView view) {
        String type = (String) view.getFormShowParameter().getCustomParam("type");
        if (HRStringUtils.isEmpty(type)) {
            IDataModel model = view.getModel();
            type = model.getDataEntity().getString("type");
        }
        return ReportTypeEnum.STATUS_CACHE.get(type).getQueryPage();
    }

    /**
     * Rebuilds checkMap from the grid in row order, so rows ["person.number", "x"] give
     * {person.number=0, x=1}. A duplicate node id keeps the last row's index. The cache entry is
     * removed first and written again only after the map is full.
     */
    public static void buildCheckMap(IFormView view, Map<String, Integer> checkMap, HRPageCache pageCache) {
        pageCache.remove("check");
        checkMap.clear();
        IDataModel model = view.getModel();
        DynamicObjectCollection entity = model.getEntryEntity("detailshowentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject obj = entity.get(i);
            String nodeid = obj.getString("shownodeid");
            checkMap.put(nodeid, i);
        }
        pageCache.put("check", checkMap);
        addLinkInfoPage(view, entity);
    }

    public static void addLinkInfoPage(IFormView view, DynamicObjectCollection linkEntrys) {
        for (int i = 0; i < linkEntrys.size(); i++) {
            DynamicObject dy = linkEntrys.get(i);
            String nodeId = dy.getString("shownodeid");
            hideDel(view, nodeId, i);
        }
    }


    /**
     * 显示已显示字段数量
     */
    public static void setLblTotal(IFormView view, int size) {
        Label labelTotal1 = (Label) view.getControl("lbltotal1");
        // The {0} placeholder takes size, so a size of 5 shows a total of 5 items.
        String text = MessageFormat.format(ResManager.loadKDString("已显示字段（共{0}项）", "ReportDisplayHelper_0", "sihc-soebs-formplugin"), size);
        labelTotal1.setText(text);
    }

    /**
     * index is the grid row whose delete item ("donothing_entrydel" in "operationcolumnap") is
     * hidden.
     */
    public static void hideDel(IFormView view, String key, int index) {
        if (DEFAULT_NODE_SET.contains(key)) {
            EntryGrid grid = view.getControl("detailshowentity");
            grid.hideOperateItems("operationcolumnap", index, Collections.singletonList("donothing_entrydel"));
        }
    }

    /**
     * rowIndex is exclusive: a value of 3 marks rows 0, 1 and 2 as frozen, and 0 freezes nothing.
     */
    public static void freeze(int rowIndex, IFormView formView) {
        for (int i = 0; i < rowIndex; i++) {
            formView.getModel().setValue("freeze", true, i);
        }
    }

    /**
     * 列解冻
     *
     * @param entryEntity entryEntity
     * @param rowIndex    rowIndex
     * @param formView    formView
     */
    public static void unFreeze(DynamicObjectCollection entryEntity, int rowIndex, IFormView formView) {
        // Only rows from rowIndex onward lose the freeze flag; rows before it keep their current
        // value.
        for (int i = rowIndex; i < entryEntity.size(); i++) {
            formView.setEnable(true, i, "displayalias");
            formView.getModel().setValue("freeze", false, i);
        }
        // Walks every row to enable its alias again and re-apply the delete hiding.
        for (int i = 0; i < entryEntity.size(); i++) {
            formView.setEnable(true, i, "displayalias");
            DynamicObject next = entryEntity.get(i);
            hideDel(formView, next.getString("shownodeid"), i);
        }
        // Refreshes the grid so the changed flags and enabled states show on the client.
        formView.updateView("detailshowentity");

        refreshSecondaryHeaderByFreeze(formView);
    }

    public static void refreshSecondaryHeaderByFreeze(IFormView formView) {
        DynamicObjectCollection entryEntities = formView.getModel().getEntryEntity("detailshowentity");
        for (int i = 0; i < entryEntities.size(); i++) {
            formView.setEnable(true, i, "displayalias");
        }
    }
}
