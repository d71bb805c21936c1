// Stand-in of the HR library's object helper for running the plugins here.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

import kd.bos.dataentity.entity.ILocaleString;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /** Null, or an empty text (a multi-language one by its current text), collection, map or array (commons-lang3's ObjectUtils does the work). */
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o instanceof ILocaleString ? ((ILocaleString) o).getLocaleValue() : o);
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
