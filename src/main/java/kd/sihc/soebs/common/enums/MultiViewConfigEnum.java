/*
 * Fixed ids of two preset soebs_multiviewconfig records, one for cadre files and one for
 * reserve-cadre file snapshots.
 */
package kd.sihc.soebs.common.enums;

/**
 * 多视图配置（soebs_multiviewconfig）预置数据
 */
public enum MultiViewConfigEnum {

    /**
     * 干部档案
     */
    CADREFILE(1792954518825106001L),

    /**
     * 后备干部档案快照
     */
    BAKCADREFILESNAP(1792954518825106002L);

    private final Long id;

    MultiViewConfigEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
