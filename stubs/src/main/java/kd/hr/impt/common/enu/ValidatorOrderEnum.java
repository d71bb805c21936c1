// Stand-in of the HR import library (kd.hr.impt) for running the plugins here: when a custom validator runs against the engine's own checks.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE
}
