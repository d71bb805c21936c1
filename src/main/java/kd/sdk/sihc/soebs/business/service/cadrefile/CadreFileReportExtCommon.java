/*
 * Static report extension hooks with no bodies: addExtColumnByType and addExtQueryFields change
 * nothing they are given, and addExtCalculate returns the same DataSet instance it receives.
 * Callers can therefore run all three in any order with identical results.
 */
package kd.sdk.sihc.soebs.business.service.cadrefile;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.EntityItem;

/**
 * 干部报表二开扩展入口：列、查询字段、计算字段；未安装二开扩展时列与字段不变、数据集原样返回
 */
public final class CadreFileReportExtCommon {

    /**
     * The private constructor stops instantiation, so the hooks are reached only through the class
     * name.
     */
    private CadreFileReportExtCommon() {
    }

    public static void addExtColumnByType(ReportColumn column, EntityItem<?> item, String key, DynamicObject config) {
    }

    public static void addExtQueryFields(Set<String> fieldSet) {
    }

    /**
     * No filtering or recalculation is applied, so the rows and columns of the input DataSet reach
     * the caller exactly as queried.
     */
    public static DataSet addExtCalculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFieldSet) {
        return dataSet;
    }
}
