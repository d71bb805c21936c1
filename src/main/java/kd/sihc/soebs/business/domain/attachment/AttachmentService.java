package kd.sihc.soebs.business.domain.attachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 附件服务：附件是 bos_attachment 的行，interid 为所属数据的 id
 */
public class AttachmentService {

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /** 附件查看页 */
    private static final String ATTACHMENT_FORM = "soebs_attachmentview";

    /**
     * 每条数据的附件数
     *
     * @param type 打开场景（"0" 人员列表，"3" 呈报单人员），附件数不分场景
     */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String type) {
        Map<Long, Long> numbers = new HashMap<>(ids.size());
        for (DynamicObject attachment : ATTACHMENT_HELPER.query("interid", new QFilter[]{new QFilter("interid", "in", ids)})) {
            numbers.merge(attachment.getLong("interid"), 1L, Long::sum);
        }
        return numbers;
    }

    /**
     * 打开数据的附件查看页，传入数据 id 和场景
     */
    public void showAttParameter(IFormView view, long id, String type) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ATTACHMENT_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("type", type);
        view.showForm(parameter);
    }
}
