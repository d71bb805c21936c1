package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 后备干部调研公共方法
 */
public final class BakCadreComUtils {

    private BakCadreComUtils() {
    }

    /** 调研方式文本：调研会议、调研谈话、个人档案审核，按勾选以“、”连接 */
    public static String transResearchType(boolean researchMeet, boolean researchTalk, boolean personFileReview) {
        List<String> types = new ArrayList<>(3);
        if (researchMeet) {
            types.add(ResManager.loadKDString("调研会议", "ResearchTaskListPlugin_2", "sihc-soebs-formplugin"));
        }
        if (researchTalk) {
            types.add(ResManager.loadKDString("调研谈话", "ResearchTaskListPlugin_3", "sihc-soebs-formplugin"));
        }
        if (personFileReview) {
            types.add(ResManager.loadKDString("个人档案审核", "ResearchTaskListPlugin_4", "sihc-soebs-formplugin"));
        }
        return String.join("、", types);
    }

    /** 值为空时隐藏其所在的面板 */
    public static void handleNullValue1(IFormView view, String flexKey, Object value) {
        boolean empty = value == null || "".equals(value.toString().trim())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
        if (empty) {
            view.setVisible(Boolean.FALSE, flexKey);
        }
    }

    /**
     * 呈报内容：培训信息、推荐信息、本人申请、调研，以顿号连接
     */
    public static String transReportInsp(boolean train, boolean recom, boolean apply, boolean survey) {
        List<String> items = new ArrayList<>(4);
        if (train) {
            items.add(ResManager.loadKDString("培训信息", "BakCadreComUtils_3", "sihc-soebs-business"));
        }
        if (recom) {
            items.add(ResManager.loadKDString("推荐信息", "BakCadreComUtils_4", "sihc-soebs-business"));
        }
        if (apply) {
            items.add(ResManager.loadKDString("本人申请", "BakCadreComUtils_5", "sihc-soebs-business"));
        }
        if (survey) {
            items.add(ResManager.loadKDString("调研", "BakCadreComUtils_6", "sihc-soebs-business"));
        }
        return String.join("、", items);
    }


    /**
     * 没有修改权的用户不能从查看页进入编辑
     */
    public static void handleRoleModifyLock(String id, String entity, IFormView view) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", entity, "4715a0df000000ac")) {
            view.setVisible(Boolean.FALSE, "vectorap_edit");
        }
    }
}
