/*
 * Business scenarios of Word file templates, each tied to the string stored in bizscenario, from
 * "1" to "6".
 */
package kd.sihc.soebs.common.enums;

/**
 * Word 文件模板的业务场景（bizscenario 的取值）
 */
public enum BizScenarioEnum {

    CADRE_RESUME_99("1"),
    APPOINTMENT_APPROVAL("2"),
    APPOINTMENT_RECORD("3"),
    PUBLIC_NOTICE("4"),
    ISSUE_DOCUMENT("5"),
    STD_FORM("6");

    private final String type;

    BizScenarioEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 按取值找场景，空值或未知取值为 null
     */
    public static BizScenarioEnum valueByKey(String key) {
        for (BizScenarioEnum value : values()) {
            // Comparing from the constant's side means a null key matches nothing and returns null
            // instead of throwing.
            if (value.type.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
