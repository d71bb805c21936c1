/*
 * Copies each row field by field into a new array under the same row meta. The one exception is
 * the column aliased soecs_cafilenontsprop.age, which is recomputed from the row's birthday and a
 * query date. That query date is read from the parameter map under the same age key.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.util.Date;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 字段值动态计算
 **/
public class DynamicCalculateMapFunction extends MapFunction {

    private static final long serialVersionUID = -947693555489046503L;

    private final RowMeta sourceRowMeta;
    private final Map<String, Object> paramMap;

    public DynamicCalculateMapFunction(RowMeta rowMeta, Map<String, Object> paramMap) {
        this.sourceRowMeta = rowMeta;
        this.paramMap = paramMap;
    }

    @Override
    public Object[] map(Row row) {
        Field[] fields = this.sourceRowMeta.getFields();
        // Output positions mirror the source meta, so the incoming row must have the same column
        // order.
        Object[] result = new Object[fields.length];
        Field field;
        for (int index = 0; index < fields.length; index++) {
            field = fields[index];
            if ("soecs_cafilenontsprop.age".equals(field.getAlias())) {
                calculateAge(row, result, index);
            } else {
                result[index] = row.get(index);
            }
        }
        return result;
    }

    private void calculateAge(Row row, Object[] result, int arrayIndex) {
        Date queryDate = (Date) this.paramMap.get("soecs_cafilenontsprop.age");
        Date birthday = row.getDate("soecs_cafilenontsprop.birthday");
        // With no birthday, the age slot is left null rather than copying the row's stored value.
        if (birthday == null) {
            return;
        }
        // Difference in years, "yyyy", from birthday to the query date, stored as a long. Rounding
        // follows HRDateTimeUtils.
        long age = HRDateTimeUtils.dateDiff("yyyy", birthday, queryDate);
        result[arrayIndex] = age;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return this.sourceRowMeta;
    }
}
