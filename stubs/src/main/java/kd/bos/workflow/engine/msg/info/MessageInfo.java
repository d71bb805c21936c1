// Stand-in of the platform's message (kd.bos) for running the plugins here: who gets it and what it says.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {
    private List<Long> userIds;
    private String title;
    private String content;
    private String entityNumber;
    private Long bizDataId;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }
}
