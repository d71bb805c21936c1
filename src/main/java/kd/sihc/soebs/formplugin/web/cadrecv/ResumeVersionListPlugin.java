/*
 * Adds behaviour to the cadre resume list for three operations: view, print and Word download,
 * each acting on the list's current row. beforeDoOperation reloads that row's soebs_cadrecv record
 * and cancels the operation with an error notice if it no longer exists. Once an operation
 * succeeds, afterDoOperation reloads the record again and acts on it. It opens the record
 * read-only in a new tab, or opens a print preview with a template chosen from its resume version
 * setting, or downloads its Word file, generating and saving one first when none is stored.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang3.tuple.Pair;

public class ResumeVersionListPlugin extends AbstractListPlugin {

    /**
     * Data helper for the soebs_cadrecv entity, shared by the existence check and the row reload.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Keys are compared ignoring case, so for example ViewResume also triggers the check.
        String operateKey = operate.getOperateKey();
        // View, print and downloadword first confirm the record still exists.
        if ("viewresume".equalsIgnoreCase(operateKey) || "printfresume".equalsIgnoreCase(operateKey)
                || "downloadword".equalsIgnoreCase(operateKey)) {
            checkStatus(args);
        }
    }

    /**
     * Uses the current selected row's primary key; when no record with that id loads, the user is
     * told to refresh and the operation is cancelled before it runs.
     */
    private void checkStatus(BeforeDoOperationEventArgs args) {

        // The current row is checked, the one the operation then acts on.
        Long primaryKeyValue = (Long) ((IListView) this.getView()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject dynamicObject = SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", primaryKeyValue));
        if (Objects.isNull(dynamicObject)) {
            getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "ResumeBillEdit_20", "sihc-soebs-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);

        AbstractOperate operate = (AbstractOperate) eventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if ("viewresume".equalsIgnoreCase(operateKey)) {
            // A failed operation opens nothing; the same guard starts each branch.
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            // The record is reloaded rather than read from the list row, so fields such as
            // fullname and name come from storage.
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();
            String fullName = appRemRecDy.get("fullname").toString();
            String name = appRemRecDy.get("name").toString();
            BillShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setPkId(appRemRecDy.getPkValue());
            formShowParameter.setFormId("soebs_cadrecv");
            formShowParameter.setCustomParam("pkid", appRemRecDy.getPkValue());
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id is built from the record id, the app and form numbers and this view's
            // root page id.
            formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soebs", "soebs_cadrecv", getView().getFormShowParameter().getRootPageId()));
            // The caption is name-fullname, so name A and full name B give A-B; the same text is
            // also passed on as the concat parameter.
            String concat = name.concat("-".concat(fullName));
            formShowParameter.setCaption(concat);
            // 隐藏表单按钮
            formShowParameter.setCustomParam("buttonVisible", false);
            formShowParameter.setCustomParam("concat", concat);
            getView().showForm(formShowParameter);
        } else if ("printfresume".equalsIgnoreCase(operateKey)) {
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();
            String fullName = appRemRecDy.get("fullname").toString();
            // 打印模板编号
            String resumeVersion = appRemRecDy.get("resumeviewconf").toString();
            String versionString = "";
            // Only a resumeviewconf value of exactly 1 selects the first print template; any other
            // value, including an empty one, selects the second.
            if ("1".equals(resumeVersion)) {
                versionString = "3W6E4CQL7AST";
            } else {
                versionString = "3W5XGTAH/H/C";
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_cadresumepreview");
            // The preview form receives the template number as printfid and the record key as
            // pkid.
            formShowParameter.setCustomParam("printfid", versionString);
            formShowParameter.setCustomParam("pkid", appRemRecDy.getPkValue());
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCaption(String.format(ResManager.loadKDString("打印预览-%s", "ResumeVersionListPlugin_0", "sihc-soebs-formplugin", new Object[0]), fullName));
            formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soebs", "soebs_cadresumepreview", getView().getFormShowParameter().getRootPageId()));
            // The localized caption is also sent to the client through setCaption before the
            // preview form is shown.
            getView().executeClientCommand("setCaption", new Object[]{String.format(ResManager.loadKDString("打印预览-%s", "ResumeVersionListPlugin_0", "sihc-soebs-formplugin", new Object[0]), fullName)});
            getView().showForm(formShowParameter);
        } else if ("downloadword".equalsIgnoreCase(operateKey)) {
            boolean success = eventArgs.getOperationResult().isSuccess();
            if (!success) {
                return;
            }
            DynamicObject appRemRecDy = getSelectedRowDynamicObject();
            String cvWordUrl = (String) appRemRecDy.get("wordurl");
            CadreCVWordService cadreCVWordService = (CadreCVWordService) ServiceFactory.getService(CadreCVWordService.class);
            // A stored wordurl means a Word file already exists and is reused; only an empty one
            // triggers generation.
            if (HRStringUtils.isEmpty(cvWordUrl)) {
                // 生成word
                Pair<String, String> wordUrl = cadreCVWordService.getCadreCVWordUrl(appRemRecDy);
                // The pair's left value is the file URL; a missing pair or an empty URL stops here
                // with a notice about configuring a template, and nothing is saved.
                if (wordUrl == null || HRStringUtils.isEmpty(wordUrl.getLeft())) {
                    getView().showErrorNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "CadreCVBillEdit_12", "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                // 更新履历信息
                appRemRecDy.set("wordurl", wordUrl.getLeft());
                // The new URL is saved on the record before the download, so the next download
                // takes the reuse branch.
                CadreCVDataService cadreCVDataService = (CadreCVDataService) ServiceFactory.getService(CadreCVDataService.class);
                cadreCVDataService.updateCadreCV(appRemRecDy);
                // The pair's right value is passed as the attachment name, in the same position as
                // getAttachmentName in the reuse branch.
                String wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(wordUrl.getLeft(), wordUrl.getRight());
                getView().download(wordDownloadUrl);
            } else {
                String wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(cvWordUrl, cadreCVWordService.getAttachmentName(appRemRecDy));
                getView().download(wordDownloadUrl);
            }
        }
    }

    /**
     * Loads the stored record for the list's current selected row by its primary key, the same row
     * checkStatus validated before the operation ran.
     */
    private DynamicObject getSelectedRowDynamicObject() {
        ListSelectedRow currentSelectedRowInfo = ((IListView) this.getView()).getCurrentSelectedRowInfo();
        Long pk = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        return SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", pk));
    }

}
