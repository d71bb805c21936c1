/*
 * Binds the appointment-text splicing to the hrpi_appointremoverel alias for the live cadre
 * report.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICommonCadreFileReportAppRemSplicingService;

/**
 * 干部报表任职信息拼接（任免关系 hrpi_appointremoverel）
 */
public class CadreFileReportAppRemSplicingServiceImpl extends AbstractReportAppRemSplicingService
        implements ICadreFileReportAppRemSplicingService, ICommonCadreFileReportAppRemSplicingService {

    public CadreFileReportAppRemSplicingServiceImpl() {
        // The alias must match the relation's alias in the report query, or the prefixed column
        // keys will not resolve.
        super("hrpi_appointremoverel");
    }
}
