/*
 * Fills the two attachment panels of a probation form before data binding. Normally it shows the
 * live attachments of the record named by the "pkid" and "formid" custom parameters. When the form
 * is shown as a file snapshot, it shows only the attachments whose ids that snapshot recorded.
 * beforeBindData passes the show parameter to setTotalAttachment, which hands snapshot views to
 * setTotalAttachmentHis. Both paths push each panel's list to the client as the panel's "v"
 * property through IClientViewProxy.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;

/**
 * @Description 转正管理--附件面板
 */
public class ProbationAttachPlugin extends AbstractBasePlugIn {
    private static Log logger = LogFactory.getLog(ProbationAttachPlugin.class);

    /**
     * Runs before the view binds its data, so the panel values are set ahead of binding.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        setTotalAttachment(formShowParameter);
    }

    private void setTotalAttachment(FormShowParameter formShowParameter) {
        if (SoeBsMultiViewSnapHelper.isFileSnap(getView().getFormShowParameter())) {
            setTotalAttachmentHis(formShowParameter);
            return;
        }
        // Both custom parameters are cast to String, so a non-String value throws
        // ClassCastException here.
        String pkId = (String) formShowParameter.getCustomParam("pkid");
        String formId = (String) formShowParameter.getCustomParam("formid");
        List<String> attachAps = Lists.newArrayListWithExpectedSize(10);
        attachAps.add("attachmentpanelap_std");
        attachAps.add("attachmentpanelap_reg");
        for (String attachKey : attachAps) {
            List<Map<String, Object>> repAttachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
            AttachmentPanel attachmentEdit = getView().getControl(attachKey);
            // A missing panel control ends the whole method, so if the std panel is absent the reg
            // panel is left unset too.
            if(attachmentEdit==null){
                return;
            }

            // The list is sent straight to the client-side panel rather than stored in the form
            // model.
            IClientViewProxy proxy = (IClientViewProxy) attachmentEdit.getView().getService(IClientViewProxy.class);
            proxy.setFieldProperty(attachmentEdit.getKey(), "v", repAttachments);
        }
    }

    private void setTotalAttachmentHis(FormShowParameter formShowParameter) {
        String pkId = (String) formShowParameter.getCustomParam("pkid");
        String formId = (String) formShowParameter.getCustomParam("formid");
        Map<String, List<CadreFileSnapDataBo>> formParameterFileSnapData = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(getView().getFormShowParameter());
        // Snapshot data is keyed by form id; a missing or empty list leaves both panels unset.
        List<CadreFileSnapDataBo> cadreFileSnapDataBos = formParameterFileSnapData.get(formId);
        if(CollectionUtils.isEmpty(cadreFileSnapDataBos)){
            return;
        }
        // pkid must parse as a long to match the entity fid, or NumberFormatException is thrown.
        // Attachments are then loaded by the matched entry's boid, not by pkid.
        Optional<CadreFileSnapDataBo> cadreFileSnapDataBo = cadreFileSnapDataBos.stream().filter(obj -> obj.getEntityFid().equals(Long.parseLong(pkId))).findAny();
        if(cadreFileSnapDataBo.isPresent()){
            Long boid = cadreFileSnapDataBo.get().getEntityFBoid();
            // With both id strings blank the snapshot recorded no attachments, so nothing is
            // shown.
            if(StringUtils.isBlank(cadreFileSnapDataBo.get().getAttachmentIds())&&StringUtils.isBlank(cadreFileSnapDataBo.get().getAttachmentRegIds())){
                return;
            }
            String attachmentIds = cadreFileSnapDataBo.get().getAttachmentIds();
            // Ids from both fields go into one set, so either panel keeps an id recorded under
            // either field. Example: "11,12" and "13" give {11,12,13}.
            Set<String> attachmentIdSet = StringUtils.isBlank(attachmentIds) ? new HashSet<>() : Arrays.stream(attachmentIds.split(",")).collect(Collectors.toSet());
            String attachmentRegIds = cadreFileSnapDataBo.get().getAttachmentRegIds();
            if (!StringUtils.isBlank(attachmentRegIds)) {
                attachmentIdSet.addAll(Arrays.asList(attachmentRegIds.split(",")));
            }
            List<String> attachAps = Lists.newArrayListWithExpectedSize(10);
            attachAps.add("attachmentpanelap_std");
            attachAps.add("attachmentpanelap_reg");
            for (String attachKey : attachAps) {
                // Each loaded attachment is kept only if String.valueOf of its "attPkId" is in the
                // set.
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, boid, attachKey);
                //过滤不该展示的附件
                attachments.removeIf(att->!attachmentIdSet.contains(String.valueOf(att.get("attPkId"))));
                // A panel with no remaining attachments is skipped, and the loop moves on to the
                // next panel.
                if(CollectionUtils.isEmpty(attachments)){
                    continue;
                }
                AttachmentPanel attachmentEdit = getView().getControl(attachKey);
                if(attachmentEdit==null){
                    return;
                }
                IClientViewProxy proxy = (IClientViewProxy) attachmentEdit.getView().getService(IClientViewProxy.class);
                proxy.setFieldProperty(attachmentEdit.getKey(), "v", attachments);
            }
        }
    }
}
