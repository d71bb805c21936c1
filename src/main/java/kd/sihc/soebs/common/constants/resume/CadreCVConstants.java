package kd.sihc.soebs.common.constants.resume;

/**
 * 干部履历常量
 */
public interface CadreCVConstants {
}
