package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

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
}
