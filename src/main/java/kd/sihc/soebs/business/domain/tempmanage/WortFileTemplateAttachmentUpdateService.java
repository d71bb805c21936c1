package kd.sihc.soebs.business.domain.tempmanage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预置 Word 模板（1010、1020、1030）的文件同步：模板的附件换成随产品预置的文件（soebs_wordtplpreset：template、name、url）
 */
public class WortFileTemplateAttachmentUpdateService {

    private static final Long[] PRESET_TEMPLATES = {1010L, 1020L, 1030L};

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_wordfiletemplate");

    public void sysPresetAttachmentUpdate() {
        for (Long templateId : PRESET_TEMPLATES) {
            DynamicObject template = TEMPLATE_HELPER.queryOne(templateId);
            DynamicObject[] presets = new HRBaseServiceHelper("soebs_wordtplpreset").query("name,url",
                    new QFilter[]{new QFilter("template", "=", templateId)});
            if (template == null || presets.length == 0) {
                continue;
            }
            QFilter[] attachmentFilter = {new QFilter("fbilltype", "=", "soebs_wordfiletemplate"),
                    new QFilter("finterid", "=", templateId), new QFilter("fattachmentpanel", "=", "attachmentpanelap")};
            for (DynamicObject old : ATTACHMENT_HELPER.query("id", attachmentFilter)) {
                ATTACHMENT_HELPER.deleteOne(old.getPkValue());
            }
            for (DynamicObject preset : presets) {
                DynamicObject attachment = ATTACHMENT_HELPER.generateEmptyDynamicObject();
                attachment.set("fbilltype", "soebs_wordfiletemplate");
                attachment.set("finterid", templateId);
                attachment.set("fattachmentpanel", "attachmentpanelap");
                attachment.set("uid", "preset-" + templateId + "-" + preset.getPkValue());
                attachment.set("name", preset.getString("name"));
                attachment.set("url", preset.getString("url"));
                ATTACHMENT_HELPER.saveOne(attachment);
            }
            template.set("attachmentcount", presets.length);
            TEMPLATE_HELPER.saveOne(template);
        }
    }
}
