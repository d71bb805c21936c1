// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: an image URL.
package kd.bos.print.core.data.field;

public class ImageField extends Field {
    private final String value;

    public ImageField(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
