// Stand-in of the HR SDK (person file) for running the plugins here: page helpers of the person-file tabs and their dialogs.
package kd.sdk.hr.hspm.business.service;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;

public class AttacheHandlerService {
    private static final AttacheHandlerService INSTANCE = new AttacheHandlerService();

    public static AttacheHandlerService getInstance() {
        return INSTANCE;
    }

    /** A tab shown inside the file page (in a container) is the main page; one opened alone is not. */
    public boolean judgeIsMain(FormShowParameter formShowParameter) {
        return formShowParameter.getOpenStyle().getShowType() == ShowType.InContainer;
    }

    /** A page of one row per employee: the entity it maps to becomes its mappingFormid. */
    public void buildUniqueParam(FormShowParameter formShowParameter, String entityId) {
        formShowParameter.setCustomParam("mappingFormid", entityId);
    }

    /** The main page has no margin panel. */
    public void setMainPageStyle(IFormView view) {
        view.setVisible(Boolean.FALSE, "marginflexpanelap");
    }

    /** Click listeners for the page's edit, save and cancel buttons and their label twins. */
    public void commonBtnReg(IFormView view, ClickListener listener) {
        for (String key : new String[]{"edit", "btnsave", "btncancel", "edit_label", "btnsave_label", "btncancel_label"}) {
            view.getControl(key).addClickListener(listener);
        }
    }

    /** The dialog's result goes back to the parent and the dialog closes. */
    public void closeView(IFormView view, Map<String, Object> result, IFormView parentView) {
        view.returnDataToParent(result);
        view.close();
    }
}
