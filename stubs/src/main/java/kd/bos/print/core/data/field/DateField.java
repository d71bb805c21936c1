// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: a date shown in the designer's format (YYYY.MM.DD).
package kd.bos.print.core.data.field;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateField extends Field {
    private final Date value;

    public DateField(Date value) {
        this.value = value;
        setFormat("YYYY-MM-DD");
    }

    @Override
    public Date getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : new SimpleDateFormat(getFormat().replace("YYYY", "yyyy").replace("DD", "dd")).format(value);
    }
}
