// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: a whole number.
package kd.bos.print.core.data.field;

public class LongField extends Field {
    private final Long value;

    public LongField(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }
}
