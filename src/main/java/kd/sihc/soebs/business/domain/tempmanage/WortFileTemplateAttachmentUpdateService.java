/*
 * Replaces the attachments of three preset Word templates with the files registered for them in
 * soebs_wordtplpreset. For each template id, the template and its preset rows are loaded. If both
 * exist, every current attachment in the panel is removed, the presets are uploaded as new
 * attachments, and the template's attachmentcount is updated and saved. A template that is missing
 * or has no presets is left untouched.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预置 Word 模板（1010、1020、1030）的文件同步：模板的附件换成随产品预置的文件（soebs_wordtplpreset：template、name、url）
 */
public class WortFileTemplateAttachmentUpdateService {

    /**
     * Template record ids that are processed, one at a time in this order.
     */
    private static final Long[] PRESET_TEMPLATES = {1010L, 1020L, 1030L};

    private static final String FORM_ID = "soebs_wordfiletemplate";

    private static final String PANEL = "attachmentpanelap";

    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper(FORM_ID);

    public void sysPresetAttachmentUpdate() {
        for (Long templateId : PRESET_TEMPLATES) {
            DynamicObject template = TEMPLATE_HELPER.queryOne(templateId);
            DynamicObject[] presets = new HRBaseServiceHelper("soebs_wordtplpreset").query("name,url",
                    new QFilter[]{new QFilter("template", "=", templateId)});
            // The check runs before any removal, so a template without preset rows keeps its
            // existing attachments.
            if (template == null || presets.length == 0) {
                continue;
            }
            // Old attachments are removed first, so repeated runs replace files rather than adding
            // more copies.
            for (Map<String, Object> old : AttachmentServiceHelper.getAttachments(FORM_ID, templateId, PANEL)) {
                AttachmentServiceHelper.remove(FORM_ID, templateId, old.get("uid"));
            }
            List<Map<String, Object>> files = new ArrayList<>();
            for (DynamicObject preset : presets) {
                Map<String, Object> file = new HashMap<>();
                // The uid is built from the template and preset ids, so template 1010 and preset 5
                // give "preset-1010-5", the same value on every run.
                file.put("uid", "preset-" + templateId + "-" + preset.getPkValue());
                file.put("name", preset.getString("name"));
                file.put("url", preset.getString("url"));
                files.add(file);
            }
            AttachmentServiceHelper.upload(FORM_ID, templateId, PANEL, files);
            // The count equals the number of uploaded presets, because all earlier attachments
            // were removed above.
            template.set("attachmentcount", presets.length);
            TEMPLATE_HELPER.saveOne(template);
        }
    }
}
