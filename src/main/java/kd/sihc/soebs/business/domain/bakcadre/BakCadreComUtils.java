/*
 * Static helpers for reserve-cadre pages. They show or hide panels by whether a value is blank,
 * join the Chinese labels of checked options with 、, and hide the edit button when the user lacks
 * modify rights on a record.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;

/**
 * 后备干部页面公共方法
 */
public final class BakCadreComUtils {

    /** 修改权限项 */
    private static final String PERM_MODIFY = "4715a0df000000ac";

    private BakCadreComUtils() {
    }

    /**
     * 值为空时隐藏所在面板（绑定数据时用一次）
     */
    public static void handleNullValue1(IFormView view, String flex, Object value) {
        // This only ever hides. Once hidden, the panel stays hidden here even if a later value is
        // filled.
        if (isEmpty(value)) {
            view.setVisible(Boolean.FALSE, flex);
        }
    }

    /**
     * 按值显隐所在面板（切换数据时反复调用，有值时重新显示）
     */
    public static void handleNullValue2(IFormView view, String flex, String value) {
        // This sets visibility both ways, so a panel hidden earlier shows again when a value
        // arrives.
        view.setVisible(!isEmpty(value), flex);
    }

    private static boolean isEmpty(Object value) {
        // A value whose string form is blank after trimming, such as "  ", also counts as empty.
        return HRObjectUtils.isEmpty(value) || HRObjectUtils.isEmpty(String.valueOf(value).trim());
    }

    /**
     * 调研方式：调研会议、调研谈话、个人档案审核中勾选的，以顿号连接
     */
    public static String transResearchType(boolean researchMeet, boolean researchTalk, boolean personFileReview) {
        // Labels keep a fixed order whatever the call order. For example, meet and review checked
        // gives "调研会议、个人档案审核", and nothing checked gives "".
        List<String> types = new ArrayList<>(3);
        if (researchMeet) {
            types.add(ResManager.loadKDString("调研会议", "BakCadreComUtils_0", "sihc-soebs-business"));
        }
        if (researchTalk) {
            types.add(ResManager.loadKDString("调研谈话", "BakCadreComUtils_1", "sihc-soebs-business"));
        }
        if (personFileReview) {
            types.add(ResManager.loadKDString("个人档案审核", "BakCadreComUtils_2", "sihc-soebs-business"));
        }
        return String.join("、", types);
    }

    /**
     * 报送内容：培养经历、推荐信息、申报信息、考察对象信息中勾选的，以顿号连接
     */
    public static String transReportInsp(boolean trainInfo, boolean recomInfo, boolean apply, boolean survey) {
        // Labels follow the fixed order train, recommend, apply, survey, joined with 、. With none
        // checked the result is "".
        List<String> items = new ArrayList<>(4);
        if (trainInfo) {
            items.add(ResManager.loadKDString("培养经历", "BakCadreComUtils_3", "sihc-soebs-business"));
        }
        if (recomInfo) {
            items.add(ResManager.loadKDString("推荐信息", "BakCadreComUtils_4", "sihc-soebs-business"));
        }
        if (apply) {
            items.add(ResManager.loadKDString("申报信息", "BakCadreComUtils_5", "sihc-soebs-business"));
        }
        if (survey) {
            items.add(ResManager.loadKDString("考察对象信息", "BakCadreComUtils_6", "sihc-soebs-business"));
        }
        return String.join("、", items);
    }

    /**
     * 当前用户对这条数据没有修改权限（无修改权限项，或数据不在其数据规则内）时，查看页的编辑按钮隐藏
     */
    public static void handleRoleModifyLock(String id, String entity, IFormView view) {
        boolean canModify = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                view.getFormShowParameter().getAppId(), entity, PERM_MODIFY);
        // A null data rule means no row-level restriction, so the permission item alone decides.
        QFilter dataRule = AuthorityExternalService.getDataRule(entity, PERM_MODIFY, null);
        if (canModify && dataRule != null) {
            // The record must also pass the data rule. id must be numeric or Long.valueOf throws.
            DynamicObject row = new HRBaseServiceHelper(entity).queryOne("id", new QFilter[]{
                    new QFilter("id", "=", Long.valueOf(id)), dataRule});
            canModify = row != null;
        }
        // The button is only hidden here, never made visible again.
        if (!canModify) {
            view.setVisible(Boolean.FALSE, "vectorap_edit");
        }
    }
}
