/*
 * After the base plugin has set up the filter container, clears the default value of the common
 * filter columns for org.id and org.name.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * @Description 特殊设置搜索默认值
 */
public class OrgDefaultValueListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for(FilterColumn commonFilterColumn:commonFilterColumns ){
            String fieldName = commonFilterColumn.getFieldName();
            // Other filter columns keep whatever default the base plugin gave them.
            if ("org.id".equals(fieldName) || "org.name".equals(fieldName)) {
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

}
