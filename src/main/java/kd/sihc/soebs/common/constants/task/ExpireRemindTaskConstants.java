package kd.sihc.soebs.common.constants.task;

/**
 * 后备干部到期提醒任务常量
 */
public interface ExpireRemindTaskConstants {

    /** 后备干部档案 */
    String ENTITY_BAKCADREFILE = "soebs_bakcadrefile";
}
