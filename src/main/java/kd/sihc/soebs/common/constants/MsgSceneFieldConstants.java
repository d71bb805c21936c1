package kd.sihc.soebs.common.constants;

/**
 * 消息场景：调研消息的业务对象与标题
 */
public interface MsgSceneFieldConstants {

    /** 启动调研消息的业务对象 */
    String START_RESEARCH_ENTITY = "soebs_researchplan";

    /** 催办消息的业务对象 */
    String RESEARCH_URGENT_ENTITY = "soebs_researchtask";

    /** 启动调研消息标题，%s 为方案名称 */
    String START_RESEARCH_TITLE = "%s已启动";

    /** 催办消息标题，%s 为方案名称 */
    String RESEARCH_URGENT_TITLE = "%s催办";
}
