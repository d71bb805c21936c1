/*
 * Fills a person header card before data binding from an employee serialized in Base64 in the
 * employeeStr custom parameter. beforeBindData looks up a map of person, employee and job-related
 * objects from BakCadreApplicationService and writes their names into the model. Service length
 * comes from AppointExternalService, and gender and photo come from an hrpi service called through
 * DispatchServiceHelper. A field with no value hides its "flex" panel instead of showing a blank.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;

public class CadreHeadInfoPlugin extends AbstractFormPlugin {
    private static final Log LOG =LogFactory.getLog(CadreHeadInfoPlugin.class);
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String employeeStr = (String)this.getView().getFormShowParameter().getCustomParam("employeeStr");
        // With no parameter the card keeps its defaults and nothing is hidden.
        if (HRStringUtils.isEmpty(employeeStr)){
            return;
        }
        DynamicObject employeeEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(employeeStr);
        if (employeeEntity != null){
            // The map is read by the keys person, employee, postype, company, adminorg, job,
            // position and workplace.
            Map<String, Object> map = BakCadreApplicationService.getInstance().getEmpPosByEmployeeId(employeeEntity.getLong("employee.id"));
            // 人员
            DynamicObject person = (DynamicObject) map.get("person");
            this.getModel().setValue("name",person.getString("name"));
            this.getModel().setValue("number",person.getString("number"));
            // 司龄
            BigDecimal decimal = getServiceLength(person.getLong("id"));
            // setScale(1,1) uses BigDecimal.ROUND_DOWN, so a service length of 3.76 is shown as
            // 3.7 in the text.
            this.getModel().setValue("servicelength",ResManager.loadKDString("司龄%s年", "CadreHeadInfoPlugin_0", "sihc-soebs-formplugin", new Object[]{decimal.setScale(1,1).toString()}));
            // 雇员
            DynamicObject employee = (DynamicObject) map.get("employee");
            // 雇佣关系
            String laborrelstatus = employee.getString("laborrelstatus.name");
            if (!HRStringUtils.isEmpty(laborrelstatus)){
                this.getModel().setValue("emprelstatus",laborrelstatus);
            } else {
                this.getView().setVisible(false,"emprelstatusflex");
            }
            // 任职类型
            this.getModel().setValue("servicetype", getFieldName(map, "postype"));
            // 人员信息
            Map<String, Object> resultMap = getPersonInfo(person.getLong("id"));
            // 性别
            if (resultMap.get("gender") == null){
                this.getView().setVisible(false,"genderflex");
            }else{
                this.getModel().setValue("gender",resultMap.get("gender"));
            }
            //  个人头像
            Image image = this.getControl("userphoto");
            // The headsculpture path from the person service is turned into a full URL for the
            // photo control.
            image.setUrl(HRImageUrlUtil.getImageFullUrl((String) resultMap.get("headsculpture")));

            // 所在单位
            this.getModel().setValue("company", getFieldName(map, "company"));
            // 所在行政组织
            this.getModel().setValue("adminorg",getFieldName(map, "adminorg"));
            // 职位
            this.getModel().setValue("job",getFieldName(map, "job"));
            // 岗位
            this.getModel().setValue("position", getFieldName(map, "position"));
            // 工作地
            this.getModel().setValue("workplace", getFieldName(map, "workplace"));
        }

    }

    /**
     * Queries service length for this one person and parses the servicelength string of the first
     * returned row. The query must return at least one row holding a numeric string.
     */
    private BigDecimal getServiceLength(Long personId){
        List<Long> longs = Collections.singletonList(personId);
        DynamicObject[] servicelength = AppointExternalService.queryPersonServiceLength(longs);
        return new BigDecimal(servicelength[0].getString("servicelength"));
    }

    /**
     * Calls getPersonBaseInfo of IHRPIPersonService in hrmp/hrpi with the person id. Any failure
     * is rethrown as a KDException whose error code is this plugin's simple class name plus the
     * cause's message.
     */
    private Map<String, Object> getPersonInfo(Long id){
        try {
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService", "getPersonBaseInfo", new Object[]{id});
            return resultMap;
        } catch (Exception exp) {
            throw new KDException(exp, new ErrorCode(this.getClass().getSimpleName(), exp.getMessage()));
        }
    }

    // 取字段对应对象的名称，为空时隐藏对应面板并返回空字符串
    private String getFieldName(Map<String, Object> map, String field){
        DynamicObject dynamicObject = (DynamicObject) map.get(field);
        if (dynamicObject == null){
            // The panel key is the map key plus "flex". For example, a missing postype hides
            // postypeflex and a missing company hides companyflex.
            this.getView().setVisible(false,field.concat("flex"));
            return "";
        }
        return dynamicObject.getString("name");
    }
}
