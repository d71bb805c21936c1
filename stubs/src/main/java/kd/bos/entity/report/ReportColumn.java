// Stand-in of the platform's report column (kd.bos.entity.report) for running the plugins here: what the plugins set, printed by the console.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    private LocaleString caption;
    private boolean freeze;
    private ColumnStyle style;
    private String fieldType;
    private String entityId;
    private int checkBoxReportShowStyle;
    private Object fieldProperty;
    private boolean picture;
    private int scale;
    private Tips ctlTips;
    private LocaleString width;
    private boolean hide;

    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setEntityId(entityId);
        return column;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
        this.checkBoxReportShowStyle = checkBoxReportShowStyle;
    }

    public void setFieldProperty(Object fieldProperty) {
        this.fieldProperty = fieldProperty;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * Only this stub has describe, which gives the console's one-line print. It leaves the entity
     * id out when it is null or equal to the field key. A non-zero scale is shown in place of the
     * check-box show style.
     */
    @Override
    public String describe() {
        List<String> parts = new ArrayList<>();
        parts.add(fieldType + (entityId == null || entityId.equals(fieldKey) ? "" : " " + entityId));
        if (freeze) {
            parts.add("frozen");
        }
        if (style != null) {
            parts.add("align " + style.getTextAlign());
        }
        if (checkBoxReportShowStyle != 0 || scale != 0) {
            parts.add(scale != 0 ? "scale " + scale : "show style " + checkBoxReportShowStyle);
        }
        if (picture || fieldProperty != null) {
            parts.add(fieldProperty == null ? "picture" : fieldProperty.getClass().getSimpleName());
        }
        if (ctlTips != null) {
            parts.add("tip " + ctlTips.getContent().getLocaleValue());
        }
        if (width != null) {
            parts.add("width " + width.getLocaleValue());
        }
        if (hide) {
            parts.add("hidden");
        }
        return fieldKey + " \"" + (caption == null ? "" : caption.getLocaleValue()) + "\" " + String.join(", ", parts);
    }
}
