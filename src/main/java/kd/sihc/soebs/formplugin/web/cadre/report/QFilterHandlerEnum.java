/*
 * Rewrites a QFilter's value in place, from text to the type chosen by the constant. handleQFilter
 * sends a collection through convert element by element into a new list, or converts a single
 * value directly, then stores the result with __setValue. NUMBER yields a Long, DECIMAL a
 * BigDecimal, and DATE a value parsed by HRDateTimeUtils.parseDate.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 过滤表格的条件值（文本）按字段类型转换为数值、日期或小数
 */
public enum QFilterHandlerEnum {
    NUMBER, DATE, DECIMAL;

    /**
     * 就地替换过滤条件的值；多个值逐个转换
     */
    public static void handleQFilter(QFilterHandlerEnum type, QFilter filter) {
        Object value = filter.getValue();
        if (value instanceof Collection) {
            List<Object> values = ((Collection<?>) value).stream().map(v -> convert(type, v)).collect(Collectors.toList());
            filter.__setValue(values);
        } else {
            filter.__setValue(convert(type, value));
        }
    }

    private static Object convert(QFilterHandlerEnum type, Object value) {
        // Anything that is not a String, null included, is returned unchanged, so non-text
        // elements of a collection pass through as they are.
        if (value == null || !(value instanceof String)) {
            return value;
        }
        // Surrounding blanks are dropped first, so " 12 " becomes 12L; text that is not a number
        // makes Long.valueOf or the BigDecimal constructor throw NumberFormatException, which is
        // not caught here.
        String text = ((String) value).trim();
        switch (type) {
            case NUMBER:
                return Long.valueOf(text);
            case DECIMAL:
                return new BigDecimal(text);
            // Only DATE reaches this branch; a ParseException is rethrown as KDBizException
            // carrying the parse message.
            default:
                try {
                    return HRDateTimeUtils.parseDate(text);
                } catch (ParseException e) {
                    throw new KDBizException(e.getMessage());
                }
        }
    }
}
