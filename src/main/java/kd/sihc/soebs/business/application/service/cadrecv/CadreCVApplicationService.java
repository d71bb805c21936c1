/*
 * Opens the resume print preview form for a cadre CV in a new main tab. It chooses the print
 * template from the version setting, passes the CV id, and titles the tab with the person's full
 * name. The page id is built from the CV id, the preview form id and the root page id of the
 * calling view.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * 干部履历应用服务
 */
public class CadreCVApplicationService {

    /**
     * 打印预览：版本 "1" 用 2015 版打印模板，其他用 1999 版
     */
    public void preview(IFormView view, Long pkId, String resumeViewConf) {
        // Only fullname is read. A missing CV still opens the preview, just with an empty name in
        // the caption.
        DynamicObject cadreCV = new HRBaseServiceHelper("soebs_cadrecv").queryOne("fullname", pkId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_cadresumepreview");
        // Only the exact string "1" selects the first template. Null and any other value select
        // the second.
        parameter.setCustomParam("printfid", "1".equals(resumeViewConf) ? "3W6E4CQL7AST" : "3W5XGTAH/H/C");
        parameter.setCustomParam("pkid", pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(String.format(ResManager.loadKDString("打印预览-%s", "ResumeVersionListPlugin_0",
                "sihc-soebs-formplugin"), cadreCV == null ? "" : cadreCV.getString("fullname")));
        // Because the page id depends on the CV id and root page, each CV gets its own page id
        // within that root.
        parameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs", "soebs_cadresumepreview",
                view.getFormShowParameter().getRootPageId()));
        view.showForm(parameter);
    }
}
