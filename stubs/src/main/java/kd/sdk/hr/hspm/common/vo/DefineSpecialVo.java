// Stand-in of the HR SDK (person file) for running the plugins here: the key prefixes of a card's action labels (the show-several flag is not used here).
package kd.sdk.hr.hspm.common.vo;

public class DefineSpecialVo {
    private final String editPrefix;
    private final String delPrefix;
    private final String cardEditPrefix;
    private final String cardDelPrefix;

    public DefineSpecialVo(boolean multi, String editPrefix, String delPrefix) {
        this(multi, editPrefix, delPrefix, null, null);
    }

    public DefineSpecialVo(boolean multi, String editPrefix, String delPrefix, String cardEditPrefix, String cardDelPrefix) {
        this.editPrefix = editPrefix;
        this.delPrefix = delPrefix;
        this.cardEditPrefix = cardEditPrefix;
        this.cardDelPrefix = cardDelPrefix;
    }

    public String getEditPrefix() {
        return editPrefix;
    }

    public String getDelPrefix() {
        return delPrefix;
    }

    public String getCardEditPrefix() {
        return cardEditPrefix;
    }

    public String getCardDelPrefix() {
        return cardDelPrefix;
    }
}
