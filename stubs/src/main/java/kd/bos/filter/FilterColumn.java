// Stand-in of the platform (kd.bos) for running the plugins here: one filter panel field with its value.
package kd.bos.filter;

public class FilterColumn {
    private String fieldName;
    private Object defaultValue;
    private String caption;

    public FilterColumn() {
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * This stub keeps only the current-locale text, so getCaption returns a plain string.
     */
    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        this.caption = caption.getLocaleValue();
    }

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
