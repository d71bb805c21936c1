// Stand-in of the platform's basedata field metadata (kd.bos.metadata.entity.businessfield) for running the plugins here.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem<Object> {
    private final String baseEntityId;

    public BasedataField(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
