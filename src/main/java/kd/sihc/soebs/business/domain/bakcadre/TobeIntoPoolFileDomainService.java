/*
 * Saves a list of soebs_intopoolperson objects in one batch call, using whatever values the caller
 * has already set on them.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待入池人员（soebs_intopoolperson）保存
 */
public class TobeIntoPoolFileDomainService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    public void updateFilesStatus(List<DynamicObject> files) {
        HELPER.save(files.toArray(new DynamicObject[0]));
    }
}
