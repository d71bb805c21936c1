/*
 * Dialog for choosing cadres from two embedded lists and returning record ids to the caller. After
 * binding it opens two lookup lists inside containers: cadre files filtered by the caller's
 * "manageorg", businessstatus "1" and bakexitdate, and to-do records filtered by "manageorg" and
 * operatestatus "1". Each list's pageId is saved in this form's cached show parameter so the lists
 * can be found again later. A two-item listbox switches which container is visible. On "btnok" it
 * takes the rows selected in both lists, maps them to employee ids, and returns the ids of the
 * effective cadre files for those employees before closing.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.exitapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;

/**
 * @description:选择干部插件
 */
public class SelectBakFormPlugin extends AbstractFormPlugin implements ListboxClickListener {

    @Override
    public void registerListener(EventObject eventObject) {
        Listbox box = getView().getControl("listboxap");
        // Routes clicks on the "listboxap" listbox to listboxClick.
        box.addListboxClickListener(this);

    }

    @Override public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // "key_one" and "key_two" are the ids that listboxClick switches on.
        ListboxItem listBoxItemOne = new ListboxItem("key_one", "全部");
        ListboxItem listBoxItemTwo = new ListboxItem("key_two", "待退出");
        List<ListboxItem> itemList = new ArrayList<>(3);
        itemList.add(listBoxItemOne);
        itemList.add(listBoxItemTwo);
        Listbox box = this.getView().getControl("listboxap");
        box.addItems(itemList);
        box.activeItem("key_one");
        box.listboxClick("key_one");
        ListboxEvent listboxEvent = new ListboxEvent("1","key_one");
        // Calling the handler directly with a built event applies the "key_one" visibility on the
        // server without waiting for a client click.
        listboxClick(listboxEvent);
    }

    @Override public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.showBakSelectList();
        this.showBakTodoSelect();
        // Starts with the file list visible and the to-do list hidden, the same state as
        // "key_one".
        this.getView().setVisible(true,"flexbaklistcontainr");
        this.getView().setVisible(false,"flextodolistcontainr");
    }

    @Override
    public void listboxClick(ListboxEvent listboxEvent) {
        String key = listboxEvent.getItemId();
        // Any other item id leaves both containers unchanged.
        if(key.equals("key_one")){
            this.getView().setVisible(true,"flexbaklistcontainr");
            this.getView().setVisible(false,"flextodolistcontainr");
        }else if(key.equals("key_two")){
            this.getView().setVisible(false,"flexbaklistcontainr");
            this.getView().setVisible(true,"flextodolistcontainr");
        }
    }

    private void showBakSelectList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        // The pageId is saved before the form is shown and the show parameter is cached;
        // afterDoOperation runs in a later request and uses this stored id with getView to reach
        // the embedded list.
        this.getView().getFormShowParameter().setCustomParam("soebs_bakselectlist",listShowParameter.getPageId());
        this.getView().cacheFormShowParameter();
        // Lookup mode opens the list as a selection list whose chosen rows are read back on
        // confirm.
        listShowParameter.setLookUp(true);
        listShowParameter.setBillFormId("soebs_bakselectlist");
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flexbaklistcontainr");
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // The three conditions are added together: the caller's "manageorg", businessstatus "1",
        // and bakexitdate compared with null.
        qFilters.add(new QFilter("manageorg", "=", this.getView().getFormShowParameter().getCustomParam("manageorg")));
        qFilters.add(new QFilter("businessstatus","=","1"));
        qFilters.add(new QFilter("bakexitdate","=",null));
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }

    private void showBakTodoSelect() {
        ListShowParameter listShowParameter = new ListShowParameter();
        this.getView().getFormShowParameter().setCustomParam("soebs_baktodoselect",listShowParameter.getPageId());
        this.getView().cacheFormShowParameter();
        listShowParameter.setLookUp(true);
        listShowParameter.setBillFormId("soebs_baktodoselect");
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flextodolistcontainr");
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        qFilters.add(new QFilter("manageorg", "=", this.getView().getFormShowParameter().getCustomParam("manageorg")));
        // The to-do list is limited to the caller's org and operatestatus "1".
        qFilters.add(new QFilter("operatestatus","=","1"));
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }

    @Override public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the "btnok" operation triggers collecting and returning the selection.
        if ("btnok".equals(afterDoOperationEventArgs.getOperateKey())){
            ListView bakSelectList = (ListView)this.getView().getView((String)this.getView().getFormShowParameter().getCustomParam("soebs_bakselectlist"));
            ListSelectedRowCollection bakIdColl = bakSelectList.getSelectedRows();
            List<Long> bakIds = bakIdColl.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());
            // Loading "employee" lets each selected file map to its employee through
            // "employee.id".
            DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,employee", bakIds);
            List<Long> employeeIds = Arrays.stream(bakcadres).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
            ListView bakTodoList = (ListView)this.getView().getView((String)this.getView().getFormShowParameter().getCustomParam("soebs_baktodoselect"));
            ListSelectedRowCollection bakTodoIdColl = bakTodoList.getSelectedRows();
            List<Long> bakTodoIds = bakTodoIdColl.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject[] bakTodos = BakCadreTodoListDomainService.getInstance().queryByIds("id,employee", bakTodoIds);
            List<Long> todoEmployeeIds = Arrays.stream(bakTodos).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
            // The combined list may repeat an employee who was selected in both lists; for example
            // two files and one to-do give three ids.
            employeeIds.addAll(todoEmployeeIds);
            // The returned values are the "id" of each effective cadre file found for those
            // employees.
            DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employeeIds);
            List<Long> empIds = Arrays.stream(bakcadrefile).map(item -> item.getLong("id")).collect(Collectors.toList());
            // The caller receives a List<Long>, and the dialog closes in the same step.
            this.getView().returnDataToParent(empIds);
            this.getView().close();
        }
    }
}
