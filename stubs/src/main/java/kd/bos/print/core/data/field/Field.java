// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: a value with its display format.
package kd.bos.print.core.data.field;

public abstract class Field {
    private String format;

    public abstract Object getValue();

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
