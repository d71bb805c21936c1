// Stand-in host (kd.bos) for running the plugins here: the print engine. A print template is a form of kind "print" in forms.json
// (its entity, print plugins, header fields in "columns", entry fields in "entries", field types in "controls": LongField,
// DateField, ImageField; others are text); an image field is output by the designer's "Image" widget.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

public final class PrintHost {
    private static int tasks;

    private PrintHost() {
    }

    public static synchronized String newTaskId() {
        return String.valueOf(++tasks);
    }

    /** Prints the records of pks with the template: builds the rows, fires the plugins' events, prints the output; returns the export's file name. */
    public static String print(String tplId, List<Object> pks, String expType) {
        FormRegistry.Form tpl = FormRegistry.get(tplId);
        if (!"print".equals(tpl.kind)) {
            HostLog.add("no print template " + tplId);
            return null;
        }
        List<AbstractPrintPlugin> plugins = new ArrayList<>();
        for (String className : tpl.plugins) {
            try {
                plugins.add((AbstractPrintPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("print plugin " + className, e);
            }
        }
        List<DataRowSet> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = Store.find(tpl.entity, pk);
            if (record != null) {
                rows.add(row(tpl, record, tpl.columns));
            }
        }
        HostLog.add("print " + tplId + " (" + tpl.entity + ") " + pks + ": " + rows.size() + " record(s)");
        AfterLoadDataEvent loaded = new AfterLoadDataEvent(rows);
        plugins.forEach(p -> p.afterLoadData(loaded));
        for (DataRowSet row : rows) {
            for (Map.Entry<String, Field> cell : row.getFields().entrySet()) {
                if (cell.getValue() instanceof CollectionField) {
                    table(cell.getKey(), (CollectionField) cell.getValue());
                    continue;
                }
                String widget = cell.getValue() instanceof ImageField ? "Image" : cell.getKey();
                BeforeOutputWidgetEvent out = new BeforeOutputWidgetEvent(widget, cell.getValue());
                plugins.forEach(p -> p.beforeOutputWidget(out));
                HostLog.add("  " + widget + " = " + text(out.getOutputValue()));
            }
        }
        // Unlike the platform's print engine, nothing is rendered or written to a file here: each
        // widget's value only goes to the host log, and the returned name is the export event's
        // template name plus expType, or "pdf" when expType is null.
        BeforeExportEvent export = new BeforeExportEvent(tplId);
        plugins.forEach(p -> p.beforeExport(export));
        String name = export.getFileTplName() + "." + (expType == null ? "pdf" : expType);
        HostLog.add("exported " + name);
        return name;
    }

    private static DataRowSet row(FormRegistry.Form tpl, DynamicObject record, List<String> keys) {
        DataRowSet row = new DataRowSet();
        for (String key : keys) {
            row.put(key, field(tpl.controls.get(key), record.get(key)));
        }
        for (Map.Entry<String, List<String>> entry : tpl.entries.entrySet()) {
            if (keys == tpl.columns) {
                List<DataRowSet> entryRows = new ArrayList<>();
                for (DynamicObject entryRow : record.getDynamicObjectCollection(entry.getKey())) {
                    entryRows.add(row(tpl, entryRow, entry.getValue()));
                }
                row.put(entry.getKey(), new CollectionField(entryRows));
            }
        }
        return row;
    }

    private static Field field(String type, Object value) {
        if ("LongField".equals(type)) {
            return new LongField(value == null ? null : Values.toLong(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        } else if ("DateField".equals(type)) {
            return new DateField(Values.toDate(value));
        } else if ("ImageField".equals(type)) {
            return new ImageField(value == null ? "" : String.valueOf(value));
        }
        return new TextField(value == null ? null : value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : String.valueOf(value));
    }

    private static void table(String key, CollectionField table) {
        List<DataRowSet> rows = table.getValue();
        HostLog.add("  " + key + ": " + rows.size() + " rows");
        int blank = 0;
        for (int i = 0; i < rows.size(); i++) {
            StringJoiner cells = new StringJoiner(", ");
            rows.get(i).getFields().forEach((k, v) -> {
                if (!text(v).isEmpty()) {
                    cells.add(k + "=" + text(v));
                }
            });
            if (cells.length() == 0) {
                blank++;
            } else {
                HostLog.add("    " + (i + 1) + ": " + cells);
            }
        }
        if (blank > 0) {
            HostLog.add("    " + blank + " blank row(s)");
        }
    }

    private static String text(Field field) {
        if (field == null || field.getValue() == null) {
            return "";
        }
        return field instanceof DateField ? field.toString() : String.valueOf(field.getValue());
    }
}
