// Stand-in host (kd.bos) for running the plugins here: operations with their before/after events; save, delete and refresh act on the store, close closes the form, a list export writes an xlsx, entry moves and deletes move and delete the selected rows, any other key is recorded and answers success.
package kd.bos.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Operations {
    /** Rows of this entity (operation, pk, message) make that operation fail for that pk: test data for the error paths. */
    public static final String ERRORS = "host_operationerror";

    private static int running;
    private static final List<FormView> CLOSING = new ArrayList<>();

    private Operations() {
    }

    /** A form closed while an operation runs closes when the outermost operation has finished, as the client closes it on the answer. */
    public static boolean deferClose(FormView view) {
        if (running > 0 && !CLOSING.contains(view)) {
            CLOSING.add(view);
        }
        return running > 0;
    }

    static void reset() {
        running = 0;
        CLOSING.clear();
    }

    public static OperationResult invoke(FormView view, String key, OperateOption option) {
        running++;
        try {
            return run(view, key, option);
        } finally {
            if (--running == 0) {
                List<FormView> closing = new ArrayList<>(CLOSING);
                CLOSING.clear();
                closing.forEach(Host::close);
            }
        }
    }

    private static OperationResult run(FormView view, String key, OperateOption option) {
        FormOperate operate = new FormOperate(key, option);
        ListSelectedRowCollection selected = view instanceof ListView
                ? ((ListView) view).getSelectedRows() : new ListSelectedRowCollection();
        if (!(view instanceof ListView)) {
            // an operation on a form carries the form's own data as its selected row, as a bill's carries its bill
            selected.add(new ListSelectedRow(view.getModel().getDataEntity().getPkValue()));
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        List<String> empty = view.emptyMustInput(key);
        if (!empty.isEmpty()) {
            // the required check comes before the operation's events, in one message naming the empty fields
            view.showErrorNotification(ResManager.loadKDString("请填写必录项：%s。", "FormOperate_mustinput", "bos-form-business", String.join("、", empty)));
            before.setCancel(true);
        } else {
            try {
                view.fire(p -> p.beforeDoOperation(before));
            } catch (KDBizException e) {
                view.showErrorNotification(e.getMessage());
                before.setCancel(true);
            }
        }
        if (before.isCancel()) {
            HostLog.add("operation " + key + " cancelled");
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result;
        if ("refresh".equals(key) && view instanceof ListView) {
            ((ListView) view).refresh();
            result = new OperationResult();
        } else if (view instanceof ListView && ListExport.isExport(key)) {
            try {
                result = ListExport.export((ListView) view);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if ("refresh".equals(key) && view.getModel().getDataEntity().getPkValue() != null) {
            ((HostDataModel) view.getModel()).setDataEntity(Store.find(view.getEntityId(), view.getModel().getDataEntity().getPkValue()));
            HostLog.add("reloaded " + view.getEntityId() + " " + view.getModel().getDataEntity().getPkValue());
            result = new OperationResult();
        } else if ("deleteentry".equals(key)) {
            // the entry whose grid has a selection (else the first)
            String entry = view.getForm().entries.keySet().stream().filter(e -> ((EntryGrid) view.getControl(e)).getSelectRows().length > 0)
                    .findFirst().orElse(view.getForm().entries.keySet().iterator().next());
            view.getModel().deleteEntryRows(entry, ((EntryGrid) view.getControl(entry)).getSelectRows());
            result = new OperationResult();
        } else if ("close".equals(key)) {
            view.close();
            result = new OperationResult();
        } else if ("moveentryup".equals(key) || "moveentrydown".equals(key)) {
            result = moveEntry(view, "moveentryup".equals(key) ? -1 : 1);
        } else if (view instanceof ListView) {
            result = execute(key, view.getEntityId(), selected.getPrimaryKeyValues(), null, option);
        } else {
            DynamicObject data = view.getModel().getDataEntity();
            result = execute(key, view.getEntityId(), Values.isBlankId(data.getPkValue()) ? new Object[0] : new Object[]{data.getPkValue()},
                    new DynamicObject[]{data}, option);
            if ("save".equals(key) && result.isSuccess()) {
                view.attachmentPanels().forEach(panel -> panel.save(data.getPkValue()));
            }
        }
        try {
            view.fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
        }
        if ("copy".equals(key) && view instanceof ListView && result.isSuccess() && selected.size() == 1) {
            // the list's copy opens its bill with the selected row's data
            kd.bos.base.BaseShowParameter copy = new kd.bos.base.BaseShowParameter();
            copy.setFormId(((ListView) view).getBillFormId());
            copy.setPkId(selected.get(0).getPrimaryKeyValue());
            copy.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
            copy.setCustomParam("iscopy", true);
            view.showForm(copy);
        }
        if (!result.isSuccess() && result.isShowMessage()) {
            view.showOperationResult(result, key);
        }
        return result;
    }

    /** The platform's entry moves: the selected rows of the form's first entry go one place up (-1) or down (1). */
    private static OperationResult moveEntry(FormView view, int step) {
        String entry = view.getForm().entries.keySet().iterator().next();
        EntryGrid grid = view.getControl(entry);
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entry);
        int[] selected = grid.getSelectRows().clone();
        Arrays.sort(selected);
        for (int k = 0; k < selected.length; k++) {
            int i = selected[step < 0 ? k : selected.length - 1 - k];
            int j = i + step;
            if (j >= 0 && j < rows.size() && Arrays.stream(selected).noneMatch(s -> s == j)) {
                rows.add(j, rows.remove(i));
                selected[step < 0 ? k : selected.length - 1 - k] = j;
            }
        }
        HostLog.add("rows moved: " + entry + " " + Arrays.toString(grid.getSelectRows()) + " -> " + Arrays.toString(selected));
        grid.selectRows(selected, selected.length == 0 ? 0 : selected[0]);
        return new OperationResult();
    }

    /** The operation on the store: rows are given by pk, or as objects for save. */
    public static OperationResult execute(String key, String entity, Object[] ids, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(key) && objects != null) {
            for (DynamicObject o : objects) {
                result.getSuccessPkIds().add(Store.save(entity, o));
            }
            HostLog.add("saved " + entity + " " + result.getSuccessPkIds());
            return result;
        }
        if ("delete".equals(key)) {
            Store.delete(entity, ids);
            result.getSuccessPkIds().addAll(Arrays.asList(ids));
            HostLog.add("deleted " + entity + " " + Arrays.asList(ids));
            return result;
        }
        HostLog.add("operation " + key + " on " + entity + " " + Values.format(Arrays.asList(ids))
                + " " + (option == null ? "{}" : HostLog.brief(option.getVariables().toString())));
        List<IOperateInfo> errors = new ArrayList<>();
        for (Object id : ids) {
            List<DynamicObject> fails = Store.query(ERRORS, new QFilter("operation", "=", key), new QFilter("pk", "=", id));
            // rows marked validate are the messages of validators, one validator a row
            for (DynamicObject fail : fails) {
                if (fail.getBoolean("validate")) {
                    ValidateResult validator = new ValidateResult();
                    validator.getAllErrorInfo().add(new OperateErrorInfo(id, fail.getString("message")));
                    result.getValidateResult().getValidateErrors().add(validator);
                }
            }
            fails.removeIf(fail -> fail.getBoolean("validate"));
            if (fails.isEmpty() && result.getValidateResult().getValidateErrors().isEmpty()) {
                result.getSuccessPkIds().add(id);
            } else if (!fails.isEmpty()) {
                errors.add(new OperateInfo(id, fails.get(0).getString("message")));
            }
        }
        result.setAllErrorInfo(errors);
        result.setSuccess(errors.isEmpty() && result.getValidateResult().getValidateErrors().isEmpty());
        return result;
    }
}
