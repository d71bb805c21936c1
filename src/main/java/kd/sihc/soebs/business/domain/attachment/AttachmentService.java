package kd.sihc.soebs.business.domain.attachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;

/**
 * 附件：附件存于 bos_attachment（billtype、billpkid、panel）。类型 2 为后备干部档案，附件挂在档案当前任期上；
 * 类型 0（人员列表）、3（呈报单人员）为调研人员（soebs_researchernew），附件挂在人员上
 */
public class AttachmentService {

    /** 后备干部档案 */
    private static final String TYPE_BAK_CADRE_FILE = "2";

    private static final String RESEARCHER = "soebs_researchernew";

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * 每个档案（调研人员）的附件数，无附件的不在结果中
     */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String type) {
        Map<Long, Long> numberMap = new HashMap<>(ids.size());
        if (!TYPE_BAK_CADRE_FILE.equals(type)) {
            for (DynamicObject attachment : ATTACHMENT_HELPER.query("billpkid", new QFilter[]{
                    new QFilter("billtype", "=", RESEARCHER), new QFilter("billpkid", "in", ids)})) {
                numberMap.merge(attachment.getLong("billpkid"), 1L, Long::sum);
            }
            return numberMap;
        }
        List<Long> fileIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        for (DynamicObject peroid : BakCadrePeroidService.getBakCadrePeroidsFromFiles(fileIds)) {
            long count = ATTACHMENT_HELPER.query("id", new QFilter[]{new QFilter("billtype", "=", "soecs_bakcadreperiod"),
                    new QFilter("billpkid", "=", peroid.getString("id"))}).length;
            if (count > 0) {
                numberMap.merge(peroid.getLong("bakcadre"), count, Long::sum);
            }
        }
        return numberMap;
    }

    /**
     * 打开附件查看页（参数 id、paramType）
     */
    public void showAttParameter(IFormView view, long id, String paramType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_attachmentview");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("paramType", paramType);
        view.showForm(showParameter);
    }
}
