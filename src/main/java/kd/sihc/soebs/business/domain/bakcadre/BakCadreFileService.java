/*
 * Static queries on reserve-cadre files (soebs_bakcadrefile), plus opening the current cadre
 * résumé of a file's person in a new main tab. Missing data ends in a tip instead of an error.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * 后备干部档案（soebs_bakcadrefile）
 */
public final class BakCadreFileService {

    private static final HRBaseServiceHelper BAK_FILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private BakCadreFileService() {
    }

    /**
     * 人员（人员档案索引id）生效中的后备干部档案：当前版本、已生效、业务状态生效中
     */
    public static DynamicObject[] queryEffectBakCadreFileByPid(long personIndexId) {
        // All three status filters must hold, so a file that is current but not yet effective is
        // excluded.
        return BAK_FILE_HELPER.query("id,person", new QFilter[]{new QFilter("person.personindexid", "=", personIndexId),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("datastatus", "=", "1"),
                new QFilter("businessstatus", "=", "1")});
    }

    /**
     * 查看后备干部的干部履历：打开该人员当前的干部履历（soebs_cadrecv）
     */
    public static void viewCadRecvHandler(IFormView view, long fileId) {
        DynamicObject file = BAK_FILE_HELPER.queryOne("person", fileId);
        // A missing file and a person with no current résumé both lead to the same tip.
        DynamicObject cadreCV = file == null ? null : new HRBaseServiceHelper("soebs_cadrecv").queryOne("id,fullname",
                new QFilter[]{new QFilter("person.id", "=", file.getLong("person.id")), new QFilter("iscurrentversion", "=", "1")});
        if (cadreCV == null) {
            view.showTipNotification(ResManager.loadKDString("该人员暂无干部履历。", "BakCadreFileService_0", "sihc-soebs-business", new Object[0]));
            return;
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setPkId(cadreCV.getLong("id"));
        showParameter.setFormId("soebs_cadrecv");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The caption inserts the résumé's fullname into the localized "干部履历-%s" format.
        showParameter.setCaption(String.format(ResManager.loadKDString("干部履历-%s", "CadreFileListPlugin_17", "sihc-soebs-formplugin", new Object[0]),
                cadreCV.getString("fullname")));
        showParameter.setStatus(OperationStatus.VIEW);
        // The page id is built from the résumé id, the app, the form and the calling view's root
        // page id.
        showParameter.setPageId(PageUtils.getPageId(cadreCV.getString("id"), "soebs", "soebs_cadrecv", view.getFormShowParameter().getRootPageId()));
        view.showForm(showParameter);
    }

    public static DynamicObject getBakcadreFileById(long id) {
        // Loads the full object by id rather than a selected field list.
        return BAK_FILE_HELPER.loadDynamicObject(new QFilter("id", "=", id));
    }

    public static DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return BAK_FILE_HELPER.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** 人员当前有效（业务状态 1）的后备干部档案 */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(List<Long> employeeIds) {
        // Unlike queryEffectBakCadreFileByPid, only businessstatus is filtered here, with no
        // version or data-status filter.
        return BAK_FILE_HELPER.query("id,employee", new QFilter[]{new QFilter("employee.id", "in", employeeIds),
                new QFilter("businessstatus", "=", "1")});
    }
}
