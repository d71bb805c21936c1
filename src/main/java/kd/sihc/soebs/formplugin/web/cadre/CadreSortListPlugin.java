/*
 * Governs sorting on a tree-backed cadre file list. When a tree node is focused, the "sort"
 * operation is cancelled and replaced by sortAble, which queries the cadre files under the focused
 * organization and the chosen management organization filter and checks data permissions; only if
 * every check passes is the "soebs_cadresortpop" modal opened with the org long number, management
 * org id, node text and include-child flag. The "donothing_syncsort" operation reorders files by
 * rule configuration and refreshes the list. getTreeState and getFocusOrgLongNumber read the
 * "treeview" focus shared by the check and the dialog.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CadreSortListPlugin extends QueryListPlugin implements ItemClickListener {

    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = (CadreFileQueryService)ServiceFactory.getService(CadreFileQueryService.class);

    private static final CadreFileApplicationService cadreFileAppService =
        (CadreFileApplicationService)ServiceFactory.getService(CadreFileApplicationService.class);

    public static final String OP_SORT = "sort";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (OP_SORT.equals(operateKey)) {
            TreeView.TreeState treeState = getTreeState();
            // With no tree state or no focused node the sort operation proceeds uncancelled.
            if (treeState == null || MapUtils.isEmpty(treeState.getFocusNode())) {
                return;
            }
            // Cancelled before checking, so the standard sort never runs even when a check fails;
            // the failing check shows its own tip.
            args.setCancel(true);
            Pair<Boolean, Long> sortAble = sortAble();
            if (sortAble.getLeft()) {
                showSortForm(sortAble.getRight());
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("donothing_syncsort".equals(operateKey)){
            cadreFileAppService.sortByRuleConfig();
            // Refreshing after the rule-based sort makes the list show the new order.
            getView().invokeOperation("refresh");
        }
    }

    private void showSortForm(Long managerOrgId) {
        TreeView.TreeState treeState = getTreeState();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("soebs_cadresortpop");
        showParameter.setCustomParam("orgLongNumber", getFocusOrgLongNumber());
        // The management org id is passed as a string, so a null id becomes "null".
        showParameter.setCustomParam("managerOrgId", String.valueOf(managerOrgId));
        showParameter.setCustomParam("orgName", treeState.getFocusNode().get("text"));
        showParameter.setCustomParam("includechild", getModel().getDataEntity().getBoolean("chkincludechild"));
        getView().showForm(showParameter);
    }

    /**
     * Returns (passed, management org id). The checks do not stop at the first failure: an empty
     * result, a file failing its data rule and a missing org permission each show a tip and clear
     * the flag, so several tips can appear together.
     */
    private Pair<Boolean, Long> sortAble() {
        boolean ableFlag = true;
        //当前的过滤条件
        ControlFilters filters = ((IListView)getView()).getControlFilters();
        List<Object> manageOrgIdFilter = filters.getFilter("manageorg.id");
        List<Object> manageOrgNameFilter = filters.getFilter("manageorg.name");
        //是否包含下级组织
        boolean includeChild = getModel().getDataEntity().getBoolean("chkincludechild");
        String focusOrgLongNumber = getFocusOrgLongNumber();
        DynamicObject[] cadreFiles;
        // An id filter takes precedence over a name filter, and only the first value of either is
        // used; without both, sorting is refused immediately.
        if (CollectionUtils.isNotEmpty(manageOrgIdFilter)) {
            // Going through String.valueOf accepts whatever type the filter stores, e.g. a value
            // printing as "123" parses to 123L.
            long managerOrgId = Long.parseLong(String.valueOf(manageOrgIdFilter.get(0)));
            cadreFiles = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByOrgId(focusOrgLongNumber, managerOrgId, includeChild);
        } else if (CollectionUtils.isNotEmpty(manageOrgNameFilter)) {
            String manageOrgName = (String)manageOrgNameFilter.get(0);
            cadreFiles = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByOrgName(focusOrgLongNumber, manageOrgName, includeChild);
        } else {
            getView().showTipNotification(ResManager.loadKDString("请选择“干部管理权组织”。",
                "CadreFileListPlugin_15", "sihc-soebs-formplugin"));
            return Pair.of(false, null);
        }
        if (ArrayUtils.isEmpty(cadreFiles)) {
            getView().showTipNotification(ResManager.loadKDString("请选择有干部数据的行政组织进行排序。",
                "CadreFileListPlugin_0", "sihc-soebs-formplugin"));
            ableFlag = false;
        }

        //待排序名册中是否存在没有数据权限的数据
        List<Long> cadreFileIds = Arrays.stream(cadreFiles).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        Map<Object, Boolean> cadreFileDataRule = cadreFileAppService.matchDataRule(cadreFileIds);
        // A single file without data-rule permission is enough to block sorting.
        boolean anyDataNoPerm = cadreFileDataRule.values().stream().anyMatch(hasPerm -> !hasPerm);
        if (anyDataNoPerm) {
            getView().showTipNotification(ResManager.loadKDString("您没有所选行政组织的全部数据权限，无法操作排序。",
                "CadreFileListPlugin_11", "sihc-soebs-formplugin"));
            ableFlag = false;
        }

        Set<Long> orgIds = Arrays.stream(cadreFiles).map(obj -> obj.getLong("org_id")).collect(Collectors.toSet());
        // The copy keeps the original count because retainAll below removes the unpermitted ids
        // from orgIds.
        Set<Long> copyOrgIds = new HashSet<>(orgIds);
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        HasPermOrgResult allPermOrges =
            PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25", appId, "soebs_cadrefile",
                "47150e89000000ac");
        List<Long> hasPermOrges = allPermOrges.getHasPermOrgs();
        orgIds.retainAll(hasPermOrges);
        // Example: files in orgs {1,2,3} with permitted orgs {1,3} leave orgIds as {1,3}; size 2
        // differs from 3, so sorting is refused unless the user has permission on all orgs.
        if (!allPermOrges.hasAllOrgPerm() && (copyOrgIds.size() != orgIds.size())) {
            getView().showTipNotification(ResManager.loadKDString("您没有所选行政组织的全部数据权限，无法操作排序。",
                "CadreFileListPlugin_11", "sihc-soebs-formplugin"));
            ableFlag = false;
        }
        // The management org id comes from the first queried file and is null whenever any check
        // failed.
        return Pair.of(ableFlag, ableFlag ? cadreFiles[0].getLong("manageorg_id") : null);
    }

    /**
     * Resolves the focused node id against the tree model's root to get that node's long number.
     */
    private String getFocusOrgLongNumber() {
        TreeView.TreeState treeState = getTreeState();
        String focusNodeId = treeState.getFocusNodeId();
        TreeNode rootNode = ((IListView)this.getView()).getTreeListView().getTreeModel().getRoot();
        TreeNode treeNode = rootNode.getTreeNode(focusNodeId);
        return treeNode.getLongNumber();
    }

    private TreeView.TreeState getTreeState() {
        TreeView treeview = this.getView().getControl("treeview");
        return treeview.getTreeState();
    }

}
