/*
 * Holds shared static QFilter constants for history models: one selects current-version rows, the
 * other selects rows whose data status equals 1.
 */
package kd.sihc.soebs.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型通用过滤条件
 */
public final class SIHCGeneralHisQFilters {

    /**
     * 当前版本
     */
    public static final QFilter CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");

    /**
     * 已生效数据
     */
    public static final QFilter EFFECTED = new QFilter("datastatus", "=", "1");

    private SIHCGeneralHisQFilters() {
    }
}
