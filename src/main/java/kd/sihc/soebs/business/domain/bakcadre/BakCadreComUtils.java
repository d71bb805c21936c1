package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 后备干部页面公共方法
 */
public final class BakCadreComUtils {

    private BakCadreComUtils() {
    }

    /**
     * 值为空时隐藏所在面板
     */
    public static void handleNullValue1(IFormView view, String flex, Object value) {
        boolean empty = value == null || "".equals(value.toString().trim())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof ILocaleString && (((ILocaleString) value).getLocaleValue() == null
                || ((ILocaleString) value).getLocaleValue().trim().isEmpty()));
        if (empty) {
            view.setVisible(Boolean.FALSE, flex);
        }
    }

    /**
     * 调研形式：会议调研、谈话调研、档案审核，以顿号连接
     */
    public static String transResearchType(boolean meet, boolean talk, boolean fileReview) {
        List<String> types = new ArrayList<>(3);
        if (meet) {
            types.add(ResManager.loadKDString("会议调研", "BakCadreComUtils_0", "sihc-soebs-business"));
        }
        if (talk) {
            types.add(ResManager.loadKDString("谈话调研", "BakCadreComUtils_1", "sihc-soebs-business"));
        }
        if (fileReview) {
            types.add(ResManager.loadKDString("档案审核", "BakCadreComUtils_2", "sihc-soebs-business"));
        }
        return String.join("、", types);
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
