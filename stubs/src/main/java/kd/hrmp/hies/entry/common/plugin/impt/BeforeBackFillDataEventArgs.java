// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: the rows that passed validation, a list the plugin may edit before they fill the entry.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeBackFillDataEventArgs extends EntryImportEventArgs {
    private final List<ImportBillData> rowData;

    public BeforeBackFillDataEventArgs(IFormView formView, List<ImportBillData> rowData) {
        super(formView);
        this.rowData = rowData;
    }

    public List<ImportBillData> getRowData() {
        return rowData;
    }
}
