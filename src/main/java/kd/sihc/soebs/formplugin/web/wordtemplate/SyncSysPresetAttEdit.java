/*
 * Refreshes the attachments of system-preset word templates by calling a preset update service
 * whenever a toolbar item is clicked.
 */
package kd.sihc.soebs.formplugin.web.wordtemplate;

import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.tempmanage.WortFileTemplateAttachmentUpdateService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 用于系统预置的word模板附件更新
 */
public class SyncSysPresetAttEdit extends HRDataBaseEdit {

    /**
     * Any item click runs the update; the item key in the event is not checked and the base
     * handler is not called.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        WortFileTemplateAttachmentUpdateService service = (WortFileTemplateAttachmentUpdateService) ServiceFactory.getService(WortFileTemplateAttachmentUpdateService.class);
        service.sysPresetAttachmentUpdate();
    }
}
