/*
 * Probation business status codes; only the pending-conversion state, with code "A", is defined.
 */
package kd.sihc.soebs.common.enums;

/**
 * 干部试用期（soebs_cadreprobation）转正业务状态
 */
public enum ProbationBusinessStatusEnum {

    /**
     * 待转正
     */
    PENDING_CONVERSION("A");

    private final String code;

    ProbationBusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
