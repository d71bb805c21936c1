// Stand-in of the platform's nested filter (kd.bos) for running the plugins here.
package kd.bos.orm.query;

import java.io.Serializable;

public class QFilterNest implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String op;
    private final QFilter filter;

    public QFilterNest(String op, QFilter filter) {
        this.op = op;
        this.filter = filter;
    }

    public String getOp() {
        return op;
    }

    public QFilter getFilter() {
        return filter;
    }
}
