package kd.sihc.soebs.common.constants.cadre.probation;

/**
 * 干部试用期单据（录入转正结果）常量
 */
public interface CadreProbationBillConstants {
}
