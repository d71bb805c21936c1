/*
 * Serializable carrier for a survey message: recipient user ids, plan id and name, business-object
 * ids, organisation id and message body, all set through plain setters that check nothing.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.io.Serializable;
import java.util.List;

/**
 * 调研消息内容：接收用户、方案、业务对象、组织与正文
 */
public class MessageContentDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The lists are stored by reference, so changes the caller makes after setting them are
     * visible through the getters.
     */
    private List<Long> userIds;
    private String planName;
    private List<Long> busObjId;
    private Long planId;
    /**
     * Primitive long, so an unset organisation reads as 0, whereas planId is a Long and reads as
     * null.
     */
    private long orgId;
    private String messageContent;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public List<Long> getBusObjId() {
        return busObjId;
    }

    public void setBusObjId(List<Long> busObjId) {
        this.busObjId = busObjId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
