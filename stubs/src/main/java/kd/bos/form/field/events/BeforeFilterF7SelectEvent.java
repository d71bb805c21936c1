// Stand-in of the platform (kd.bos) for running the plugins here: a filter panel field's F7 about to open.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.CancelEvent;
import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends CancelEvent {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private String refEntityId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getQfilters() {
        return customQFilters;
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }
}
