/*
 * Immutable pair naming the entity and field a view field draws its value from; each
 * ViewConfFieldVal holds a list of these.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.io.Serializable;

/**
 * 视图字段的取数来源：来源实体与字段
 */
public class ViewConfSourceVal implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String sourceEntity;
    private final String sourceField;

    public ViewConfSourceVal(String sourceEntity, String sourceField) {
        this.sourceEntity = sourceEntity;
        this.sourceField = sourceField;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public String getSourceField() {
        return sourceField;
    }
}
