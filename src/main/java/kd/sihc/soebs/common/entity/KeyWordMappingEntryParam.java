/*
 * Immutable row of the keyword mapping entry, written by TemplatePluginHelper to wordvar,
 * templatevar and nomatch.
 */
package kd.sihc.soebs.common.entity;

/**
 * 关键字映射的一行：Word 关键字、模板变量、是否未匹配
 */
public class KeyWordMappingEntryParam {

    private final String wordVar;
    private final String templateVar;
    /**
     * Rows for variables that no keyword matched carry a null wordVar and noMatch true.
     */
    private final boolean noMatch;

    public KeyWordMappingEntryParam(String wordVar, String templateVar, boolean noMatch) {
        this.wordVar = wordVar;
        this.templateVar = templateVar;
        this.noMatch = noMatch;
    }

    public String getWordVar() {
        return wordVar;
    }

    public String getTemplateVar() {
        return templateVar;
    }

    public boolean isNoMatch() {
        return noMatch;
    }
}
