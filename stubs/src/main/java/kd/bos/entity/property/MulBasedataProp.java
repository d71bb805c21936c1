// Stand-in of the platform's multi-basedata property (kd.bos.entity.property) for running the plugins here.
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
    private final String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
