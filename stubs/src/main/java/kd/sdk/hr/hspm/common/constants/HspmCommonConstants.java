// Stand-in of the HR SDK (person file) for running the plugins here: the id of credential type 1150 (its value is not shown; here 1150).
package kd.sdk.hr.hspm.common.constants;

public interface HspmCommonConstants {
    Long NUMBER_1150_ID = 1150L;
}
