// Stand-in of the platform's filter value (kd.bos.entity.filter) for running the plugins here.
package kd.bos.entity.filter;

public class FilterValue {
    private final Object value;

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
