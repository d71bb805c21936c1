/*
 * Supports the multi-level menu entry grid on a view configuration page. It hides the menu area
 * when the helper reports multi-level menus disabled. It also narrows the twolevelmenu F7 list to
 * info groups taken from the main and secondary configuration areas, minus groups already picked
 * in other rows. When a row's onelevelmenu changes, it rejects a name that equals another row's
 * name in the same language and restores the previous value. The F7 listener is attached in
 * registerListener, so the control must already exist at that point.
 */
package kd.sihc.soebs.formplugin.web.cadre.viewconfig;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;
import kd.sdk.hr.hspm.common.enums.ConfigAreaEnum;

public class MultiLevelMenuPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(MultiViewConfigPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        if (!InfoGroupHelper.enableMultiLevelMenu()) {
            this.getView().setVisible(Boolean.FALSE, "multilevelmenuflex");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 二级菜单名称添加BeforeF7SelectListener监听器
        BasedataEdit headFieldEdit = (BasedataEdit) this.getView().getControl("twolevelmenu");
        // The cast assumes twolevelmenu is a base data field.
        headFieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit basedataEdit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();
        if ("twolevelmenu".equals(key)) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Opens the selection in the bos_listf7 list form.
            listShowParameter.setFormId("bos_listf7");
            // 二级菜单名称基础数据过滤条件
            // 其他行已经选择的基础数据过滤掉
            Map<Long, String> nameMap = new HashMap<>(16);
            // Main area first, then secondary. When both areas hold the same group id, the
            // secondary area's name overwrites the main one.
            collectGroupId(nameMap, true);
            collectGroupId(nameMap, false);
            // Neither area produced a usable group, so the selection is cancelled with a tip
            // instead of showing an empty list.
            if (CollectionUtils.isEmpty(nameMap)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("没有符合配置二级菜单的信息组。", "MultiLevelMenuPlugin_0", "sihc-soebs-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObjectCollection dys = getModel().getEntryEntity("multilevelmenuentity");
            if (!CollectionUtils.isEmpty(dys)) {
                int opRow = beforeF7SelectEvent.getRow();
                for (int index = 0; index < dys.size(); index++) {
                    // The row being edited is skipped so its own current choices stay selectable.
                    if (index == opRow) {
                        continue;
                    }
                    DynamicObject dy = dys.get(index);
                    DynamicObjectCollection dynamicObjects = dy.getDynamicObjectCollection("twolevelmenu");
                    if (CollectionUtils.isEmpty(dynamicObjects)) {
                        continue;
                    }
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // Each multi-select item points at its base data record through
                        // fbasedataid. That record's id is removed from the candidates.
                        if (dynamicObject.getDynamicObject("fbasedataid") != null) {
                            nameMap.remove(dynamicObject.getDynamicObject("fbasedataid").getLong("id"));
                        }
                    }
                }
            }
            // 没有可选信息组时用不存在的id占位，使列表为空
            if (nameMap.size() == 0) {
                nameMap.put(-1L, "1");
            }
            // The id-to-name map is handed to the list form, and the same ids become an "in"
            // filter on the list.
            listShowParameter.setCustomParam("groupname", nameMap);
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", nameMap.keySet()));
        }
    }

    /**
     * 收集信息组id及名称
     */
    private void collectGroupId(Map<Long, String> nameMap, boolean isMainArea) {
        // The entry key and the field prefix both come from the helper for the chosen area.
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(InfoGroupHelper.getCurrentEntityKey(isMainArea));
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // 前缀
        String prex = InfoGroupHelper.getConfigArea(isMainArea).getCode();
        String groupIdKey = prex + "groupid";
        // For example, a prefix "x" yields the fields "xgroupid" and "xgroupname".
        String groupNameKey = prex + "groupname";
        for (DynamicObject dy : dynamicObjects) {
            // 主区域只处理配置区域为COMMON的信息组
            if (isMainArea && !ConfigAreaEnum.COMMON.getValue().equals(dy.getString("mainconfigarea"))) {
                continue;
            }
            String groupId = dy.getString(groupIdKey);
            // 跳过根面板和锚点对象
            if (HRStringUtils.isEmpty(groupId) || groupId.startsWith("sub_") || groupId.equals("root")) {
                continue;
            }
            String groupName = null;
            ILocaleString localeString = dy.getLocaleString(groupNameKey);
            // The current-language value is preferred. Otherwise the field's plain string form is
            // used, which may be null.
            if (localeString != null && HRStringUtils.isNotEmpty(localeString.getLocaleValue())) {
                groupName = localeString.getLocaleValue();
            }
            nameMap.put(Long.parseLong(groupId), groupName == null ? dy.getString(groupNameKey) : groupName);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if ("onelevelmenu".equals(key)) {
            // 校验是否有重复一级菜单名称
            LocaleDynamicObjectCollection locales = (LocaleDynamicObjectCollection) args.getChangeSet()[0].getNewValue();
            if (CollectionUtils.isEmpty(locales)) {
                return;
            }
            DynamicObjectCollection dys = getModel().getEntryEntity("multilevelmenuentity");
            // With fewer than two rows no duplicate is possible.
            if (CollectionUtils.isEmpty(dys) || dys.size() < 2) {
                return;
            }
            DynamicObject currentDy = args.getChangeSet()[0].getDataEntity();
            Integer currentSeq = currentDy.getInt("seq");
            for (DynamicObject dynamicObject : dys) {
                // The current row is recognized by its seq, so it is never compared with itself.
                if (currentSeq != null && currentSeq.equals(dynamicObject.getInt("seq"))) {
                    continue;
                }
                OrmLocaleValue localeValue = (OrmLocaleValue) dynamicObject.get("onelevelmenu");
                if (localeValue == null) {
                    continue;
                }
                for (DynamicObject locale : locales) {
                    // Same-language texts are compared exactly and case-sensitively. A match in
                    // any one language is enough to reject.
                    String str = localeValue.get(locale.get(1));
                    if (HRStringUtils.isNotEmpty(str) && str.equals(locale.get(2))) {
                        this.getView().showTipNotification(ResManager.loadKDString("一级菜单名称不允许重复", "MultiLevelMenuPlugin_1", "sihc-soebs-formplugin"));
                        LocaleDynamicObjectCollection oldLocales = (LocaleDynamicObjectCollection) args.getChangeSet()[0].getOldValue();
                        // Assumes seq is 1-based and equals the row position, so seq 3 addresses
                        // index 2. The value is cleared and then refilled from the old locales.
                        // With no old value, it stays empty.
                        OrmLocaleValue value = (OrmLocaleValue) dys.get(currentSeq - 1).get("onelevelmenu");
                        value.clear();
                        if (oldLocales != null && oldLocales.size() > 0) {
                            changeToOrmLocaleValue(oldLocales, value);
                        }
                        this.getModel().setValue("onelevelmenu", value, currentSeq - 1);
                        // Stops at the first duplicate found; the rest of the rows are not
                        // checked.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies each per-language row into the locale value, language from column 1 and text from
     * column 2. A null in either column throws on toString.
     */
    private void changeToOrmLocaleValue(LocaleDynamicObjectCollection localeDyCollection, OrmLocaleValue localeValue) {
        for (DynamicObject dy : localeDyCollection) {
            localeValue.setItem(dy.get(1).toString(), dy.get(2).toString());
        }
    }
}
