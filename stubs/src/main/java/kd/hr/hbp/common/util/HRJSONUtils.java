// Stand-in of the HR library's JSON helper for running the plugins here: fastjson does the work.
package kd.hr.hbp.common.util;

import java.util.List;
import java.io.IOException;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static <T> List<T> cast(String json, Class<?> collectionType, Class<T> elementType) throws IOException {
        return JSON.parseArray(json, elementType);
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /** A custom param as a Long: a number, or text of one; null when absent or blank. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || "".equals(value.toString().trim())) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
