// Stand-in of the HR library for running the plugins here: how an org tree is built (structure entity, org entity, flags).
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {
    private final String structEntity;
    private final String orgEntity;

    public OrgTreeModel(String structEntity, String orgEntity, boolean showVirtual, boolean showDisabled, boolean lazyLoad) {
        this.structEntity = structEntity;
        this.orgEntity = orgEntity;
    }
}
