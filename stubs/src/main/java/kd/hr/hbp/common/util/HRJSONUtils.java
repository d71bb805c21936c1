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
}
