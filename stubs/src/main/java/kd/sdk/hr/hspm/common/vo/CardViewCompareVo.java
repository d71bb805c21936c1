// Stand-in of the HR SDK (person file) for running the plugins here: a card's field lists (comma separated) by the place they are drawn.
package kd.sdk.hr.hspm.common.vo;

public class CardViewCompareVo {
    private String timeFields = "";
    private String headFields = "";
    private String textFields = "";
    private String contentFields = "";
    private String attachFields = "";

    public CardViewCompareVo() {
    }

    public CardViewCompareVo(String timeFields, String headFields, String textFields, String contentFields, String attachFields) {
        this.timeFields = timeFields;
        this.headFields = headFields;
        this.textFields = textFields;
        this.contentFields = contentFields;
        this.attachFields = attachFields;
    }

    public String getTimeFields() {
        return timeFields;
    }

    public void setTimeFields(String timeFields) {
        this.timeFields = timeFields;
    }

    public String getHeadFields() {
        return headFields;
    }

    public void setHeadFields(String headFields) {
        this.headFields = headFields;
    }

    public String getTextFields() {
        return textFields;
    }

    public String getContentFields() {
        return contentFields;
    }

    public void setContentFields(String contentFields) {
        this.contentFields = contentFields;
    }

    public String getAttachFields() {
        return attachFields;
    }

    public void setAttachFields(String attachFields) {
        this.attachFields = attachFields;
    }
}
