// Stand-in of the print engine's events (kd.bos.print) for running the plugins here: the export about to be written; a plugin may name its file.
package kd.bos.print.core.plugin.event;

public class BeforeExportEvent {
    private String fileTplName;

    public BeforeExportEvent(String fileTplName) {
        this.fileTplName = fileTplName;
    }

    public String getFileTplName() {
        return fileTplName;
    }

    public void setFileTplName(String fileTplName) {
        this.fileTplName = fileTplName;
    }
}
