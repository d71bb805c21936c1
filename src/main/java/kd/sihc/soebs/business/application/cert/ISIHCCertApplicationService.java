package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 干部许可校验：按许可项校验在任干部档案人数是否在许可范围内
 */
public interface ISIHCCertApplicationService {

    /**
     * 对所选人员执行操作前校验许可
     */
    CertResDTO<String> verifyCertByPid(String certItem, String entity, List<Long> personIndexIds, String operateName);

    /**
     * 校验当前在任人数
     */
    CertResDTO<String> verifyCertCount(String certItem, String entity);

    /**
     * 校验当前在任人数加上即将新增的人员
     */
    CertResDTO<String> verifyCertCount(String certItem, String entity, List<Long> personIndexIds);
}
