package kd.sihc.soebs.common.constants.cadre.probation;

/**
 * 干部试用期信息查看常量
 */
public interface CadreProbationDetailConstants {
}
