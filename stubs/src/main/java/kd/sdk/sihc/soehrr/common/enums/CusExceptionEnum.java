// Stand-in of the HR report library's error texts for running the plugins here.
package kd.sdk.sihc.soehrr.common.enums;

public enum CusExceptionEnum {
    SAVE_ERROR("保存失败。");

    private final String name;

    CusExceptionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
