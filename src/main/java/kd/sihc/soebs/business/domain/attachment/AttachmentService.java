/*
 * Counts, lists and opens attachments for three kinds of data, chosen by a type string. Type "2"
 * resolves the file's current periods through BakCadrePeroidService and works on attachments of
 * soecs_bakcadreperiod. Type "1" uses soebs_intopoolperson and its single panel, and every other
 * type uses soebs_researchernew and its four panels. Counting reads bos_attachment directly, while
 * listing goes through AttachmentServiceHelper via getAttachments, which tags each entry with its
 * bill, entity and panel.
 */
package kd.sihc.soebs.business.domain.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * 附件：附件存于 bos_attachment（billtype、billpkid、panel）。类型 2 为后备干部档案，附件挂在档案当前任期上；
 * 类型 0（人员列表）、3（呈报单人员）为调研人员（soebs_researchernew），附件挂在人员上；类型 1 为待入池人员（soebs_intopoolperson）
 */
public class AttachmentService {

    /** 后备干部档案 */
    private static final String TYPE_BAK_CADRE_FILE = "2";

    /** 待入池人员 */
    private static final String TYPE_POOL_FILE = "1";

    private static final String RESEARCHER = "soebs_researchernew";

    private static final String POOL_FILE = "soebs_intopoolperson";

    private static final String PERIOD = "soecs_bakcadreperiod";

    /** 附件查看弹窗 */
    public static final String FORM_ATTACHMENT = "soebs_attachmentview";

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /** 各类型数据的附件面板及其名称 */
    private static final Map<String, String> RESEARCHER_PANELS = new LinkedHashMap<>(4);

    private static final Map<String, String> POOL_PANELS = Collections.singletonMap("partyattachment", "党委会附件");

    static {
        RESEARCHER_PANELS.put("remeetattachment", "调研会议附件");
        RESEARCHER_PANELS.put("talkattachment", "谈话附件");
        RESEARCHER_PANELS.put("reviewattachment", "档案审阅附件");
        RESEARCHER_PANELS.put("reportattachment", "调研报告附件");
    }

    /**
     * 每个档案（调研人员、待入池人员）在该类型附件面板上的附件数（与 getAllAtt 所列一致），无附件的不在结果中
     */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String type) {
        Map<Long, Long> numberMap = new HashMap<>(ids.size());
        // One query covers all ids, and each matching attachment row adds 1 to its billpkid. For
        // example, two rows for 5 and one for 7 give {5=2, 7=1}.
        if (!TYPE_BAK_CADRE_FILE.equals(type)) {
            for (DynamicObject attachment : ATTACHMENT_HELPER.query("billpkid", new QFilter[]{
                    new QFilter("billtype", "=", TYPE_POOL_FILE.equals(type) ? POOL_FILE : RESEARCHER), new QFilter("billpkid", "in", ids),
                    new QFilter("panel", "in", (TYPE_POOL_FILE.equals(type) ? POOL_PANELS : RESEARCHER_PANELS).keySet())})) {
                numberMap.merge(attachment.getLong("billpkid"), 1L, Long::sum);
            }
            return numberMap;
        }
        // Type "2" ids must be numeric; Long.valueOf throws NumberFormatException otherwise.
        List<Long> fileIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        for (DynamicObject peroid : BakCadrePeroidService.getBakCadrePeroidsFromFiles(fileIds)) {
            // One query per current period. Every panel of the period is counted, with no panel
            // filter.
            long count = ATTACHMENT_HELPER.query("id", new QFilter[]{new QFilter("billtype", "=", PERIOD),
                    new QFilter("billpkid", "=", peroid.getString("id"))}).length;
            if (count > 0) {
                // Counts are keyed by the period's bakcadre, so results use file ids and a file
                // with several current periods gets their sum.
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
        showParameter.setFormId(FORM_ATTACHMENT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("paramType", paramType);
        view.showForm(showParameter);
    }

    /** 数据的全部附件，按附件面板（名称）分组；后备干部档案取其当前任期的附件 */
    public LinkedHashMap<String, List<Map<String, Object>>> getAllAtt(Long id, String type) {
        LinkedHashMap<String, List<Map<String, Object>>> all = new LinkedHashMap<>();
        // For type "2", groups are keyed by panel key, not by a display name.
        if (TYPE_BAK_CADRE_FILE.equals(type)) {
            for (DynamicObject peroid : BakCadrePeroidService.getBakCadrePeroidsFromFiles(Collections.singletonList(id))) {
                for (DynamicObject row : ATTACHMENT_HELPER.query("panel", new QFilter[]{new QFilter("billtype", "=", PERIOD),
                        new QFilter("billpkid", "=", peroid.getString("id"))})) {
                    String panel = row.getString("panel");
                    // The query returns one row per attachment, so computeIfAbsent loads each
                    // panel only once.
                    all.computeIfAbsent(panel, k -> getAttachments(PERIOD, peroid.getString("id"), panel));
                }
            }
            return all;
        }
        // Any type other than "1" and "2" is treated as researcher data.
        String entity = TYPE_POOL_FILE.equals(type) ? POOL_FILE : RESEARCHER;
        (TYPE_POOL_FILE.equals(type) ? POOL_PANELS : RESEARCHER_PANELS).forEach((panel, name) -> {
            List<Map<String, Object>> atts = getAttachments(entity, String.valueOf(id), panel);
            // Panels without attachments are left out of the result.
            if (!atts.isEmpty()) {
                all.put(name, atts);
            }
        });
        return all;
    }

    /** 仍存在的附件 id */
    public List<Long> getExistsAttIdList(List<Long> attIds) {
        // Ids of deleted attachments drop out. The result order follows the query, not the input
        // list.
        return Arrays.stream(ATTACHMENT_HELPER.query("id", new QFilter[]{new QFilter("id", "in", attIds)}))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /** 单据附件面板上的附件，带 billPkId、entityNum、fattachmentpanel */
    public List<Map<String, Object>> getAttachments(String entity, String pk, String panel) {
        return AttachmentServiceHelper.getAttachments(entity, pk, panel).stream().map(att -> {
            // Each attachment map is copied before the three keys are added.
            Map<String, Object> map = new HashMap<>(att);
            map.put("billPkId", pk);
            map.put("entityNum", entity);
            map.put("fattachmentpanel", panel);
            return map;
        }).collect(Collectors.toCollection(ArrayList::new));
    }
}
