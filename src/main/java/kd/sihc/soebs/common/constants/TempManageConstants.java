package kd.sihc.soebs.common.constants;

/**
 * 模板管理：使用场景（soebs_usescene）的 id
 */
public interface TempManageConstants {

    /**
     * 发文（外发消息）场景，模板解析器键 "1000"
     */
    Long OUTMESSAGE_KEY = 1000L;

    /**
     * 任前公示场景
     */
    Long PUBLICITY_KEY = 1010L;
}
