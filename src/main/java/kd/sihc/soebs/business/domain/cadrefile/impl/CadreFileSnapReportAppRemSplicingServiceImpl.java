/*
 * Binds the appointment-text splicing to the soebs_rosterappremoverel alias for the cadre snapshot
 * report.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICommonCadreFileReportAppRemSplicingService;

/**
 * 干部快照报表任职信息拼接（花名册任免关系 soebs_rosterappremoverel）
 */
public class CadreFileSnapReportAppRemSplicingServiceImpl extends AbstractReportAppRemSplicingService
        implements ICadreFileSnapReportAppRemSplicingService, ICommonCadreFileReportAppRemSplicingService {

    public CadreFileSnapReportAppRemSplicingServiceImpl() {
        // The alias must match the relation's alias in the snapshot query, or the prefixed column
        // keys will not resolve.
        super("soebs_rosterappremoverel");
    }
}
