/*
 * Gives shared access to Word file template records through one instance and one helper for
 * soebs_wordfiletemplate, with lookup by primary key.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Word 文件模板（soebs_wordfiletemplate）
 */
public class WordFileTmpRepository {

    private static final WordFileTmpRepository INSTANCE = new WordFileTmpRepository();

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_wordfiletemplate");

    public static WordFileTmpRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the full template record for the given primary key.
     */
    public DynamicObject queryOne(Object pk) {
        return HELPER.queryOne(pk);
    }
}
