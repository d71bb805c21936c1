// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: the kinds of validator a plugin installs.
package kd.hrmp.hies.entry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
