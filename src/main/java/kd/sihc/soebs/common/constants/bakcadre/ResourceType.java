/*
 * Sources from which the survey-personnel page can be opened, each carrying the string key passed
 * in the page parameter.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 调研人员页面的打开来源（页面参数 resourceType）
 */
public enum ResourceType {
    /** 呈报单新增人员 */
    REPORT_APPR_ADD("reportappradd"),
    /** 呈报单推荐 */
    RECOMMENDATION("recommendation"),
    /** 调研方案、调研任务的人员明细 */
    SURVER_PLAN_TASK_DET("surverplantaskdet"),
    /** 呈报单人员行 */
    SURVEY_TASK_NAME("surveytaskname");

    public final String key;

    ResourceType(String key) {
        this.key = key;
    }
}
