// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: what every import event carries, the open form's view and model.
package kd.hrmp.hies.entry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class EntryImportEventArgs {
    private final IFormView formView;

    public EntryImportEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }
}
