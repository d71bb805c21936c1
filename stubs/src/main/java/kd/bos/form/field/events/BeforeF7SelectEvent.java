// Stand-in of the platform (kd.bos) for running the plugins here: a basedata field's F7 list about to open.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.host.CancelEvent;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends CancelEvent {
    private static final long serialVersionUID = 1L;
    private final transient IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private final int row;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, String name, FormShowParameter formShowParameter, int row) {
        super(source);
        // The property here only carries the field key given to the constructor, not the model's
        // field metadata that the platform's event passes on.
        this.property = () -> name;
        this.formShowParameter = formShowParameter;
        this.row = row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public int getRow() {
        return row;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
