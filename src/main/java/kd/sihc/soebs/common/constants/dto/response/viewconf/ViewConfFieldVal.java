/*
 * Immutable settings for one field of a view configuration: identifier, display name, visibility,
 * required and validation flags, and the sources its value is drawn from.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.io.Serializable;
import java.util.List;

/**
 * 视图配置的一个字段：字段标识（控件与属性同名）、显示名称、可见、必填、是否校验取数及其来源
 */
public class ViewConfFieldVal implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldNumber;
    private final String viewName;
    private final boolean visable;
    private final boolean mustInput;
    private final boolean validate;
    /**
     * The source list is kept as passed without copying, so later changes the caller makes to it
     * show through the getter.
     */
    private final List<ViewConfSourceVal> viewConfSourceValList;

    public ViewConfFieldVal(String fieldNumber, String viewName, boolean visable, boolean mustInput, boolean validate,
            List<ViewConfSourceVal> viewConfSourceValList) {
        this.fieldNumber = fieldNumber;
        this.viewName = viewName;
        this.visable = visable;
        this.mustInput = mustInput;
        this.validate = validate;
        this.viewConfSourceValList = viewConfSourceValList;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public String getViewName() {
        return viewName;
    }

    public boolean getVisable() {
        return visable;
    }

    public boolean getMustInput() {
        return mustInput;
    }

    public boolean getValidate() {
        return validate;
    }

    public List<ViewConfSourceVal> getViewConfSourceValList() {
        return viewConfSourceValList;
    }
}
