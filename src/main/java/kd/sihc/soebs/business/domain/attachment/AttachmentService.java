package kd.sihc.soebs.business.domain.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;

/**
 * 附件：按数据类型统计与查看单据附件面板上的附件。
 * 类型 "0" 调研人员（soebs_researchernew 的四个附件面板），"1" 待入池人员（soebs_intopoolperson 的党委会附件），
 * "2" 后备干部档案（附件挂在档案当前任期上，bos_attachment 的 billtype、billpkid、panel）
 */
public class AttachmentService {

    /** 后备干部档案 */
    private static final String TYPE_BAK_CADRE_FILE = "2";

    /** 附件查看弹窗 */
    public static final String FORM_ATTACHMENT = "soebs_attachmentview";

    /** 附件数据 */
    private static final HRBaseServiceHelper ATTACHMENT = new HRBaseServiceHelper("bos_attachment");

    private static final Map<String, String> TYPE_ENTITY = new HashMap<>(4);

    private static final Map<String, Map<String, String>> TYPE_PANELS = new HashMap<>(4);

    static {
        TYPE_ENTITY.put("0", "soebs_researchernew");
        Map<String, String> researcherPanels = new LinkedHashMap<>(4);
        researcherPanels.put("remeetattachment", "调研会议附件");
        researcherPanels.put("talkattachment", "谈话附件");
        researcherPanels.put("reviewattachment", "档案审阅附件");
        researcherPanels.put("reportattachment", "调研报告附件");
        TYPE_PANELS.put("0", researcherPanels);
        TYPE_ENTITY.put("1", "soebs_intopoolperson");
        Map<String, String> poolPanels = new LinkedHashMap<>(1);
        poolPanels.put("partyattachment", "党委会附件");
        TYPE_PANELS.put("1", poolPanels);
    }

    /** 各数据的附件数，key 为数据 id */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String type) {
        if (TYPE_BAK_CADRE_FILE.equals(type)) {
            return getBakCadreFileAttNumberMap(ids);
        }
        Map<Long, Long> map = new HashMap<>(ids.size());
        for (String id : ids) {
            long count = getAllAtt(Long.valueOf(id), type).values().stream().mapToLong(List::size).sum();
            map.put(Long.valueOf(id), count);
        }
        return map;
    }

    /**
     * 每个后备干部档案的附件数，无附件的档案不在结果中
     */
    private Map<Long, Long> getBakCadreFileAttNumberMap(List<String> ids) {
        Map<Long, Long> numberMap = new HashMap<>(ids.size());
        List<Long> fileIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        for (DynamicObject peroid : BakCadrePeroidService.getBakCadrePeroidsFromFiles(fileIds)) {
            long count = ATTACHMENT.query("id", new QFilter[]{new QFilter("billtype", "=", "soecs_bakcadreperiod"),
                    new QFilter("billpkid", "=", peroid.getString("id"))}).length;
            if (count > 0) {
                numberMap.merge(peroid.getLong("bakcadre"), count, Long::sum);
            }
        }
        return numberMap;
    }

    /** 打开附件查看弹窗 */
    public void showAttParameter(IFormView view, Long id, String type) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ATTACHMENT);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("paramType", type);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /** 数据的全部附件，按附件面板（名称）分组 */
    public LinkedHashMap<String, List<Map<String, Object>>> getAllAtt(Long id, String type) {
        LinkedHashMap<String, List<Map<String, Object>>> all = new LinkedHashMap<>();
        String entity = TYPE_ENTITY.get(type);
        if (entity == null) {
            return all;
        }
        TYPE_PANELS.get(type).forEach((panel, name) -> {
            List<Map<String, Object>> atts = getAttachments(entity, String.valueOf(id), panel);
            if (!atts.isEmpty()) {
                all.put(name, atts);
            }
        });
        return all;
    }

    /** 仍存在的附件 id */
    public List<Long> getExistsAttIdList(List<Long> attIds) {
        return Arrays.stream(ATTACHMENT.query("id", new QFilter[]{new QFilter("id", "in", attIds)}))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /** 单据附件面板上的附件，带 billPkId、entityNum、fattachmentpanel */
    public List<Map<String, Object>> getAttachments(String entity, String pk, String panel) {
        return AttachmentServiceHelper.getAttachments(entity, pk, panel).stream().map(att -> {
            Map<String, Object> map = new HashMap<>(att);
            map.put("billPkId", pk);
            map.put("entityNum", entity);
            map.put("fattachmentpanel", panel);
            return map;
        }).collect(Collectors.toCollection(ArrayList::new));
    }
}
