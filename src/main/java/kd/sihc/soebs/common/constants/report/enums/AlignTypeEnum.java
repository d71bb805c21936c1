/*
 * Maps the aligntype drop-down values "1" to "3" to the text-align words left, center and right.
 */
package kd.sihc.soebs.common.constants.report.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表列对齐方式：显示方案 aligntype 下拉值与文本对齐样式
 */
public enum AlignTypeEnum {
    LEFT("1", "left"),
    CENTER("2", "center"),
    RIGHT("3", "right");

    /**
     * Filled once in the static block and keyed by the drop-down value; an unknown value such as
     * "4" looks up null.
     */
    public static final Map<String, AlignTypeEnum> TYPE_CACHE = new HashMap<>();

    static {
        for (AlignTypeEnum alignType : values()) {
            TYPE_CACHE.put(alignType.value, alignType);
        }
    }

    private final String value;
    private final String style;

    AlignTypeEnum(String value, String style) {
        this.value = value;
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
