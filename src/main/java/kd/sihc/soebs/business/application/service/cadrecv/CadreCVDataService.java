/*
 * Keeps a cadre CV in step with its cadre file. saveOrUpdateCadreCV loads the file, reuses the CV
 * found for it by the domain service or creates one linked to it, then copies person, employee and
 * name before saving. updateCadreCV saves a CV exactly as given.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 干部履历数据：按干部档案生成或更新当前履历
 */
public class CadreCVDataService {

    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    public void saveOrUpdateCadreCV(Long cadreFileId) {
        DynamicObject cadreFile = new HRBaseServiceHelper("soebs_cadrefile").queryOne("person,employee", cadreFileId);
        // An unknown cadre file id ends the call silently, with no CV created.
        if (cadreFile == null) {
            return;
        }
        DynamicObject cadreCV = ServiceFactory.getService(CadreCVDomainServiceImpl.class).getCadreCVByCadreFileId(cadreFileId);
        if (cadreCV == null) {
            cadreCV = CADRE_CV_HELPER.generateEmptyDynamicObject();
            cadreCV.set("cadrefile", cadreFileId);
            // The current-version flag is set only on newly created CVs. An existing CV keeps its
            // stored value.
            cadreCV.set("iscurrentversion", "1");
        }
        // These fields are overwritten on every call, so the CV always reflects the file's current
        // person and employee.
        cadreCV.set("person", cadreFile.getLong("person.id"));
        cadreCV.set("employee", cadreFile.getLong("employee.id"));
        cadreCV.set("fullname", cadreFile.getString("person.name"));
        CADRE_CV_HELPER.saveOne(cadreCV);
    }

    public void updateCadreCV(DynamicObject cadreCV) {
        // No fields are changed or checked; the caller's object is saved as it is.
        CADRE_CV_HELPER.saveOne(cadreCV);
    }
}
