// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: a text value.
package kd.bos.print.core.data.field;

public class TextField extends Field {
    private final String value;

    public TextField(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
