/*
 * Writes one bos_log record per call, stamped with the current request's user and the current
 * time. The bridge overload first resolves its localised text, then delegates to the string
 * overload.
 */
package kd.sihc.soebs.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应用操作日志（bos_log）
 */
public final class AppLogUtils {

    private AppLogUtils() {
    }

    public static void recordNew(String formId, String opKey, String opName, MultiLangEnumBridge message, String appId) {
        recordNew(formId, opKey, opName, message.loadKDString(), appId);
    }

    public static void recordNew(String formId, String opKey, String opName, String message, String appId) {
        // A new helper and empty record are created on every call and saved at once, so each call
        // costs one save.
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("bos_log");
        DynamicObject log = logHelper.generateEmptyDynamicObject();
        log.set("bizobj", formId);
        log.set("bizapp", appId);
        log.set("opkey", opKey);
        log.set("opname", opName);
        log.set("opdescription", message);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("optime", new Date());
        logHelper.saveOne(log);
    }
}
