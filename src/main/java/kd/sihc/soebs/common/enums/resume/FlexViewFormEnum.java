/*
 * Sections of the cadre résumé page used as anchors, each pairing a flex panel key with a display
 * name that is a fixed string.
 */
package kd.sihc.soebs.common.enums.resume;

/**
 * 干部履历页面的分区（锚点）：面板标识与名称
 */
public enum FlexViewFormEnum {

    BASE_INFO("baseinfo_flex", "基本信息"),
    EDU_EXP("eduexp_flex", "学习简历"),
    WORK_EXP("workexp_flex", "工作经历"),
    ELECT_COND("elect_flex", "当选情况"),
    OTH_MEM("othmem_flex", "家庭成员情况"),
    MAIN_SOCIAL_REL("mainsr_flex", "主要社会关系情况");

    private final String flexKey;
    private final String flexName;

    FlexViewFormEnum(String flexKey, String flexName) {
        this.flexKey = flexKey;
        this.flexName = flexName;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public String getFlexName() {
        return flexName;
    }
}
