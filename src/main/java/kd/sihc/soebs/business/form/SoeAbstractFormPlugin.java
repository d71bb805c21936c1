/*
 * Base form plugin that wraps the sihc_precheck operation in a per-record permission check. Before
 * the operation, subclasses name the entity, operation and ids through beforeCheckAuthor.
 * checkAuthor then splits the ids into permitted ones and denial entries, and the operation also
 * receives these targets as option variables. After the operation, the check result is merged into
 * the operation result, and subclasses rewrite messages and remove failed rows. If anything
 * succeeded, the follow-up chosen in preAfterDoOperation is invoked with the successful ids. Other
 * operations pass straight through.
 */
package kd.sihc.soebs.business.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

/**
 * 带预处理操作（sihc_precheck）的表单插件基类。
 * 预处理前：插件在 beforeCheckAuthor 中指明按哪个实体的哪个操作、对哪些数据校验权限，无权限的数据记为失败；
 * 预处理后：插件改写失败消息（updateOperationResult）、移除失败行（doRemoveFailRow），
 * 再执行 preAfterDoOperation 指定的后续操作（如 confirm）。
 */
public abstract class SoeAbstractFormPlugin extends AbstractFormPlugin {

    protected static final String OP_PRECHECK = "sihc_precheck";

    /** 本次预处理的权限校验结果 */
    private OperationResult checkResult = new OperationResult();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast requires the event source to be an AbstractOperate.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (!OP_PRECHECK.equals(operate.getOperateKey())) {
            return;
        }
        // The defaults are the current operation key and the view's entity. A subclass must set
        // the ids, since none are checked otherwise.
        BeforeCheckAuthorEventArgs checkArgs = new BeforeCheckAuthorEventArgs(this, operate, getView().getEntityId());
        beforeCheckAuthor(checkArgs);
        OperateOption option = operate.getOption();
        // The check targets are passed to the operation as option variables, with the ids
        // serialized as JSON.
        option.setVariableValue("checkentity", checkArgs.getEntityNumber());
        option.setVariableValue("checkoperation", checkArgs.getOperationKey());
        option.setVariableValue("checkids", JSON.toJSONString(checkArgs.getIds()));
        // The result is kept in a field so that afterDoOperation of the same precheck can merge
        // it; each precheck overwrites it.
        checkResult = checkAuthor(checkArgs);
        // The precheck is cancelled only when no id passed. With ids 1, 2 and 3 all denied, it is
        // cancelled and the denials are shown; if id 1 is permitted, it runs.
        if (!checkResult.isSuccess() && checkResult.getSuccessPkIds().isEmpty()) {
            // 全部无权限：不执行预处理
            args.setCancel(true);
            updateOperationResult(checkResult, OP_PRECHECK);
            getView().showOperationResult(checkResult);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!OP_PRECHECK.equals(args.getOperateKey())) {
            return;
        }
        OperationResult result = args.getOperationResult();
        // Without an operation result, nothing is merged and no follow-up runs.
        if (result == null) {
            return;
        }
        // 预处理的数据为校验通过的数据，无权限的数据记为失败
        result.getSuccessPkIds().addAll(checkResult.getSuccessPkIds());
        result.setBillCount(checkResult.getBillCount());
        // Denials are appended after the operation's own errors and mark the whole result failed,
        // even when some ids succeeded.
        if (!checkResult.isSuccess()) {
            List<IOperateInfo> errors = new ArrayList<>(result.getAllErrorInfo());
            errors.addAll(checkResult.getAllErrorInfo());
            result.setAllErrorInfo(errors);
            result.setSuccess(false);
        }
        // The hooks receive the merged result, so message rewriting and row removal cover both
        // denied and failed ids.
        updateOperationResult(result, OP_PRECHECK);
        doRemoveFailRow(result, args);
        // The follow-up runs when at least one id succeeded, even if others failed.
        if (!result.isSuccess() && result.getSuccessPkIds().isEmpty()) {
            return;
        }
        PreAfterDoOperationEventArgs preArgs = new PreAfterDoOperationEventArgs(this);
        preAfterDoOperation(preArgs);
        // No follow-up runs unless a subclass set an operation key; the successful ids go along as
        // a JSON variable named ids.
        if (preArgs.getOperationKey() != null) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ids", JSON.toJSONString(result.getSuccessPkIds()));
            getView().invokeOperation(preArgs.getOperationKey(), option);
        }
    }

    /**
     * 校验当前用户对各数据有无该操作的权限：操作的权限项在指定实体上覆盖全部组织或数据所属组织（org）即有权限。
     */
    private OperationResult checkAuthor(BeforeCheckAuthorEventArgs checkArgs) {
        OperationResult result = new OperationResult();
        Object[] ids = checkArgs.getIds();
        // The bill count is the number of requested ids, and with zero ids the method returns
        // before any permission or data query.
        result.setBillCount(ids.length);
        if (ids.length == 0) {
            return result;
        }
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15",
                getView().getFormShowParameter().getAppId(), checkArgs.getEntityNumber(), checkArgs.getOperationKey());
        // Records are keyed by Long id, keeping the first record on duplicates. The lookup below
        // uses each id as given, so only Long ids are found.
        Map<Object, DynamicObject> dataMap = Arrays.stream(new HRBaseServiceHelper(checkArgs.getEntityNumber())
                        .query("id,org", new QFilter[]{new QFilter("id", "in", Arrays.asList(ids))}))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v1));
        List<IOperateInfo> denied = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject data = dataMap.get(id);
            // An id is permitted only if its record exists and the user has all-organization
            // permission or permission on the record's org; an unknown or deleted id counts as
            // denied.
            boolean hasPerm = data != null && (permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(data.getLong("org.id")));
            if (hasPerm) {
                result.getSuccessPkIds().add(id);
            } else {
                // Each denial message starts with the id, followed by the localized text.
                denied.add(new OperateInfo(id, id + ResManager.loadKDString("：无该数据的操作权限。", "SoeAbstractFormPlugin_0", "sihc-soebs-business")));
            }
        }
        result.setAllErrorInfo(denied);
        // Success is true only when no id was denied.
        result.setSuccess(denied.isEmpty());
        return result;
    }

    /** 权限校验前：指明校验的实体、操作和数据 */
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
    }

    /** 预处理后：改写操作结果中的消息 */
    public void updateOperationResult(OperationResult operationResult, String operationKey) {
    }

    /** 预处理后：移除失败的行 */
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
    }

    /** 预处理后：指明接着执行的操作 */
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
    }
}
