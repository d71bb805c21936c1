/*
 * Lists the attachments of one record in an entry grid and previews an attachment when its name
 * link is clicked. On creation it reads the "id" and "paramType" custom parameters and asks the
 * attachment service for attachments grouped by type. It writes one grid row per attachment and
 * caches the flattened attachment maps, Base64-serialized, under "attinfo" in the page cache. The
 * click handler depends on that cache, so afterCreateNewData must have run first: it checks that
 * the attachment still exists, finds the cached map with the same attPkId, re-queries that bill's
 * attachment panel and previews the matching entry.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.attachment;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 附件下载
 */
public class AttachmentFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Looked up once when the class loads and shared by every instance of this form.
     */
    private static final AttachmentService
        ATTACHMENT_DOWNLOAD_SERVICE = (AttachmentService) ServiceFactory
        .getService(AttachmentService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid control = this.getControl("entryentity");
        // Without this registration, clicks on link cells of the "entryentity" grid never reach
        // hyperLinkClick.
        control.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        String paramType =
            (String) this.getView().getFormShowParameter().getCustomParam("paramType");
        // Keys become the "attachtype" column value and each list holds that type's attachment
        // maps; the LinkedHashMap keeps the service's key order, so rows come out grouped by type
        // in that order.
        LinkedHashMap<String, List<Map<String, Object>>> AttS =
            ATTACHMENT_DOWNLOAD_SERVICE.getAllAtt(id,paramType);
        // Holds every attachment map across all types, because the grid rows keep only type, name
        // and id, while the click handler also needs billPkId, entityNum and fattachmentpanel.
        List<Map<String, Object>> attlist = new ArrayList<>(10);
        // On a null or empty result no rows are made, but an empty list is still cached, so
        // "attinfo" is always present afterwards.
        if(null != AttS && AttS.size() > 0){
            for(Map.Entry<String, List<Map<String, Object>>> entry:AttS.entrySet()){
                attlist.addAll(entry.getValue());
                for(Map<String, Object> attMap:entry.getValue()){
                    // Example: types A with two attachments and B with one give rows 0 and 1 for
                    // A, then row 2 for B.
                    int newEntryRow = getModel().createNewEntryRow("entryentity");
                    getModel().setValue("attachtype", entry.getKey(), newEntryRow);
                    getModel().setValue("attname", attMap.get("name"), newEntryRow);
                    getModel().setValue("attid", attMap.get("attPkId"), newEntryRow);
                }
            }
        }
        // The page cache stores strings and outlives this request, unlike local variables, hence
        // the Base64 form.
        this.getPageCache().put("attinfo", SerializationUtils.serializeToBase64(attlist));
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Only the name column's link is handled; clicks on any other link column are ignored.
        if ("attname".equals(fieldName)) {
            List<Map<String, Object>> appRemRegAtt = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(
                this.getPageCache().get("attinfo"));
            // The row whose link was clicked is used.
            int selectRow = hyperLinkClickEvent.getRowIndex();
            DynamicObject dataEntity = this.getModel().getEntryRowEntity("entryentity", selectRow);
            Long attId = dataEntity.getLong("attid");
            // If the service no longer reports the id, a tip is shown and nothing is previewed.
            List<Long> existsAttIdList = ATTACHMENT_DOWNLOAD_SERVICE.getExistsAttIdList(
                ImmutableList.of(attId));
            if (ObjectUtils.isEmpty(existsAttIdList)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("附件已不存在。", "AttachmentFormPlugin_0",
                        "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // Both ids are compared as primitive longs, so the match is by value and not by Long
            // identity.
            Map<String, Object> map = appRemRegAtt.stream().filter(
                attMap -> dataEntity.getLong("attid") == ((Long)attMap.get("attPkId")).longValue()).findFirst().get();
            String interId = (String)map.get("billPkId");
            String billType = (String)map.get("entityNum");
            String attachmentPanel = (String)map.get("fattachmentpanel");
            List<Map<String, Object>> attachments =
                ATTACHMENT_DOWNLOAD_SERVICE.getAttachments(billType, interId, attachmentPanel);
            Map<String, Object> preMap = attachments.stream().filter(
                attMap -> dataEntity.getLong("attid") == ((Long)attMap.get("attPkId")).longValue()).findFirst().get();
            this.getView().previewAttachment(preMap);
        }
    }
}
