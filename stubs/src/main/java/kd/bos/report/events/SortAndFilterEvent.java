// Stand-in of the platform's report column sort/filter setting (kd.bos.report.events) for running the plugins here.
package kd.bos.report.events;

public class SortAndFilterEvent {
    private final String columnName;
    private boolean filter;

    public SortAndFilterEvent(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
