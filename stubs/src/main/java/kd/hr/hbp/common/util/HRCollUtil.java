// Stand-in of the HR library's collection helper for running the plugins here: commons-collections4 does the work.
package kd.hr.hbp.common.util;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public final class HRCollUtil {
    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return CollectionUtils.isEmpty(coll);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return CollectionUtils.isNotEmpty(coll);
    }
}
