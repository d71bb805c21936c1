/*
 * Licence checks for cadre counts. Each check counts the distinct person index ids of records that
 * are current and active in the given entity, adds any incoming ids, and passes that count to the
 * platform licence service for the cert item. The service's verdict becomes a success or failure
 * response carrying PASS or EXCEED and the licence message.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 干部许可校验：在任人数（当前版本、业务状态在任的档案人员）交平台许可服务校验
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    /**
     * Values placed in the result field of CertResDTO so callers can branch on pass or exceed
     * without parsing the message.
     */
    public static final String RESULT_PASS = "PASS";
    public static final String RESULT_EXCEED = "EXCEED";

    @Override
    public CertResDTO<String> verifyCertByPid(String certItem, String entity, List<Long> personIndexIds, String operateName) {
        CertResDTO<String> res = verify(certItem, entity, personIndexIds);
        // Successful results and calls with no operation name are returned unchanged. Only
        // failures are rebuilt with the operation name prefixed to the message.
        if (res.getSuccess() || HRStringUtils.isEmpty(operateName)) {
            return res;
        }
        // For example, operation "Save" with message "limit reached" gives "Save：limit reached",
        // using a full-width colon.
        return new CertResDTO<>(false, res.getResult(), operateName + "：" + res.getMessage());
    }

    @Override
    public CertResDTO<String> verifyCertCount(String certItem, String entity) {
        // Passing null counts only people already active in the entity.
        return verify(certItem, entity, null);
    }

    @Override
    public CertResDTO<String> verifyCertCount(String certItem, String entity, List<Long> personIndexIds) {
        return verify(certItem, entity, personIndexIds);
    }

    private CertResDTO<String> verify(String certItem, String entity, List<Long> personIndexIds) {
        // The entity passed in decides which table is counted. Only rows with iscurrentversion = 1
        // and businessstatus = 1 contribute.
        Set<Long> pids = Arrays.stream(new HRBaseServiceHelper(entity).query("person.personindexid",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")}))
                .map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toCollection(LinkedHashSet::new));
        if (personIndexIds != null) {
            // Because pids is a set, incoming ids that are already active are not counted twice.
            // For example, 10 active plus 3 incoming, of which 1 is active, gives 12.
            pids.addAll(personIndexIds);
        }
        // The licence service receives only the total count, not the ids.
        LicenseCheckResult licence = LicenseServiceHelper.checkCertItem(certItem, pids.size());
        // 未获许可即许可人数为 0，任何在任人数都超出
        return licence.isSuccess() ? new CertResDTO<>(true, RESULT_PASS, licence.getMessage())
                : new CertResDTO<>(false, RESULT_EXCEED, licence.getMessage());
    }
}
