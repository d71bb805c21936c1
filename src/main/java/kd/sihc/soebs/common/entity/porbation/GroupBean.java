/*
 * Mutable holder that groups a posting under a company and an administrative organisation, each
 * with an id and a name, plus the post name and post type. Every field starts null and is set on
 * its own.
 */
package kd.sihc.soebs.common.entity.porbation;

/**
 * 任职信息分组：单位、行政组织及其下的职务（任职类别）
 */
public class GroupBean {

    /**
     * Ids are boxed Longs, so null marks a company or organisation that was never set, rather than
     * 0.
     */
    private Long companyId;
    private String companyName;
    private Long adminOrgId;
    private String adminOrgName;
    private String postName;
    private String postType;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getAdminOrgName() {
        return adminOrgName;
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }
}
