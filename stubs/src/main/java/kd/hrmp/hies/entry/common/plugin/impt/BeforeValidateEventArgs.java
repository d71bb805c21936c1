// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: an import event.
package kd.hrmp.hies.entry.common.plugin.impt;

import kd.bos.form.IFormView;

public class BeforeValidateEventArgs extends EntryImportEventArgs {
    public BeforeValidateEventArgs(IFormView formView) {
        super(formView);
    }
}
