/*
 * Report display-scheme types, each linking a type code to the entity its report queries.
 * STATUS_CACHE, filled once in the static block, finds a type by its code.
 */
package kd.sihc.soebs.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表显示方案类型：类型编码与查询实体
 */
public enum ReportTypeEnum {
    /** 干部报表 */
    CADRE("1", "soebs_cadrefilereportquery"),
    /** 干部快照报表 */
    SNAPCADRE("2", "soebs_cadrefilesnapreportquery");

    public static final Map<String, ReportTypeEnum> STATUS_CACHE = new HashMap<>();

    static {
        for (ReportTypeEnum type : values()) {
            // Keys are the codes "1" and "2"; any other code, null included, looks up null.
            STATUS_CACHE.put(type.type, type);
        }
    }

    private final String type;
    private final String queryPage;

    ReportTypeEnum(String type, String queryPage) {
        this.type = type;
        this.queryPage = queryPage;
    }

    public String getType() {
        return type;
    }

    public String getQueryPage() {
        return queryPage;
    }
}
