// Stand-in of the HR library's person F7 list with an admin-org tree for running the plugins here: the tree is not drawn; the list works as any list.
package kd.hr.hbp.formplugin.web.query;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public abstract class HRPersonF7AdminOrgTreeListNewPlugin extends AbstractListPlugin {
    private final OrgTreeModel orgTreeModel;

    protected HRPersonF7AdminOrgTreeListNewPlugin(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }
}
