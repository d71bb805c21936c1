// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: the template's columns, a list the plugin edits in place.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.form.IFormView;

public class BeforeCreateHeaderColumnEventArgs extends EntryImportEventArgs {
    private final List<KeyValue> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(IFormView formView, List<KeyValue> headerWriterFormats) {
        super(formView);
        this.headerWriterFormats = headerWriterFormats;
    }

    public List<KeyValue> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
