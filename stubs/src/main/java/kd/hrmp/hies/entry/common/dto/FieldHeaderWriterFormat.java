// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: how a template column is written; a must-input column may not be left blank.
package kd.hrmp.hies.entry.common.dto;

public class FieldHeaderWriterFormat {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
