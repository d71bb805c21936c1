// Stand-in host (kd.bos) for running the plugins here: the entry import; an xlsx laid out as the template the import plugins build is read, their events and validators fire, and the rows that pass fill the open form's entry.
package kd.bos.host;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterParseBillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

/**
 * The template: a sheet named after the entry, row 1 the column keys, row 2 the captions, data from row 3.
 * The columns are the entry's fields in forms.json (caption = key, not required) as the plugins'
 * beforeCreateHeaderColumn leaves them, ordered by their index. A date cell is read as
 * "yyyy-MM-dd HH:mm:ss", a whole number as a long, anything else as its text; a basedata column
 * (forms.json "basedata") is looked up by number, then by name: {id, number, name}, or {number}
 * alone when nothing matches; a MulBasedataEdit column takes a comma-separated list.
 */
public final class EntryImport {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private EntryImport() {
    }

    private static List<HREntryImportPlugin> plugins(FormView view) {
        return view.getPlugins().stream().filter(p -> p instanceof HREntryImportPlugin)
                .map(p -> (HREntryImportPlugin) p).collect(Collectors.toList());
    }

    private static void fire(FormView view, Consumer<HREntryImportPlugin> event) {
        plugins(view).forEach(event);
    }

    public static List<KeyValue> columns(FormView view, String entry) {
        List<KeyValue> columns = new ArrayList<>();
        List<String> fields = view.getForm().entries.getOrDefault(entry, Collections.emptyList());
        for (int i = 0; i < fields.size(); i++) {
            columns.add(new KeyValue(fields.get(i), fields.get(i), new Object[]{new FieldHeaderWriterFormat()}, i));
        }
        BeforeCreateHeaderColumnEventArgs args = new BeforeCreateHeaderColumnEventArgs(view, columns);
        fire(view, p -> p.beforeCreateHeaderColumn(args));
        List<KeyValue> sorted = new ArrayList<>(columns);
        sorted.sort(Comparator.comparingInt(c -> c.index));
        return sorted;
    }

    private static boolean mustInput(KeyValue column) {
        for (Object format : column.formats) {
            if (format instanceof FieldHeaderWriterFormat && ((FieldHeaderWriterFormat) format).isMustInput()) {
                return true;
            }
        }
        return false;
    }

    /** Writes the template of the entry's import to an xlsx. */
    public static void template(FormView view, String entry, String file) throws IOException {
        List<KeyValue> columns = columns(view, entry);
        try (Workbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet(entry);
            Row keys = sheet.createRow(0);
            Row captions = sheet.createRow(1);
            for (int c = 0; c < columns.size(); c++) {
                keys.createCell(c).setCellValue(columns.get(c).key);
                captions.createCell(c).setCellValue(columns.get(c).value);
            }
            book.write(out);
        }
        HostLog.add("template written: " + file + " " + columns.stream().map(c -> c.key + (mustInput(c) ? "*" : ""))
                .collect(Collectors.toList()));
    }

    /** Imports the file into the entry of the form: events, validators, then the rows that pass are added to the entry. */
    public static void run(FormView view, String entry, String file) throws IOException {
        fire(view, p -> p.afterInitContext(new AfterInitContextArgs(view)));
        List<KeyValue> columns = columns(view, entry);
        fire(view, p -> p.beforeTemplateValidate(new BeforeTemplateValidateEventArgs(view)));
        List<ImportBillData> rows = new ArrayList<>();
        try (InputStream in = new FileInputStream(file); Workbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheet(entry) != null ? book.getSheet(entry) : book.getSheetAt(0);
            Row keys = sheet.getRow(0);
            for (int c = 0; c < columns.size(); c++) {
                Object key = keys == null ? null : value(keys.getCell(c));
                if (!columns.get(c).key.equals(key)) {
                    HostLog.add("import refused: " + file + " is not the template of " + entry + ": column " + (c + 1)
                            + " should be " + columns.get(c).key + ", it is " + key);
                    return;
                }
            }
            fire(view, p -> p.beforeQueryRefBd(new BeforeQueryRefBdEventArgs(view)));
            for (int r = 2; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                JSONObject values = new JSONObject(true);
                for (int c = 0; row != null && c < columns.size(); c++) {
                    Object v = value(row.getCell(c));
                    String key = columns.get(c).key;
                    if (v != null) {
                        values.put(key, view.getForm().basedata.containsKey(key) ? reference(view, key, v.toString()) : v);
                    }
                }
                if (!values.isEmpty()) {
                    JSONObject data = new JSONObject(true);
                    data.put(entry, values);
                    rows.add(new ImportBillData(data, sheet.getSheetName(), r + 1, r + 1, rows.size()));
                }
            }
        }
        fire(view, p -> p.afterQueryRefBd(new AfterQueryRefBdEventArgs(view)));
        fire(view, p -> p.afterParseBillData(new AfterParseBillDataEventArgs(view)));
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs(view);
        fire(view, p -> p.beforeInitValidator(init));
        fire(view, p -> p.beforeValidate(new BeforeValidateEventArgs(view)));
        ImportLog log = new ImportLog();
        AbstractEntryValidateHandler custom = init.getValidators().get(EntryValidatorEnum.CUSTOM_VALIDATOR);
        boolean before = custom != null && custom.setValidatorRole() == ValidatorOrderEnum.BEFORE;
        if (before) {
            custom.validate(rows, log);
        }
        check(rows, entry, columns, log);
        if (custom != null && !before) {
            custom.validate(rows, log);
        }
        fire(view, p -> p.afterValidate(new AfterValidateEventArgs(view)));
        log.getLines().forEach(line -> HostLog.add("import log: " + line));
        List<ImportBillData> passed = rows.stream().filter(r -> !log.hasRow(r)).collect(Collectors.toCollection(ArrayList::new));
        int valid = passed.size();
        fire(view, p -> p.beforeBackFillData(new BeforeBackFillDataEventArgs(view, passed)));
        for (ImportBillData row : passed) {
            view.getModel().createNewEntryRow(entry, entryRow(view, row.getData().getJSONObject(entry)));
        }
        fire(view, p -> p.afterBackFillData(new AfterBackFillDataEventArgs(view)));
        HostLog.add("import: " + rows.size() + " rows read, " + (rows.size() - valid) + " refused, "
                + passed.size() + " added to " + entry);
    }

    /** The engine's own checks: a must-input column left blank, a basedata value not found; a row already refused is not checked again. */
    private static void check(List<ImportBillData> rows, String entry, List<KeyValue> columns, ImportLog log) {
        for (ImportBillData row : rows) {
            if (log.hasRow(row)) {
                continue;
            }
            JSONObject values = row.getData().getJSONObject(entry);
            for (KeyValue column : columns) {
                Object v = values.get(column.key);
                if (v == null && mustInput(column)) {
                    log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), column.value + ": must be filled");
                }
                for (Object ref : v instanceof JSONArray ? (JSONArray) v : Collections.singletonList(v)) {
                    if (ref instanceof JSONObject && !((JSONObject) ref).containsKey("id")) {
                        log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(),
                                column.value + ": no data numbered or named " + ((JSONObject) ref).getString("number"));
                    }
                }
            }
        }
    }

    private static Object value(Cell cell) {
        if (cell == null) {
            return null;
        }
        if (cell.getCellType() == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return new SimpleDateFormat(DATE).format(cell.getDateCellValue());
            }
            BigDecimal n = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros();
            return n.scale() <= 0 ? (Object) n.longValue() : n;
        }
        String text = new DataFormatter().formatCellValue(cell).trim();
        return text.isEmpty() ? null : text;
    }

    private static Object reference(FormView view, String key, String text) {
        String entity = view.getForm().basedata.get(key);
        if (!"MulBasedataEdit".equals(view.getForm().controls.get(key))) {
            return lookUp(entity, text);
        }
        JSONArray refs = new JSONArray();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                refs.add(lookUp(entity, part.trim()));
            }
        }
        return refs;
    }

    private static JSONObject lookUp(String entity, String text) {
        JSONObject ref = new JSONObject(true);
        List<DynamicObject> found = Store.query(entity, new QFilter("number", "=", text));
        if (found.isEmpty()) {
            found = Store.query(entity, new QFilter("name", "=", text));
        }
        if (!found.isEmpty()) {
            ref.put("id", found.get(0).getPkValue());
            ref.put("name", Values.format(found.get(0).get("name")));
        }
        ref.put("number", found.isEmpty() ? text : found.get(0).getString("number"));
        return ref;
    }

    /** A row of the entry from an imported row: {id, ...} becomes the referenced row, a list of them a collection. */
    private static DynamicObject entryRow(FormView view, JSONObject values) {
        DynamicObject row = new DynamicObject();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof JSONArray) {
                DynamicObjectCollection refs = new DynamicObjectCollection();
                for (Object o : (JSONArray) v) {
                    DynamicObject ref = o instanceof JSONObject ? basedata(view.getForm().basedata.get(key), (JSONObject) o) : null;
                    if (ref != null) {
                        refs.add(ref);
                    }
                }
                row.set(key, refs);
            } else if (v instanceof JSONObject) {
                row.set(key, basedata(view.getForm().basedata.get(key), (JSONObject) v));
            } else {
                row.set(key, v);
            }
        }
        return row;
    }

    private static DynamicObject basedata(String entity, JSONObject ref) {
        if (!ref.containsKey("id")) {
            return null;
        }
        DynamicObject stored = entity == null ? null : Store.find(entity, ref.get("id"));
        if (stored != null) {
            return stored;
        }
        DynamicObject plain = new DynamicObject();
        ref.forEach((k, x) -> {
            if (!k.startsWith("$")) {
                plain.set(k, x);
            }
        });
        return plain;
    }
}
