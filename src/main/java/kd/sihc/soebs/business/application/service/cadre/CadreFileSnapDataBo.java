/*
 * Serializable holder for one snapshot record: two record ids and two id strings. It only stores
 * values. Nothing is validated, split or trimmed, so the id strings stay exactly as set and any
 * field may be null.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.io.Serializable;

/**
 * 档案暂存（快照）中一条信息组记录：记录id、业务对象id及其附件id（逗号分隔）
 */
public class CadreFileSnapDataBo implements Serializable {

    /**
     * The fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private Long entityFid;
    private Long entityFBoid;
    /**
     * Kept as one string. Callers must split it themselves to get the separate attachment ids.
     */
    private String attachmentIds;
    private String attachmentRegIds;

    public Long getEntityFid() {
        return entityFid;
    }

    public void setEntityFid(Long entityFid) {
        this.entityFid = entityFid;
    }

    public Long getEntityFBoid() {
        return entityFBoid;
    }

    public void setEntityFBoid(Long entityFBoid) {
        this.entityFBoid = entityFBoid;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public String getAttachmentRegIds() {
        return attachmentRegIds;
    }

    public void setAttachmentRegIds(String attachmentRegIds) {
        this.attachmentRegIds = attachmentRegIds;
    }
}
