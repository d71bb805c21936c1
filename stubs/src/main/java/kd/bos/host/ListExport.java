// Stand-in host (kd.bos) for running the plugins here: a list export writes the list's rows to an xlsx (Apache POI) with its export events.
package kd.bos.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.mvc.list.ListView;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public final class ListExport {
    static {
        // POI logs through log4j-api; without an implementation it warns on the console.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private ListExport() {
    }

    public static boolean isExport(String key) {
        return "exportlist".equals(key) || "export_from_list_hr".equals(key);
    }

    /**
     * The selected rows (or all the list shows) as the list shows them. The sheet: row 0 the form, row 1 the entity,
     * row 2 the field keys, row 3 the captions, data from row 4. HR export plugins get beforeWriteData first;
     * list plugins get afterExportFile on the written file; the console then prints the sheet.
     */
    public static OperationResult export(ListView view) throws IOException {
        List<String> columns = view.getColumns();
        List<KeyValue> captions = new ArrayList<>();
        columns.forEach(c -> captions.add(new KeyValue(c, c)));
        List<List<Object>> data = new ArrayList<>();
        List<DynamicObject> rows = view.getRows();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (!view.getSelectedRows().isEmpty() && view.getSelectedRows().stream().noneMatch(s -> Values.same(s.getPrimaryKeyValue(), row.getPkValue()))) {
                continue;
            }
            List<Object> cells = new ArrayList<>();
            for (String column : columns) {
                cells.add(Values.format(view.cell(row, i, column)));
            }
            data.add(cells);
        }
        BeforeWriteDataEventArgs before = new BeforeWriteDataEventArgs(captions, data);
        view.fire(p -> {
            if (p instanceof HRExportPlugin) {
                ((HRExportPlugin) p).beforeWriteData(before);
            }
        });
        File file = File.createTempFile(view.getForm().id + "_", ".xlsx");
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet();
            write(sheet.createRow(0), Values.format(view.getForm().id));
            write(sheet.createRow(1), view.getEntityId());
            write(sheet.createRow(2), captions.stream().map(c -> c.key).toArray());
            write(sheet.createRow(3), captions.stream().map(c -> c.value).toArray());
            for (int i = 0; i < data.size(); i++) {
                write(sheet.createRow(4 + i), data.get(i).toArray());
            }
            wb.write(out);
        }
        view.fireList(p -> p.afterExportFile(new ExportFileEvent(view, file)));
        HostLog.add("exported " + data.size() + " rows: " + file.getName());
        try (FileInputStream in = new FileInputStream(file); Workbook wb = new XSSFWorkbook(in)) {
            for (Row row : wb.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    cells.add(cell.toString());
                }
                HostLog.add("  xlsx row " + row.getRowNum() + ": " + cells);
            }
        }
        view.download(file.toURI().toString());
        return new OperationResult();
    }

    private static void write(Row row, Object... cells) {
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i] == null ? "" : String.valueOf(cells[i]));
        }
    }
}
