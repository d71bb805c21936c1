/*
 * Builds the rows of the varmap_entryentity entry that pairs Word keywords with template variables
 * and writes them to a form. A variable-to-name map is first inverted into a name-to-variable map,
 * which is then matched against the keywords read from a document; without a document, every
 * variable is listed as unmatched. createEntryEntity finally replaces the entry's rows with the
 * resulting list, in list order.
 */
package kd.sihc.soebs.business.template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;

/**
 * Word 模板关键字映射分录（varmap_entryentity：wordvar、templatevar、nomatch）
 */
public class TemplatePluginHelper {

    private static final String ENTRY = "varmap_entryentity";

    private TemplatePluginHelper() {
    }

    /**
     * 模板变量（变量 -> 名称）转为 关键字（名称） -> 变量，名称为空的变量不参与映射
     */
    public static Map<String, String> handleTemplateVar(Map<String, String> templateVar) {
        Map<String, String> keyWordToVar = new LinkedHashMap<>();
        if (templateVar != null) {
            // If two variables share a name, the one visited later in the source map's order wins:
            // {v1:"Name", v2:"Name"} becomes {"Name":"v2"}.
            templateVar.forEach((var, name) -> {
                if (name != null && !name.isEmpty()) {
                    keyWordToVar.put(name, var);
                }
            });
        }
        return keyWordToVar;
    }

    /**
     * 文件中的关键字逐个对上模板变量，没有关键字对上的变量列为未匹配；没有模板变量时为 null
     */
    public static List<KeyWordMappingEntryParam> keyWordAndTemplate2KeyWordMappingEntryParams(Map<String, String> templateMap,
            List<String> keyWords) {
        // keyWords must not be null once templateMap has entries, since both loops read it.
        if (templateMap == null || templateMap.isEmpty()) {
            return null;
        }
        List<KeyWordMappingEntryParam> params = new ArrayList<>();
        for (String keyWord : keyWords) {
            // A keyword with no variable of that name still gets a row, with noMatch false and a
            // null templatevar.
            params.add(new KeyWordMappingEntryParam(keyWord, templateMap.get(keyWord), false));
        }
        // Example: map {A:v1, B:v2} with keywords [A, C] gives rows (A, v1, false), (C, null,
        // false), (null, v2, true).
        templateMap.forEach((keyWord, var) -> {
            if (!keyWords.contains(keyWord)) {
                params.add(new KeyWordMappingEntryParam(null, var, true));
            }
        });
        return params;
    }

    /**
     * 还没有文件时，模板变量都列为未匹配
     */
    public static List<KeyWordMappingEntryParam> template2KeyWordMappingEntryParams(List<String> templateVars) {
        List<KeyWordMappingEntryParam> params = new ArrayList<>();
        for (String var : templateVars) {
            params.add(new KeyWordMappingEntryParam(null, var, true));
        }
        return params;
    }

    /**
     * 按映射重建分录
     */
    public static void createEntryEntity(IFormView view, List<KeyWordMappingEntryParam> params) {
        IDataModel model = view.getModel();
        // Old rows are removed before the null check, so passing null or an empty list leaves the
        // entry empty.
        model.deleteEntryData(ENTRY);
        if (params == null || params.isEmpty()) {
            return;
        }
        // The returned array holds the indexes of the new rows; params.get(i) fills rows[i], so
        // list order becomes row order.
        int[] rows = model.batchCreateNewEntryRow(ENTRY, params.size());
        for (int i = 0; i < rows.length; i++) {
            model.setValue("wordvar", params.get(i).getWordVar(), rows[i]);
            model.setValue("templatevar", params.get(i).getTemplateVar(), rows[i]);
            model.setValue("nomatch", params.get(i).isNoMatch(), rows[i]);
        }
    }
}
