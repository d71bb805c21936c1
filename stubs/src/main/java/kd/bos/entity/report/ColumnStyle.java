// Stand-in of the platform's report column style (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

public class ColumnStyle {
    private String textAlign;

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
