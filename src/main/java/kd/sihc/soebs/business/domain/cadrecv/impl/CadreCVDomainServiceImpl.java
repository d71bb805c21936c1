package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;

public class CadreCVDomainServiceImpl implements CadreCVDomainService {

    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public DynamicObject getCadreCVByCadreFileId(Long cadreFileId) {
        // Loads only id and fullname from the row whose cadrefile equals the given id and whose
        // iscurrentversion is "1".
        return CADRE_CV_HELPER.queryOne("id,fullname", new QFilter[]{new QFilter("cadrefile", "=", cadreFileId),
                new QFilter("iscurrentversion", "=", "1")});
    }
}
