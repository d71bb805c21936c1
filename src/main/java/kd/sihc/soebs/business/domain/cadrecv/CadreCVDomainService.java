package kd.sihc.soebs.business.domain.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部履历领域服务
 */
public interface CadreCVDomainService {

    /**
     * 干部档案的当前干部履历
     */
    DynamicObject getCadreCVByCadreFileId(Long cadreFileId);
}
