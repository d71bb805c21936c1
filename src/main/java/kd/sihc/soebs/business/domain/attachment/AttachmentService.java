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
 * 附件服务：调研人员（soebs_researchernew）的附件是 bos_attachment 中 billtype 为该实体、billpkid 为人员 id 的行
 */
public class AttachmentService {

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    private static final String RESEARCHER = "soebs_researchernew";

    /** 附件查看页 */
    private static final String ATTACHMENT_FORM = "soebs_attachmentview";

    /**
     * 每条数据的附件数
     *
     * @param type 打开场景（"0" 人员列表，"3" 呈报单人员），附件数不分场景
     */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String type) {
        Map<Long, Long> numbers = new HashMap<>(ids.size());
        for (DynamicObject attachment : ATTACHMENT_HELPER.query("billpkid", new QFilter[]{
                new QFilter("billtype", "=", RESEARCHER), new QFilter("billpkid", "in", ids)})) {
            numbers.merge(attachment.getLong("billpkid"), 1L, Long::sum);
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
