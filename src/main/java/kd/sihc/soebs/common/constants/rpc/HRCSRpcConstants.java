package kd.sihc.soebs.common.constants.rpc;

/**
 * 调用 HR 通用服务（hrcs）时用到的常量
 */
public interface HRCSRpcConstants {

    /**
     * 干部管理业务类型
     */
    Long BIZ_TYPE = 1010L;
}
