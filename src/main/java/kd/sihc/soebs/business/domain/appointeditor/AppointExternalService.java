package kd.sihc.soebs.business.domain.appointeditor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免外部数据
 */
public final class AppointExternalService {

    private AppointExternalService() {
    }

    /**
     * 人员的司龄（hrpi_perserlen 当前版本，servicelength 为年数）
     */
    public static DynamicObject[] queryPersonServiceLength(List<Long> personIds) {
        return new HRBaseServiceHelper("hrpi_perserlen").query("person,servicelength",
                new QFilter[]{new QFilter("person.id", "in", personIds), new QFilter("iscurrentversion", "=", "1")});
    }
}
