package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 任干部关系（hrpi_empcadre）查询
 */
public final class CadreInfoConsumerHelper {

    private CadreInfoConsumerHelper() {
    }

    /**
     * 员工当前是否在任干部：当前版本的任干部关系今天仍未结束
     */
    public static boolean isCadreOrNot(long employeeId) {
        return new HRBaseServiceHelper("hrpi_empcadre").query("id", new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("enddate", ">=", DateUtils.truncate(new Date(), java.util.Calendar.DATE))}).length > 0;
    }
}
