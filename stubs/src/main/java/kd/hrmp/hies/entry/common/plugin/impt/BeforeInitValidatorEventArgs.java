// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: the plugin installs its validators here.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs extends EntryImportEventArgs {
    private final Map<EntryValidatorEnum, AbstractEntryValidateHandler> validators = new LinkedHashMap<>();

    public BeforeInitValidatorEventArgs(IFormView formView) {
        super(formView);
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler handler) {
        validators.put(kind, handler);
    }

    public Map<EntryValidatorEnum, AbstractEntryValidateHandler> getValidators() {
        return validators;
    }
}
