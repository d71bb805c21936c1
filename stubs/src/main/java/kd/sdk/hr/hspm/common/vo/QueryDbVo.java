// Stand-in of the HR SDK (person file) for running the plugins here: what a card queries (filters, fields, entity, order).
package kd.sdk.hr.hspm.common.vo;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class QueryDbVo {
    private QFilter[] filters;
    private List<String> fields;
    private String entityId;
    private String orderBy;

    public QueryDbVo() {
    }

    public QueryDbVo(QFilter[] filters, List<String> fields, String entityId, String orderBy) {
        this.filters = filters;
        this.fields = fields;
        this.entityId = entityId;
        this.orderBy = orderBy;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
