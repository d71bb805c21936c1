// Stand-in of the platform's field tip (kd.bos) for running the plugins here.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {
    public enum FieldTipsLevel { Warning }

    public enum FieldTipsTypes { backCard }

    private final FieldTipsLevel level;
    private final String fieldKey;
    private final String text;
    private boolean success;
    private DeleteRule deleteRule;

    /**
     * This stub ignores the type argument, unlike the platform's field tip, which keeps it. The
     * delete rule is stored but toString never shows it.
     */
    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String text) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.text = text;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }

    @Override
    public String toString() {
        return fieldKey + " " + level + " \"" + text + "\"" + (success ? " (satisfied)" : "");
    }
}
