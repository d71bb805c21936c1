/*
 * Serializable bean holding the ids and two string options for one person in an appointment and
 * removal approval form. It has no logic, so any field may stay null. AppEdiRecordApplication
 * looks up the edit record by personid and stores employeeid and resource.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

import java.io.Serializable;

/**
 * 任免审批表人员参数
 */
public class Person implements Serializable {

    /**
     * The fixed serial version keeps serialized instances compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private Long personid;
    private Long employeeid;
    private String resource;
    private String customview;

    public Long getPersonid() {
        return personid;
    }

    public void setPersonid(Long personid) {
        this.personid = personid;
    }

    public Long getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(Long employeeid) {
        this.employeeid = employeeid;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getCustomview() {
        return customview;
    }

    public void setCustomview(String customview) {
        this.customview = customview;
    }
}
