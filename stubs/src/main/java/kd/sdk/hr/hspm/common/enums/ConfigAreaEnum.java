// Stand-in of the HR SDK (person file) for running the plugins here: the areas of a multi-view config; the code prefixes an area's field keys.
package kd.sdk.hr.hspm.common.enums;

public enum ConfigAreaEnum {
    MAIN("main"), SIDE("side"), COMMON("common");

    private final String code;

    ConfigAreaEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The value an info-group row stores as its area. */
    public String getValue() {
        return code;
    }
}
