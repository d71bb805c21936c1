// Stand-in of the platform's multi-basedata property (kd.bos.entity.property) for running the plugins here.
package kd.bos.entity.property;

public class MulBasedataProp {
    private final String baseEntityId;

    public MulBasedataProp(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
