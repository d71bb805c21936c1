/*
 * Drives the researcher view and edit form. Before binding, it picks the title from the
 * resourceType custom parameter and shows a save notice when saveOp is "success". It then fills
 * the header labels from the data entity, hiding the container of any empty value, and loads the
 * head photo through an employee-to-person lookup. After a successful save it reopens the record
 * in the view form with saveOp set to "success", which is what triggers that notice, and closes
 * the current page. An update operation instead opens the edit form and closes the current page.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

public class ResearcherView extends HRDataBaseEdit {

    /**
     * Person and employee helpers used only to find the head photo: the employee's person is
     * looked up first, then that person's headsculpture.
     */
    private static final HRBaseServiceHelper person = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper employee = new HRBaseServiceHelper("hrpi_employee");

    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE =
            (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void beforeBindData(EventObject e) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // When resourceType is neither REPORT_APPR_ADD nor RECOMMENDATION, including when it is
        // absent, the title becomes "呈报人员-<fullname>" and save-and-new is hidden.
        // SURVER_PLAN_TASK_DET also passes this test, so the next block overwrites that title.
        if (!ResourceType.REPORT_APPR_ADD.key.equals(this.getView().getFormShowParameter().getCustomParam("resourceType"))
                &&!ResourceType.RECOMMENDATION.key.equals(this.getView().getFormShowParameter().getCustomParam("resourceType"))){
            this.getView().setFormTitle(new LocaleString(String.format(ResManager.loadKDString("呈报人员-%s",
                    "ResearcherView_1", "sihc-soebs-formplugin", new Object[0]),dataEntity.getString("fullname"))));
            this.getView().setVisible(false, new String[]{"bar_saveandnew"});
        }
        if (ResourceType.SURVER_PLAN_TASK_DET.key.equals(this.getView().getFormShowParameter().getCustomParam("resourceType"))){
            this.getView().setFormTitle(new LocaleString(String.format(ResManager.loadKDString("调研人员-%s",
                    "ResearcherView_2", "sihc-soebs-formplugin", new Object[0]),dataEntity.getString("fullname"))));
        }
        // The titles are set before the parent's beforeBindData runs.
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // afterDoOperation sets saveOp to "success" when it reopens a saved record. Only in that
        // case is baritemap left visible; otherwise it is hidden.
        if (null != formShowParameter.getCustomParam("saveOp") && HRStringUtils.equals("success", (String)formShowParameter.getCustomParam("saveOp"))) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "TobeIntoPoolListPlugin_6",
                    "sihc-soebs-formplugin"));
        }else {
            this.getView().setVisible(false, new String[]{"baritemap"});
        }
        // The whole header is filled only when the headname control exists. The other header
        // controls are then fetched without null checks.
        if (this.getControl("headname") != null) {
            Label headName = this.getControl("headname");
            setLabelValue(headName, dataEntity.getString("fullname"), "headname");

            Label headNumber = this.getControl("headnumber");
            setLabelValue(headNumber, dataEntity.getString("fullnumber"), "headnumber");

            Label seniority = this.getControl("headseniority");
            // A seniority of "5" gives "司龄5年". A null or empty seniority gives null, which hides
            // headseniority.
            String text = !Objects.isNull(dataEntity.getString("seniority")) && !HRStringUtils.isEmpty(dataEntity.getString("seniority")) ? ResManager.loadKDString("司龄", "TobeIntoPoolListPlugin_4",
                    "sihc-soebs-formplugin") + dataEntity.getString("seniority") + ResManager.loadKDString("年", "TobeIntoPoolListPlugin_5",
                    "sihc-soebs-formplugin") : null;
            setLabelValue(seniority, text, "headseniority");

            Label headEmpStatus = this.getControl("headempstatus");
            // The empstatus and gender references are dereferenced directly, so they must be set
            // on the record.
            setLabelValue(headEmpStatus, dataEntity.getDynamicObject("empstatus").getString("name"), "headempstatus");

            Label headGender = this.getControl("headgender");
            // For several fields the hidden key is a flex container rather than the label, so the
            // whole wrapper disappears when the value is empty.
            setLabelValue(headGender, dataEntity.getDynamicObject("gender").getString("name"), "flexheadgender");

            Label headCompany = this.getControl("headcompany");
            setLabelValue(headCompany,  dataEntity.getString("company.name"), "flexheadcompany");

            Label headDepartment  = this.getControl("headdepartment");
            setLabelValue(headDepartment,  dataEntity.getString("adminorg.name"), "flexheaddepartment");

            Label headPosition = this.getControl("headposition");
            setLabelValue(headPosition, dataEntity.getString("position.name"), "flexheadposition");
            Label headStdPosition = this.getControl("headstposition");
            setLabelValue(headStdPosition, dataEntity.getString("stposition.name"), "flexheadstposition");
            Label headJob = this.getControl("headjob");
            setLabelValue(headJob,  dataEntity.getString("job.name"), "flexheadjob");
            Label headLocation = this.getControl("headlocation");
            setLabelValue(headLocation, dataEntity.getString("worklocation"), "flexheadlocation");
            Label headOrg =  this.getControl("headorg");
            // The org label is set directly, even when the value is empty, and its container is
            // never hidden.
            headOrg.setText(dataEntity.getString("org.name"));
            // Both queryOne results are dereferenced directly. The image URL is set only when
            // headsculpture is non-empty; otherwise the image is left as it is.
            DynamicObject employeeInfo = (DynamicObject) this.getModel().getValue("employee");
            QFilter qFilter = new QFilter("id", "=", employeeInfo.getLong("id"));
            DynamicObject empInfo = employee.queryOne("id,person", qFilter.toArray());
            DynamicObject personInfo = (DynamicObject) empInfo.get("person");
            //人员信息的id
            Long id = personInfo.getLong("id");
            DynamicObject personInfoHeadsculpture = person.queryOne("id,headsculpture", (new QFilter("id", "=", id)).toArray());
            if (HRStringUtils.isNotEmpty(personInfoHeadsculpture.getString("headsculpture"))) {
                Image image = this.getControl("imageap");
                image.setUrl(HRImageUrlUtil.getImageFullUrl(personInfoHeadsculpture.getString("headsculpture")));
            }
        }

    }

    /**
     * Sets the label text when the value is non-null and non-empty. Otherwise it hides the given
     * container key and leaves the label untouched.
     */
    private void setLabelValue(Label label, String value, String container) {
        if (!Objects.isNull(value) && !HRStringUtils.isEmpty(value)) {
            label.setText(value);
        } else {
            this.getView().setVisible(false, new String[]{container});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate operate = (AbstractOperate)afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        // Only a successful save continues. If checkResource returns true, the page stays open and
        // nothing else happens.
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {

            if (RESEARCHER_DOMAINSERVICE.checkResource(this.getView(), operate)) {
                return;
            }
           // 保存后，以查看状态打开新页面，关闭当前页面。
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setStatus(OperationStatus.VIEW);
            // The caption here uses the entity's name field, while beforeBindData titles use
            // fullname.
            formShowParameter.setFormId("soebs_researcherview");
            formShowParameter.setCaption(String.format(ResManager.loadKDString("呈报人员-%s",
                    "ResearcherView_1", "sihc-soebs-formplugin", new Object[0]),this.getModel().getDataEntity().getString("name")));
            formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            // This flag makes the reopened view page show the save-success notification in
            // beforeBindData.
            formShowParameter.setCustomParam("saveOp", "success");
            this.getView().showForm(formShowParameter);
            this.getView().close();
        } else if (HRStringUtils.equals("update", operateKey)) {
            // 编辑
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setFormId("soebs_researchernew");
            formShowParameter.setCaption(String.format(ResManager.loadKDString("呈报人员-%s",
                    "ResearcherView_1", "sihc-soebs-formplugin", new Object[0]),this.getModel().getDataEntity().getString("name")));
            formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            this.getView().showForm(formShowParameter);
            this.getView().close();
        }
    }


}
