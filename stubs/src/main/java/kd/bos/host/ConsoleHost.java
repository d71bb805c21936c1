// Stand-in of the platform's client for running the plugins here: reads commands, one a line, and prints what changed on screen.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class ConsoleHost {
    private final PrintStream out;

    public ConsoleHost(PrintStream out) {
        this.out = out;
    }

    /** java kd.bos.host.ConsoleHost [DATA.json] [SCRIPT]: without a script, commands come from standard input. */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        ConsoleHost host = new ConsoleHost(out);
        if (args.length > 0) {
            host.exec("data " + args[0]);
        }
        BufferedReader in = args.length > 1
                ? Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        host.run(in);
    }

    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            exec(line);
        }
    }

    public void run(String script) {
        try {
            run(new BufferedReader(new StringReader(script)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void exec(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        out.println("> " + trimmed);
        try {
            command(trimmed.split("\\s+", 2)[0], trimmed.contains(" ") ? trimmed.substring(trimmed.indexOf(' ') + 1).trim() : "");
        } catch (Exception e) {
            HostLog.add("exception: " + e);
            Arrays.stream(e.getStackTrace()).limit(3).forEach(s -> HostLog.add("    at " + s));
        }
        HostLog.drain().forEach(out::println);
    }

    private void command(String name, String rest) throws IOException {
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        FormView top = Host.top();
        switch (name) {
            case "data":
                Store.load(rest);
                HostLog.add("data loaded: " + rest);
                break;
            case "user":
                Host.setUserId(Long.parseLong(rest));
                DynamicObject user = Store.find("bos_user", Host.getUserId());
                HostLog.add("user: " + (user == null ? rest + " (not a row of bos_user)" : Values.format(user)));
                break;
            case "open":
                open(words);
                break;
            case "set":
                set(top, words);
                break;
            case "row":
                if ("add".equals(words[0])) {
                    top.getModel().createNewEntryRow(words[1]);
                } else {
                    top.getModel().deleteEntryRow(words[1], Integer.parseInt(words[2]));
                }
                break;
            case "pick":
                int[] rows = Arrays.stream(words[1].split(",")).mapToInt(Integer::parseInt).toArray();
                top.getModel().setEntryCurrentRowIndex(words[0], rows[0]);
                ((EntryGrid) top.getControl(words[0])).selectRows(rows, rows[0]);
                break;
            case "select":
                List<Object> ids = new ArrayList<>();
                for (String id : rest.split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(Long.parseLong(id.trim()));
                    }
                }
                ((ListView) top).select(ids);
                break;
            case "click":
                click(top, rest);
                break;
            case "focus":
                focus((ListView) top, rest);
                break;
            case "item":
                BeforeItemClickEvent before = new BeforeItemClickEvent(top.getControl("toolbarap"), rest, rest);
                top.fire(p -> p.beforeItemClick(before));
                if (!before.isCancel()) {
                    top.fire(p -> p.itemClick(new ItemClickEvent(top.getControl("toolbarap"), rest, rest)));
                }
                break;
            case "do":
                top.invokeOperation(rest, OperateOption.create());
                break;
            case "page":
                HostLog.add(Host.raise(rest) ? "page: " + rest : "no open page " + rest);
                break;
            case "upload":
                // a file the user uploads to an attachment panel: temporary until the bill saves it
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("uid", "tmp-" + Store.newId());
                file.put("name", words[1]);
                file.put("url", AttachmentServiceHelper.TEMP + words[1]);
                ((AttachmentPanel) top.getControl(words[0])).upload(new ArrayList<>(Arrays.asList(file)));
                break;
            case "unload":
                // the user removes a file from an attachment panel: its upload listeners get afterRemove
                AttachmentPanel panel = top.getControl(words[0]);
                Map<String, Object> removedFile = panel.removeFile(words[1]);
                if (removedFile != null) {
                    HostLog.add("attachment removed from panel: " + words[0] + " " + words[1]);
                    UploadEvent removed = new UploadEvent(panel, new Object[]{new LinkedHashMap<>(removedFile)});
                    panel.getUploadListeners().forEach(l -> l.afterRemove(removed));
                }
                break;
            case "f7":
                f7(top, rest);
                break;
            case "answer":
                Host.answer(rest);
                break;
            case "close":
                if (!rest.isEmpty()) {
                    top.returnDataToParent(JSON.parse(rest));
                } else if (top instanceof ListView && ((ListShowParameter) top.getFormShowParameter()).isLookUp()
                        && !((ListView) top).getSelectedRows().isEmpty()) {
                    // a lookup list closed with rows selected returns them, as its OK button does
                    top.returnDataToParent(((ListView) top).getSelectedRows());
                }
                top.close();
                break;
            case "show":
                top.describe().forEach(HostLog::add);
                break;
            case "store":
                for (DynamicObject row : Store.rows(rest)) {
                    HostLog.add(rest + " " + row);
                }
                break;
            default:
                HostLog.add("unknown command: " + name);
        }
    }

    private void open(String[] words) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            params.put(words[i].substring(0, eq), value(words[i].substring(eq + 1)));
        }
        FormRegistry.Form form = FormRegistry.get(words[0]);
        FormShowParameter parameter = form.isList() ? new ListShowParameter()
                : "base".equals(form.kind) ? new BaseShowParameter() : new BillShowParameter();
        parameter.setFormId(words[0]);
        Object status = params.remove("status");
        if (status != null) {
            parameter.setStatus(OperationStatus.valueOf(String.valueOf(status)));
        }
        Object caption = params.remove("caption");
        if (caption != null) {
            parameter.setCaption(String.valueOf(caption));
        }
        Object pk = params.remove("pk");
        if (pk != null && parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pk instanceof Number ? ((Number) pk).longValue() : pk);
        }
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Host.open(parameter, Host.top());
    }

    /** A word of the console: JSON where it reads as JSON (numbers, lists, objects, true/false), else text. */
    static Object value(String word) {
        try {
            Object v = JSON.parse(word);
            return v instanceof Integer ? Long.valueOf((Integer) v) : v;
        } catch (RuntimeException e) {
            return word;
        }
    }

    private void set(FormView top, String[] words) {
        Object value = value(words[1]);
        if (top instanceof ListView && !top.getForm().controls.containsKey(words[0])) {
            ((ListView) top).setFilterValue(words[0], value);
        } else if (words.length > 2) {
            top.getModel().setValue(words[0], value, Integer.parseInt(words[2]));
        } else {
            top.getModel().setValue(words[0], value);
        }
    }

    private void click(FormView top, String key) {
        Control control = top.getControl(key);
        if (top instanceof ListView && control.getClickListeners().isEmpty()) {
            ListView list = (ListView) top;
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, key, list.focusIndex()));
            list.fireList(p -> p.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(list.getBillFormId());
                bill.setPkId(list.getFocusRowPkId());
                bill.setStatus(OperationStatus.VIEW);
                Host.open(bill, list);
            }
            return;
        }
        String entry = top.getForm().entryOf(key);
        if (entry != null && control.getClickListeners().isEmpty()) {
            // a hyperlink cell of an entry: the grid's hyperlink listeners get the click on the current row
            EntryGrid grid = top.getControl(entry);
            HyperLinkClickEvent link = new HyperLinkClickEvent(grid, key, top.getModel().getEntryCurrentRowIndex(entry));
            grid.getHyperListeners().forEach(l -> l.hyperLinkClick(link));
            return;
        }
        if (control instanceof Button && !((Button) control).getTipsListeners().isEmpty()) {
            // a button with tips: its tips open (the tips form is then opened with "open")
            BeforeShowTipsEvent tips = new BeforeShowTipsEvent(control);
            ((Button) control).getTipsListeners().forEach(l -> l.beforeShowTips(tips));
            if (tips.isCancel()) {
                HostLog.add("tips cancelled: " + key);
                return;
            }
            ((Button) control).getTipsListeners().forEach(l -> l.afterShowTips(new AfterShowTipsEvent(control)));
            HostLog.add("tips shown: " + key);
        }
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener listener : control.getClickListeners()) {
            listener.beforeClick(before);
        }
        if (!before.isCancel()) {
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(new java.util.EventObject(control));
            }
        }
    }

    /** Focuses a node of the tree list's tree (the control the registry types TreeView). */
    private void focus(ListView list, String nodeId) {
        TreeNode node = list.getTreeListView().getTreeModel().getRoot().getTreeNode(nodeId);
        if (node == null) {
            HostLog.add("no tree node " + nodeId);
            return;
        }
        Map<String, Object> focus = new LinkedHashMap<>();
        focus.put("id", node.getId());
        focus.put("text", node.getText());
        focus.put("longnumber", node.getLongNumber());
        list.getForm().controls.entrySet().stream().filter(e -> "TreeView".equals(e.getValue())).findFirst()
                .ifPresent(e -> ((TreeView) list.getControl(e.getKey())).focusNode(focus));
    }

    private void f7(FormView top, String key) {
        if (top instanceof ListView) {
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(top, key);
            ((ListView) top).fireList(p -> p.filterContainerBeforeF7Select(event));
            SetFilterEvent options = new SetFilterEvent(new FilterColumn(key), new ArrayList<>());
            ((ListView) top).fireList(p -> p.filterColumnSetFilter(options));
            event.getCustomQFilters().addAll(options.getQFilters());
            HostLog.add("f7 " + key + ": params " + event.getCustomParams() + ", filters " + event.getCustomQFilters());
            return;
        }
        Control control = top.getControl(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(top.getForm().basedata.get(key));
        String entry = top.getForm().entryOf(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, key, list,
                entry == null ? -1 : top.getModel().getEntryCurrentRowIndex(entry));
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : ((BasedataEdit) control).getF7Listeners()) {
                listener.beforeF7Select(event);
            }
        }
        if (event.isCancel()) {
            HostLog.add("f7 " + key + " cancelled");
            return;
        }
        List<Object> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        if (list.getListFilterParameter().getFilter() != null) {
            filters.add(list.getListFilterParameter().getFilter());
        }
        filters.addAll(event.getCustomQFilters());
        HostLog.add("f7 " + key + ": params " + list.getCustomParams() + ", filters " + filters);
    }
}
