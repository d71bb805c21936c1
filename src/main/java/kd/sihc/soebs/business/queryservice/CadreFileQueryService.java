/*
 * Finds active cadre files by administrative organization and management organization, and checks
 * whether an opened file has changed. Both organization lookups share one query and differ only in
 * matching the management org by id or by name.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部档案查询
 */
public class CadreFileQueryService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * 行政组织（长编码，可含下级）下、属于该干部管理权组织的在任干部档案
     */
    public DynamicObject[] queryCadreFilesByOrgId(String orgLongNumber, long manageOrgId, boolean includeChild) {
        return queryCadreFilesByOrg(orgLongNumber, new QFilter("manageorg.id", "=", manageOrgId), includeChild);
    }

    public DynamicObject[] queryCadreFilesByOrgName(String orgLongNumber, String manageOrgName, boolean includeChild) {
        return queryCadreFilesByOrg(orgLongNumber, new QFilter("manageorg.name", "=", manageOrgName), includeChild);
    }

    /**
     * 档案自打开后是否已变化：档案已不存在或已不是当前版本
     */
    public Boolean getCadreFileChanged(String entity, long fileId) {
        // Both a missing record and a record that is no longer the current version count as
        // changed.
        DynamicObject file = new HRBaseServiceHelper(entity).queryOne("iscurrentversion", fileId);
        return file == null || !file.getBoolean("iscurrentversion");
    }

    private DynamicObject[] queryCadreFilesByOrg(String orgLongNumber, QFilter manageOrgFilter, boolean includeChild) {
        // Matches the organization by its long number. With includeChild, descendants whose long
        // number starts with it followed by "!" also match, so "01!02" matches "01!02!05" but not
        // "01!020".
        QFilter orgFilter = new QFilter("adminorg.longnumber", "=", orgLongNumber);
        if (includeChild) {
            orgFilter.or(new QFilter("adminorg.longnumber", "like", orgLongNumber + "!%"));
        }
        // Only current-version files with datastatus and businessstatus equal to "1" match, loaded
        // with id, org and manageorg.
        return CADRE_FILE_HELPER.query("id,org,manageorg", new QFilter[]{new QFilter("iscurrentversion", "=", "1"),
                new QFilter("datastatus", "=", "1"), new QFilter("businessstatus", "=", "1"), manageOrgFilter, orgFilter});
    }
}
