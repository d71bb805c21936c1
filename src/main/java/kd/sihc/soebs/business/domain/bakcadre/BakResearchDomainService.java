/*
 * Backs the research plan edit page: it keeps the replanentry rows (research units) sorted by
 * organisation number, defaults the signing unit beloworg from manageorg, and seeds one unit row
 * from beloworg. A change to beloworg while units exist goes through a confirm dialog.
 * changedBelowOrg stores the old id in the page cache and shows the dialog with callback id
 * CHANGE_BELOW_ORG_CALL_BACK. The form plugin must pass that close event to callBackClearAdminOrg,
 * which either clears and re-seeds the units or writes the old value back. queryAdminOrgByIds
 * serves lookups of current-version administrative organisations and keeps the caller's id order.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研方案编辑页领域服务：调研单位分录与落款单位
 */
public class BakResearchDomainService {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * Page-cache key with two uses. On its own it is a flag meaning "beloworg is being restored".
     * With the suffix Id it holds the previous beloworg id as text.
     */
    private static final String OLD_BELOW_ORG = "oldBelowOrg";

    /**
     * 调研单位按组织编码排序
     */
    public void sortReplanEntry(IFormView view) {
        DynamicObjectCollection orgs = view.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
        // The sort runs in place on the page's data entity. String.valueOf turns a missing number
        // into the text "null", so such rows sort as that text instead of throwing.
        orgs.sort(Comparator.comparing(org -> String.valueOf(org.getString("adminorg.number")), Comparator.naturalOrder()));
    }

    /**
     * 新建方案的落款单位默认为管理组织
     */
    public void initBelowOrg(IFormView view) {
        Object manageOrg = view.getModel().getValue("manageorg");
        // Only an empty beloworg is filled, so a value the user already chose is never
        // overwritten.
        if (view.getModel().getValue("beloworg") == null && manageOrg != null) {
            view.getModel().setValue("beloworg", manageOrg);
        }
    }

    /**
     * 手动添加模式：落款单位作为默认的调研单位
     */
    public void initAdminOrg(IFormView view) {
        Object belowOrg = view.getModel().getValue("beloworg");
        // Seeding happens only on an empty entry. Called right after the entry is cleared, it
        // therefore adds exactly one row holding the signing unit.
        if (belowOrg != null && view.getModel().getEntryRowCount("replanentry") == 0) {
            int row = view.getModel().createNewEntryRow("replanentry");
            view.getModel().setValue("adminorg", belowOrg, row);
        }
    }

    /**
     * 已有调研单位时修改落款单位，确认后清空调研单位
     */
    public void changedBelowOrg(IFormView view, PropertyChangedArgs args) {
        Object oldValue = args.getChangeSet()[0].getOldValue();
        // The cancel branch of callBackClearAdminOrg sets this flag just before it writes the old
        // beloworg back. That write fires this handler again, and returning here (after clearing
        // the flag) stops a second confirm dialog from opening.
        if (view.getPageCache().get(OLD_BELOW_ORG) != null) {
            view.getPageCache().remove(OLD_BELOW_ORG);
            return;
        }
        // With no research units there is nothing to clear, so the change is accepted without
        // asking. An old value that is not a DynamicObject is stored as null.
        if (view.getModel().getEntryRowCount("replanentry") > 0) {
            view.getPageCache().put(OLD_BELOW_ORG + "Id", oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getString("id") : null);
            view.showConfirm(ResManager.loadKDString("修改落款单位将清空已添加的调研单位及调研人员，是否继续？", "BakResearchDomainService_0",
                    "sihc-soebs-business"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("CHANGE_BELOW_ORG_CALL_BACK"));
        }
    }

    /**
     * 确认则清空调研单位，取消则恢复原落款单位
     */
    public void callBackClearAdminOrg(IFormView view, MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            // Removing every unit row and then calling initAdminOrg leaves one row holding the
            // newly chosen signing unit.
            view.getModel().deleteEntryData("replanentry");
            initAdminOrg(view);
        } else {
            // The flag must be in the cache before setValue below, because that call raises the
            // change event that changedBelowOrg has to ignore.
            view.getPageCache().put(OLD_BELOW_ORG, "1");
            String oldId = view.getPageCache().get(OLD_BELOW_ORG + "Id");
            // When no old id was recorded, the field is cleared rather than restored.
            view.getModel().setValue("beloworg", oldId == null ? null : Long.valueOf(oldId));
        }
    }

    /**
     * 按id查询当前版本的行政组织，按传入id的顺序返回
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> orgIds) {
        // Only records flagged as the current version are fetched, so ids that have no current
        // version are missing from this array.
        List<DynamicObject> orgs = Arrays.asList(ORG_HELPER.query("id,number,name",
                new QFilter[]{new QFilter("id", "in", orgIds), new QFilter("iscurrentversion", "=", "1")}));
        // The result is rebuilt by walking the input ids, each time searching the fetched array
        // linearly. Ids with no match are dropped and a repeated id repeats its organisation.
        // Example: ids 5, 3, 9 with 9 not current gives [org 5, org 3].
        return orgIds.stream().map(id -> orgs.stream().filter(org -> org.getLong("id") == id).findFirst().orElse(null))
                .filter(org -> org != null).collect(Collectors.toList());
    }
}
