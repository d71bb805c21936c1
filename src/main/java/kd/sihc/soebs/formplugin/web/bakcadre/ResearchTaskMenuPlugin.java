/*
 * Drives a three-tab menu that loads research-task lists into the "filingslist" container.
 * PAGE_MAPPING ties each tab control key to a list form id. Clicks on those keys go to
 * clickActiveOrder, which marks every tab inactive, highlights the chosen one and shows its list.
 * Before binding, the pending tab is activated, so a list appears as soon as the form opens.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.util.StringUtils;

public class ResearchTaskMenuPlugin extends AbstractFormPlugin {

    /**
     * Its keys are both the clickable controls and the tabs restyled on each switch, so a tab
     * added here is registered, styled and routed with no other change.
     */
    static Map<String, String> PAGE_MAPPING = Maps.newHashMapWithExpectedSize(8);

    static {
        PAGE_MAPPING.put("tabnolimit","soebs_researchtaskall");
        PAGE_MAPPING.put("tabpend","soebs_researchtaskpend");
        PAGE_MAPPING.put("tabdone","soebs_researchtaskdone");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        this.addClickListeners(PAGE_MAPPING.keySet().toArray(new String[]{}));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getModel().setValue("text_nolimit", ResManager.loadKDString("全部","ResearchTaskMenuPlugin_0","sihc-soebs-formplugin"));
        this.getModel().setValue("text_pend", ResManager.loadKDString("待处理","ResearchTaskMenuPlugin_1","sihc-soebs-formplugin"));
        this.getModel().setValue("text_done", ResManager.loadKDString("已完成","ResearchTaskMenuPlugin_2","sihc-soebs-formplugin"));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Makes the pending tab the default selection and loads its list before the user clicks
        // anything.
        this.clickActiveOrder("tabpend", "soebs_researchtaskpend");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String actionKey = source.getKey();

        String actionPage= PAGE_MAPPING.get(actionKey);
        // A click from a control that is not in the mapping gets null here and is ignored.
        if (StringUtils.isEmpty(actionPage)) {
            return;
        }
        this.clickActiveOrder(actionKey, actionPage);
    }

    private void clickActiveOrder(String actionKey, String pageName) {
        Map<String, Object> selectedStyle = new HashMap<>(3);

        Map<String, Object> style = new HashMap<>(3);
        selectedStyle.put("cstyles", this.getActiveStyle());
        style.put("cstyles", this.getNoActiveStyle());

        // Every tab is reset to inactive before the chosen tab is restyled below. Reversing the
        // order would leave no tab highlighted.
        PAGE_MAPPING.forEach((key,value)->{
            this.getView().updateControlMetadata(key, style);
        });
        this.getView().updateControlMetadata(actionKey, selectedStyle);
        this.showList(pageName);
    }

    protected void showList(String pageName) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The list opens inside the control keyed "filingslist" on this form rather than in a new
        // page.
        parameter.getOpenStyle().setTargetKey("filingslist");
        parameter.setBillFormId(pageName);
        parameter.setFormId("bos_list");
        this.getView().showForm(parameter);
    }

    /**
     * Returns a fixed encoded value, sent as the "cstyles" metadata of the selected tab.
     */
    public String getActiveStyle() {
       return "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }

    public String getNoActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }
}
