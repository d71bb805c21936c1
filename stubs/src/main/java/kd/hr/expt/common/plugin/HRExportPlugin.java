// Stand-in of the HR export library for running the plugins here: a list plugin's export events.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
