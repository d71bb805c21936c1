/*
 * Queries and copies reserve-cadre periods and replaces the attachments on a panel for a file's
 * current periods. Both getAttachments here and AttachmentService read periods through
 * getBakCadrePeroidsFromFiles, so what is saved here is what they count and list.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部任期（soecs_bakcadreperiod）：按 boid 分版本，当前版本 iscurrentversion=1，被替代的版本有失效日期 ideenddate；
 * bakcadre 为后备干部档案id。附件存于 bos_attachment，挂在档案当前任期上
 */
public final class BakCadrePeroidService {

    private static final String PERIOD_ENTITY = "soecs_bakcadreperiod";

    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper(PERIOD_ENTITY);

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    private BakCadrePeroidService() {
    }

    /**
     * 任期的可编辑副本（与库中数据脱离）
     */
    public static DynamicObject copyPeroid(DynamicObject peroid) {
        // Serializing to Base64 and reading back gives a separate object, so edits to the copy do
        // not touch the passed-in one.
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(peroid));
    }

    /**
     * 库中的任期，不存在时为 null
     */
    public static DynamicObject getBakCadrePeriod(Long id) {
        return PERIOD_HELPER.queryOne(id);
    }

    /**
     * 档案的当前任期
     */
    public static DynamicObject[] getBakCadrePeroidsFromFiles(Collection<?> fileIds) {
        // This takes any collection of file ids and returns only current-version periods. A file
        // may match none, so callers loop.
        return PERIOD_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("bakcadre", "in", fileIds),
                new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * 保存附件面板：替换档案当前任期在该面板下的附件
     */
    public static void saveAttachmentByType(String panelKey, long fileId, List<Map<String, Object>> attachments) {
        // Every current period of the file gets the same replacement. A file with no current
        // period is left unchanged.
        for (DynamicObject peroid : getBakCadrePeroidsFromFiles(Collections.singletonList(fileId))) {
            QFilter[] panelFilters = {new QFilter("billtype", "=", PERIOD_ENTITY),
                    new QFilter("billpkid", "=", peroid.getString("id")), new QFilter("panel", "=", panelKey)};
            // Old rows on the panel are deleted one by one before the upload, whatever the new
            // list holds. The panel then ends up holding only the given attachments.
            for (DynamicObject old : ATTACHMENT_HELPER.query("id", panelFilters)) {
                ATTACHMENT_HELPER.deleteOne(old.getLong("id"));
            }
            AttachmentServiceHelper.upload(PERIOD_ENTITY, peroid.getLong("id"), panelKey, attachments);
        }
    }
}
