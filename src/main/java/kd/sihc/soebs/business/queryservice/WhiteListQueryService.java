/*
 * Reads records of the soebs_msgwhitelist entity through one helper shared by every instance,
 * passing the caller's field list and filters straight to its query.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息白名单查询
 */
public class WhiteListQueryService {

    private static final HRBaseServiceHelper WHITE_LIST_HELPER = new HRBaseServiceHelper("soebs_msgwhitelist");

    public DynamicObject[] getWhiteListInfo(String fields, QFilter[] filters) {
        return WHITE_LIST_HELPER.query(fields, filters);
    }
}
