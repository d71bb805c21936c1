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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;

public class ConsoleHost {
    private final PrintStream out;
    private int uploads;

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

    @SuppressWarnings("unchecked")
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
                // a quoted value ("..." as in JSON) is one word, spaces and all
                Matcher word = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|\\S+").matcher(rest);
                List<String> setWords = new ArrayList<>();
                while (word.find()) {
                    setWords.add(word.group());
                }
                set(top, setWords.toArray(new String[0]));
                break;
            case "row":
                if ("add".equals(words[0])) {
                    top.getModel().createNewEntryRow(words[1]);
                } else {
                    top.getModel().deleteEntryRow(words[1], Integer.parseInt(words[2]));
                }
                break;
            case "pick":
                // without rows the selection is cleared
                int[] rows = words.length < 2 ? new int[0] : Arrays.stream(words[1].split(",")).mapToInt(Integer::parseInt).toArray();
                if (!(top.getControl(words[0]) instanceof EntryGrid)) {
                    HostLog.add("no entry grid " + words[0] + " on " + top.getFormId());
                    break;
                }
                ((EntryGrid) top.getControl(words[0])).selectRows(rows, rows.length == 0 ? -1 : rows[0]);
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
            case "search":
                Search search = top.getControl(words[0]);
                SearchEnterEvent enter = new SearchEnterEvent(search, words.length > 1 ? rest.substring(words[0].length()).trim() : "");
                new ArrayList<>(search.getEnterListeners()).forEach(l -> l.search(enter));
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
            case "f7":
                f7(top, rest);
                break;
            case "answer":
                Host.answer(rest);
                break;
            case "top":
                HostLog.add(Host.raise(rest) == null ? "no open form " + rest : "top: " + rest);
                break;
            case "close":
                if (!rest.isEmpty()) {
                    Object data = JSON.parse(rest);
                    if (data instanceof Map) {
                        // data objects inside the returned map, as a dialog returns them
                        ((Map<String, Object>) data).replaceAll((k, v) -> v instanceof Map ? Values.normalize(v) : v);
                    } else if (data instanceof List) {
                        // ids picked in a dialog come back as longs
                        ((List<Object>) data).replaceAll(Values::normalize);
                    }
                    top.returnDataToParent(data);
                } else if (top instanceof ListView && ((ListShowParameter) top.getFormShowParameter()).isLookUp()
                        && !((ListView) top).getSelectedRows().isEmpty()) {
                    // a lookup list closed with rows selected returns them, as its OK button does
                    top.returnDataToParent(((ListView) top).getSelectedRows());
                }
                top.close();
                break;
            case "upload":
                upload(top, words);
                break;
            case "remove":
                remove(top, words);
                break;
            case "attach":
                attach(top, words);
                break;
            case "print":
                print(top, words);
                break;
            case "import":
            case "template":
                String entry = words.length > 1 ? words[1] : top.getForm().entries.keySet().iterator().next();
                if ("template".equals(name)) {
                    EntryImport.template(top, entry, words[0]);
                } else if (top.invokeOperation("import_entrydata_hr").isSuccess()) {
                    EntryImport.run(top, entry, words[0]);
                }
                break;
            case "report":
                try {
                    ((ReportView) top).query();
                } catch (Throwable e) {
                    throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
                }
                break;
            case "filter":
                filter((ReportView) top, words);
                break;
            case "quickadd":
                quickAdd(top, rest);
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

    /**
     * upload KEY FILE[,FILE] / upload PANEL {"uid":..,"name":..,"url":..}: files uploaded to an image control (its URLs are the
     * files) or an attachment panel (a file on disk is saved as a temp file, described by a map {url, uid, name, size, status} and
     * listed in the page cache "TampAttCache"+pageId); the listeners get upload, then afterUpload.
     */
    @SuppressWarnings("unchecked")
    private void upload(FormView top, String[] words) {
        Control control = top.getControl(words[0]);
        String arg = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        boolean onDisk = !arg.startsWith("{");
        Object[] urls = onDisk ? Arrays.stream(arg.split(",")).toArray() : new Object[]{JSON.parseObject(arg, Map.class)};
        List<UploadListener> listeners;
        if (control instanceof AttachmentPanel) {
            listeners = ((AttachmentPanel) control).getUploadListeners();
            for (int i = 0; i < urls.length && onDisk; i++) {
                // Unlike the platform's client, which sends the user's file to the server, the
                // host reads each named file from disk and saves the temp copy itself.
                byte[] bytes = HostFiles.read((String) urls[i]);
                String fileName = Paths.get((String) urls[i]).getFileName().toString();
                HashMap<String, Object> file = new HashMap<>();
                file.put("url", HostFiles.save(fileName, bytes));
                file.put("uid", "rc-upload-" + (++uploads));
                file.put("name", fileName);
                file.put("size", bytes.length);
                file.put("status", "success");
                urls[i] = file;
            }
        } else {
            // For an image control nothing is read or stored. The words reach the listeners as
            // they are, as if they were URLs the server had already given back.
            listeners = ((Image) control).getUploadListeners();
        }
        UploadEvent event = new UploadEvent(control, urls, words[0]);
        listeners.forEach(listener -> listener.upload(event));
        if (control instanceof AttachmentPanel) {
            for (Object file : urls) {
                ((AttachmentPanel) control).clientUpload((Map<String, Object>) file);
                if (onDisk) {
                    HostLog.add("uploaded: " + words[0] + " " + JSON.toJSONString(file));
                }
            }
            if (onDisk) {
                tempAttachments(top, words[0], list -> Arrays.stream(urls).forEach(list::add));
            }
        }
        listeners.forEach(listener -> listener.afterUpload(event));
    }

    /** remove PANEL UID: a file removed from an attachment panel (and from the page's temp files); the listeners get remove, then afterRemove. */
    private void remove(FormView top, String[] words) {
        AttachmentPanel panel = top.getControl(words[0]);
        Map<String, Object> file = panel.getAttachmentData().stream().filter(a -> words[1].equals(a.get("uid"))).findFirst()
                .orElse(java.util.Collections.singletonMap("uid", words[1]));
        panel.clientRemove(words[1]);
        if (top.getPageCache().get("TampAttCache" + top.getPageId()) != null) {
            tempAttachments(top, words[0], list -> list.removeIf(a -> words[1].equals(((Map<?, ?>) a).get("uid"))));
        }
        UploadEvent event = new UploadEvent(panel, new Object[]{file}, words[0]);
        panel.getUploadListeners().forEach(listener -> listener.remove(event));
        panel.getUploadListeners().forEach(listener -> listener.afterRemove(event));
    }

    /** attach KEY OPERAKEY UID: a click on an attachment's extra button. */
    private void attach(FormView top, String[] words) {
        AttachmentPanel panel = top.getControl(words[0]);
        AttachmentOperaClickEvent event = new AttachmentOperaClickEvent(panel, words[1], attachment(panel, words[2]));
        panel.getOperaClickListeners().forEach(listener -> listener.attachmentOperaClick(event));
    }

    private static Map<String, Object> attachment(AttachmentPanel panel, String uid) {
        return panel.getAttachmentData().stream().filter(a -> uid.equals(a.get("uid"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no attachment " + uid));
    }

    /** The page's temp files of a panel, kept as the platform does: JSON {panel: [files]} under "TampAttCache"+pageId. */
    @SuppressWarnings("unchecked")
    private static void tempAttachments(FormView view, String key, java.util.function.Consumer<List<Object>> change) {
        String cacheKey = "TampAttCache" + view.getPageId();
        String json = view.getPageCache().get(cacheKey);
        Map<String, Object> all = json == null ? new LinkedHashMap<>() : JSON.parseObject(json);
        List<Object> files = all.get(key) == null ? new ArrayList<>() : new ArrayList<>((List<Object>) all.get(key));
        change.accept(files);
        all.put(key, files);
        view.getPageCache().put(cacheKey, JSON.toJSONString(all));
    }

    /**
     * print [TPLID [PK,...]]: prints the records with the template. Without pks, the top form's record or the list's
     * selected rows; without a template, the print preview's params printfid and pkid.
     */
    private void print(FormView top, String[] words) {
        String tplId = words.length > 0 ? words[0] : String.valueOf((Object) top.getFormShowParameter().getCustomParam("printfid"));
        List<Object> pks = new ArrayList<>();
        if (words.length > 1) {
            for (String pk : words[1].split(",")) {
                pks.add(Long.parseLong(pk));
            }
        } else if (words.length == 0) {
            pks.add(top.getFormShowParameter().getCustomParam("pkid"));
        } else if (top instanceof ListView) {
            ((ListView) top).getSelectedRows().forEach(r -> pks.add(r.getPrimaryKeyValue()));
        } else {
            pks.add(top.getModel().getDataEntity().getPkValue());
        }
        PrintHost.print(tplId, pks, "pdf");
    }

    /** A word of the console: base64:ENTITY:ID a stored row serialized, JSON where it reads as JSON (numbers, lists, objects, true/false), else text. */
    static Object value(String word) {
        if (word.startsWith("base64:")) {
            // a stored row as an opener passes it: base64:ENTITY:ID (base64:ENTITY:[ID,ID] an array of them)
            String[] parts = word.split(":");
            if (parts[2].startsWith("[")) {
                String[] ids = parts[2].substring(1, parts[2].length() - 1).split(",");
                DynamicObject[] rows = new DynamicObject[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    rows[i] = Store.find(parts[1], Long.parseLong(ids[i].trim()));
                }
                return SerializationUtils.serializeToBase64(rows);
            }
            return SerializationUtils.serializeToBase64(Store.find(parts[1], Long.parseLong(parts[2])));
        }
        try {
            Object v = JSON.parse(word);
            return v instanceof Integer ? Long.valueOf((Integer) v) : v;
        } catch (RuntimeException e) {
            return word;
        }
    }

    private void set(FormView top, String[] words) {
        Object value = value(words[1]);
        if ("RichTextEditor".equals(top.getForm().controls.get(words[0]))) {
            ((RichTextEditor) top.getControl(words[0])).setText(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
        } else if (top instanceof ListView && !top.getForm().controls.containsKey(words[0])) {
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
        if (entry != null && !((EntryGrid) top.getControl(entry)).getHyperListeners().isEmpty()) {
            EntryGrid grid = top.getControl(entry);
            int row = top.getModel().getEntryCurrentRowIndex(entry);
            if (!grid.isLink(key, row)) {
                HostLog.add("no link: " + key + "[" + row + "]");
                return;
            }
            HyperLinkClickEvent link = new HyperLinkClickEvent(grid, key, row);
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

    /** A filter-grid row: FIELD OP VALUE[,VALUE]; the values of "in" are picked base data ids. */
    private void filter(ReportView report, String[] words) {
        SimpleFilterRow row = new SimpleFilterRow(words[0], words[1]);
        for (String value : words[2].split(",")) {
            ("in".equals(words[1]) ? row.getBaseDataIds() : row.getValue()).add(new FilterValue(value));
        }
        report.getFilterGrid().getFilterGridState().getFilterCondition().getFilterRow().add(row);
        HostLog.add("filter row: " + String.join(" ", words));
    }

    /** The quick-add button of a basedata field: beforeQuickAddNew to its listeners, then its entity's form opens new. */
    private void quickAdd(FormView top, String key) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(top.getForm().basedata.get(key));
        parameter.setStatus(OperationStatus.ADDNEW);
        BeforeQuickAddNewEvent event = new BeforeQuickAddNewEvent(top.getControl(key), parameter);
        ((BasedataEdit) top.getControl(key)).getQuickAddListeners().forEach(l -> l.beforeQuickAddNew(event));
        if (!event.isCancel()) {
            Host.open(parameter, top);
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
            // On a list, no F7 list opens as it would on the platform. The host only fires the
            // list events and logs the params and filters the plugins leave.
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(top, key);
            ((ListView) top).fireList(p -> p.filterContainerBeforeF7Select(event));
            SetFilterEvent options = new SetFilterEvent(new FilterColumn(key), new ArrayList<>());
            ((ListView) top).fireList(p -> p.filterColumnSetFilter(options));
            event.getCustomQFilters().addAll(options.getQFilters());
            HostLog.add("f7 " + key + ": params " + event.getCustomParams() + ", filters " + event.getCustomQFilters());
            return;
        }
        if (key.contains(" ")) {
            String[] gridField = key.split("\\s+");
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(top, gridField[1]);
            ((FilterGrid) top.getControl(gridField[0])).getF7Listeners().forEach(l -> l.beforeF7Select(event));
            HostLog.add("f7 " + key + ": params " + event.getCustomParams() + ", filters " + event.getQfilters()
                    + (event.getRefEntityId() == null ? "" : ", entity " + event.getRefEntityId()));
            return;
        }
        // Unlike the platform, which opens the F7 selection list at this point, the host never
        // opens the bos_listf7 form. It only logs the params and filters that the listeners set.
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
