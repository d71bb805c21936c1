/*
 * Collects the probation result for one cadre probation record, whose id arrives as the
 * "enterresult" custom parameter, and writes it back along with a history record. Each event
 * reloads that record by id instead of caching it. When the form binds, it fills the person and
 * expected date fields, which the user cannot edit, and builds the result combo. propertyChanged
 * then adjusts the conversion and extension date fields to the chosen result and keeps the party
 * committee counts consistent. On "btnok", beforeDoOperation checks the permission and the status,
 * then afterDoOperation checks certificates, copies attachments and saves both records in one
 * transaction. A page-cache flag drives the unsaved-changes prompt on close.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreProbationDomainServiceImpl;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadre.probation.CadreProbationBillConstants;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.entity.porbation.GroupBean;
import kd.sihc.soebs.common.util.AppLogUtils;

/**
 * @desc: 录入转正结果
 */
public class RecDiscDecisionsPlugin extends HRDynamicFormBasePlugin implements CadreProbationBillConstants {

    /**
     * Helper for the source probation records; the dialog loads them by the "enterresult" id and
     * updates them on submit.
     */
    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soebs_cadreprobation");

    /**
     * Helper for the result records that become items in the conversionresult combo.
     */
    private static final HRBaseServiceHelper SOECS_REGLUARRESULT_HELPER = HRBaseServiceHelper.create("soecs_regluarresult");

    /**
     * Helper used only to create the empty history record that afterDoOperation fills and saves.
     */
    private static final HRBaseServiceHelper SOECS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soecs_cadreprobation");
    /**
     * Names the custom parameter that holds the source record id; it also serves as the mutex name
     * released in beforeClosed.
     */
    private static final String KEY_ENTERRESULT = "enterresult";
    private static final String KEY_PREPROBATION = "preprobation";
    /**
     * Writes the finished history record inside the submit transaction.
     */
    private final CadreProbationDomainServiceImpl cadreProbationDomainService = (CadreProbationDomainServiceImpl) ServiceFactory.getService(CadreProbationDomainServiceImpl.class);
    /**
     * Id-to-bill map rebuilt on each submit from the domain query; before the first submit it is
     * null.
     */
    Map<Long, DynamicObject> pkIdCadreProbationDyMap = null;
    /**
     * Queries the probation bill with its "officeentry" rows, which supply the position text.
     */
    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService = (CadreProbationBillServiceImpl) ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    /**
     * Certificate service called by verifyCert with the soebs_cadreprobation entity.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
    private static final Log LOG = LogFactory.getLog(RecDiscDecisionsPlugin.class);

    /**
     * 关闭页面
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Releases the "enterresult" lock on this record when the dialog closes, passing the id as
        // a string so the key matches the form's id.
        super.beforeClosed(e);
        Object customParam = this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        MutexHelper.release("soebs_cadreprobation", KEY_ENTERRESULT, String.valueOf(customParam));
    }

    /**
     * Sets up the fixed fields and the result combo before data is shown; the extension date
     * starts hidden and the conversion date starts visible.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setEnable(Boolean.FALSE, new String[]{"person"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"preconversiondate"});

        this.getView().setVisible(Boolean.FALSE, new String[]{"extension"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"conversiondate"});
        //拿到干部转正服务期id
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER
                .loadDynamicObject(qFilter.toArray());
        // The expected date comes from the stored record, not from user input; later date ranges
        // are built from this copy.
        Date preprobation = cadreprobation.getDate(KEY_PREPROBATION);
        //把值带到预计转正日期
        this.getView().getModel().setValue("preconversiondate", preprobation);
        this.getView().getModel().setValue("person", cadreprobation.getString("person.name"));
        //是否已延期
        Boolean result = Boolean.FALSE;
        //判断是否为空,不为空取得转正结果id
        if (!HRObjectUtils.isEmpty(cadreprobation.getDynamicObject("regluarresult"))) {
            long regluarResultName = cadreprobation.getDynamicObject("regluarresult").getLong("id");
            //判断如果值是延期设置为true
            if (regluarResultName == 2007320498182033408L) {
                result = Boolean.TRUE;
            }
        }
        //查询可用
        QFilter enable = new QFilter("enable", QCP.equals, "1");
        //查询数据状态为C
        QFilter status = new QFilter("status", QCP.equals, "C");
        //查询转正结果
        DynamicObject[] regluarresults = SOECS_REGLUARRESULT_HELPER.loadDynamicObjectArray(enable.and(status).toArray());
        // Example: if the stored result id is 2007320498182033408, a result with id
        // 2007320200629719040 is left out of the list. Otherwise every loaded result becomes an
        // item whose value is its id and whose caption is its name.
        if (result) {
            //拿到转正结果下拉数据
            ComboEdit conversionresult = (ComboEdit) this.getControl("conversionresult");
            // 如果值为延期加下拉列表
            ArrayList<ComboItem> conversionItems = new ArrayList<>(10);
            for (DynamicObject regluarresult : regluarresults) {
                ComboItem openDef = new ComboItem();
                //判断是否为转化续试用
                if (!regluarresult.getString("id").equals("2007320200629719040")) {
                    openDef.setValue(regluarresult.getString("id"));
                    openDef.setCaption(new LocaleString(regluarresult.getString("name")));
                    conversionItems.add(openDef);
                }
            }
            //返回list
            conversionresult.setComboItems(conversionItems);
        } else {
            //拿到转正结果下拉数据
            ComboEdit conversionresult = (ComboEdit) this.getControl("conversionresult");
            // 如果不为延期加下拉列表
            ArrayList<ComboItem> conversionItems = new ArrayList<>(10);
            for (DynamicObject regluarresult : regluarresults) {
                ComboItem openDef = new ComboItem();
                openDef.setValue(regluarresult.getString("id"));
                openDef.setCaption(new LocaleString(regluarresult.getString("name")));
                conversionItems.add(openDef);
            }
            //返回list
            conversionresult.setComboItems(conversionItems);
        }
    }

    /**
     * Codes stored in "postpattern"; getPositionInfo uses them to choose which referenced entity's
     * name becomes the post name.
     */
    private static final String ADMINORG = "0";
    private static final String POSITION = "1";
    private static final String JOB = "2";

    /**
     * Runs on every field change: it sets the change flag, then applies the result-specific field
     * rules and the count checks. All of them key off the changed property's name.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        //标记页面已修改，关闭时弹出确认框
        this.getView().getPageCache().put("ischange", "ischange");
        //获取干部转正服务期
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER
                .loadDynamicObject(qFilter.toArray());
        String name = e.getProperty().getName();
        // The combo value is the result id as a string, so each branch below compares against an
        // id literal.
        String conversionresult = (String) this.getView().getModel().getValue("conversionresult");
        //获取预计转正日期
        Date preconversiondate = (Date) this.getView().getModel().getValue("preconversiondate");
        //1天毫秒值
        long oneDayInMillis = 86400000L;
        if (HRObjectUtils.equals(name, "conversionresult")) {
            // For this result the conversion date is copied from the expected date and locked. The
            // field is shown and required, and the extension field is hidden and optional.
            if (HRObjectUtils.equals(conversionresult, "2007319616245731328")) {
                //设置不可用
                this.getView().setEnable(Boolean.FALSE, new String[]{"conversiondate"});
                this.getView().getModel().setValue("conversiondate", preconversiondate);
                //显示转正日期
                this.getView().setVisible(Boolean.TRUE, new String[]{"conversiondate"});
                //隐藏延期到
                this.getView().setVisible(Boolean.FALSE, new String[]{"extension"});
                //转正日期设置必填
                DateEdit conversiondate = (DateEdit) this.getControl("conversiondate");
                // Required is set on the editor and on its DateProp alike, so both carry the same
                // rule.
                conversiondate.setMustInput(Boolean.TRUE);
                DateProp conversionProp = (DateProp) conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.TRUE);

                //延期到设置必填为false
                DateEdit extension = (DateEdit) this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp) extension.getProperty();
                extensionProp.setMustInput(false);
            } else if (HRObjectUtils.equals(conversionresult, "2007320200629719040")) {
                //转化为续试用
                //将值清除
                this.getView().getModel().setValue("conversiondate", null);
                //设置可用
                this.getView().setEnable(Boolean.TRUE, new String[]{"conversiondate"});
                //设置显示
                this.getView().setVisible(Boolean.TRUE, new String[]{"conversiondate"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"extension"});

                //转化为续试用的日期范围：日期≤预计转正日期减1天；日期≥实际在岗开始日期
                DateEdit conversiondate = (DateEdit) this.getControl("conversiondate");
                long preconversiontime = preconversiondate.getTime();
                // Upper bound is the expected date minus one day. Example: if the expected time is
                // T ms, the latest allowed date is T − 86,400,000 ms.
                Date date = new Date(preconversiontime - oneDayInMillis);
                conversiondate.setMaxDate(date);

                //获取实际在岗开始日期的值
                Date lasttruestartdate = cadreprobation.getDate("lasttruestartdate");
                long lasttruestart = lasttruestartdate.getTime();
                conversiondate.setMinDate(new Date(lasttruestart));

                conversiondate.setMustInput(Boolean.TRUE);
                //转正日期设置必填
                DateProp conversionProp = (DateProp) conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.TRUE);
                //隐藏并设置不必填延期到
                DateEdit extension = (DateEdit) this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp) extension.getProperty();
                extensionProp.setMustInput(false);
            } else if (HRObjectUtils.equals(conversionresult, "2007320498182033408")) {
                //延期到设置必填为true
                DateEdit extension = (DateEdit) this.getControl("extension");
                extension.setMustInput(true);
                DateProp extensionProp = (DateProp) extension.getProperty();
                extensionProp.setMustInput(true);
                //显示延期到
                this.getView().setVisible(Boolean.TRUE, new String[]{"extension"});
                //延期到日期范围：日期>预计转正日期
                DateEdit extensiondate = (DateEdit) this.getControl("extension");

                long preconversiontime = preconversiondate.getTime();
                Date date = new Date(preconversiontime + oneDayInMillis);
                // Minimum is the expected date plus one day, so the extension must fall strictly
                // after the expected date. No maximum is set here.
                extensiondate.setMinDate(date);
                //隐藏转正日期
                this.getView().setVisible(Boolean.FALSE, new String[]{"conversiondate"});
                //将值清空
                this.getView().getModel().setValue("conversiondate", null);
                //设置不必填
                DateEdit conversiondate = (DateEdit) this.getControl("conversiondate");
                conversiondate.setMustInput(Boolean.FALSE);
                DateProp conversionProp = (DateProp) conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.FALSE);
            } else if (HRObjectUtils.equals(conversionresult, "2007319867635535872")) {
                //将值清除
                this.getView().getModel().setValue("conversiondate", null);
                //隐藏转正日期
                this.getView().setVisible(Boolean.FALSE, new String[]{"conversiondate"});
                //隐藏延期到
                this.getView().setVisible(Boolean.FALSE, new String[]{"extension"});
                //延期到设置必填为false
                DateEdit extension = (DateEdit) this.getControl("extension");
                extension.setMustInput(false);
                DateProp extensionProp = (DateProp) extension.getProperty();
                extensionProp.setMustInput(false);
                //设置不必填
                DateEdit conversiondate = (DateEdit) this.getControl("conversiondate");
                conversiondate.setMustInput(Boolean.FALSE);
                DateProp conversionProp = (DateProp) conversiondate.getProperty();
                conversionProp.setMustInput(Boolean.FALSE);
            }

        }


        IDataModel model = this.getView().getModel();
        //党委会同意人数变化时,校验不超过党委会参会人数
        if (HRObjectUtils.equals(name, "partycomagreenum")
                && !HRObjectUtils.isEmpty(model.getValue("participationnum"))) {
            if (!HRObjectUtils.isEmpty(model.getValue("partycomagreenum"))) {
                //转换为整形
                int partycomagreenum = (int) model.getValue("partycomagreenum");
                int participationnum = (int) model.getValue("participationnum");
                // Example: with attendance 5 and agree count 6, a tip is shown and the agree
                // count, the field just edited, is cleared. Equal counts pass.
                if (partycomagreenum > participationnum) {
                    this.getView().showTipNotification(ResManager.loadKDString("党委会同意人数需小于等于党委会参会人数。", "RecDiscDecisionsPlugin_0", "sihc-soebs-formplugin"));
                    this.getView().getModel().setValue("partycomagreenum", null);
                }
            }
        }

        //党委会参会人数变化时,校验不小于党委会同意人数
        if (HRObjectUtils.equals(name, "participationnum")
                && !HRObjectUtils.isEmpty(model.getValue("participationnum"))) {
            if (!HRObjectUtils.isEmpty(model.getValue("partycomagreenum"))) {
                //转换为整形
                int partycomagreenum = (int) model.getValue("partycomagreenum");
                int participationnum = (int) model.getValue("participationnum");
                if (partycomagreenum > participationnum) {
                    this.getView().showTipNotification(ResManager.loadKDString("党委会同意人数需小于等于党委会参会人数。", "RecDiscDecisionsPlugin_0", "sihc-soebs-formplugin"));
                    this.getView().getModel().setValue("participationnum", null);
                }
            }
        }
    }


    /**
     * 对话框关闭事件监听—确认框回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Reacts only to the "continue_close" prompt raised on close, and only when the user chose
        // Yes. It drops the change flag and closes; any other answer keeps the dialog open.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if ("continue_close".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            //移除
            this.getView().getPageCache().remove("ischange");
            //关闭页面
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Runs the permission check and the status check before the submit; either failure cancels
        // the operation.
        if (operateKey.equals("btnok")) {
            //录入转正结果
            boolean hasPerm = hasPerm("4=NCTVJRAIGJ");
            // Without the specific permission, it shows the no-permission message, logs the
            // attempt and cancels the operation.
            if (!hasPerm) {
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                AppLogUtils.recordNew(this.getView().getFormShowParameter().getFormId(), operateKey, ResManager.loadKDString("录入转正结果", "RecDiscDecisionsPlugin_3", "sihc-soebs-formplugin"), HRBaseUtils.getNoPermMsg(), this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
            }
            //提交
            Long id = (Long) this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
            QFilter qFilter = new QFilter("id", QCP.equals, id);
            DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER
                    .loadDynamicObject(qFilter.toArray());
            // Status is read from the freshly loaded record, so a change made elsewhere since the
            // dialog opened is caught here.
            String bussinessstatus = cadreprobation.getString("bussinessstatus");
            // Only status "A" may be submitted; after a final result, afterDoOperation sets "B",
            // which makes any repeat submit stop here.
            if (!bussinessstatus.equals("A")) {
                this.getView().showTipNotification(ResManager.loadKDString("单据业务状态已变化，请刷新后查看。", "RecDiscDecisionsPlugin_1", "sihc-soebs-formplugin"));
                AppLogUtils.recordNew(this.getView().getFormShowParameter().getFormId(), operateKey, ResManager.loadKDString("提交", "RecDiscDecisionsPlugin_2", "sihc-soebs-formplugin"), new MultiLangEnumBridge("单据业务状态已变化，请刷新后查看。", "RecDiscDecisionsPlugin_1", "sihc-soebs-formplugin"), this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
            }
        }

        if (operateKey.equals("close")) {
            //检测页面是否有更改，有添加提示框
            if (!HRObjectUtils.isEmpty(this.getView().getPageCache().get("ischange"))) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
                // 49 is only a starting capacity; the map holds two labels.
                Map<Integer, String> btnNameMaps = new HashMap<>(49);
                // Cancel is labelled as returning to editing and Yes as leaving directly;
                // confirmCallBack acts on Yes only.
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "BillView_2", "bos-form-mvc")
                        + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。", "BillView_4", "bos-form-mvc");
                // The regex matches a literal backslash-r backslash-n sequence in the text and
                // turns it into a real line break.
                msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                this.getView()
                        .showConfirm(msg,
                                this.getView().getModel().getChangeDesc(), options,
                                ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                // Cancels the close itself; the dialog then closes only through the Yes path in
                // confirmCallBack.
                args.setCancel(true);
            }
        }

    }

    /**
     * 是否有权限
     *
     * @param permItemId
     * @return
     */
    private boolean hasPerm(String permItemId) {
        //获取当前用户id
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Checks the specific permission item for the current user in app "soecadm" on entity
        // soebs_cadreprobation. The user id is parsed as a long.
        return PermissionServiceHelper.hasSpecificPerm(userId, "soecadm", "soebs_cadreprobation", permItemId);
    }

    /**
     * 校验证书数量
     *
     * @param dynamicObjects
     */
    private void verifyCert(DynamicObject[] dynamicObjects, String operateName) {
        // Maps each record's employee id to effective cadres, then to their person index ids; if
        // no cadre is found, it returns without calling the service.
        List<Long> employeeIdList = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("empperson.id")).collect(Collectors.toList());
        DynamicObject[] cadreByEmployeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIdList);
        List<Long> pidList = Arrays.stream(cadreByEmployeeIdsEffect).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid(
                "358CTM781OMD",
                "soebs_cadreprobation",
                pidList, operateName);
        LOG.info("RecDiscDecisionsPlugin.verifyCert operate:{},result:{}", operateName, certResDTO);
        //校验成功时返回结果
        if (certResDTO != null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            //警告或超出证书数量时提示
            if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                this.getView().showTipNotification(certResDTO.getMessage());
            }
        }

        // A failed check throws, which stops afterDoOperation before any attachment is uploaded or
        // any record is changed.
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    @ExcludeFromJacocoGeneratedReport
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Runs after the platform has executed "btnok". It builds the history record, moves the
        // attachments, updates the source record and saves both records.
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("btnok")) {
            //拿到参数
            Long id = (Long) this.getView().getFormShowParameter().getCustomParam(KEY_ENTERRESULT);
            QFilter qFilter = new QFilter("id", QCP.equals, id);
            DynamicObject cadreprobation = SOEBS_CADREPROBATION_HELPER
                    .loadDynamicObject(qFilter.toArray());

            // The certificate check comes first so that a failure leaves no partial writes.
            verifyCert(new DynamicObject[]{cadreprobation}, ResManager.loadKDString("录入转正结果", "RecDiscDecisionsPlugin_3", "sihc-soebs-formplugin"));

            //获取数据模型
            IDataModel model = this.getView().getModel();
            //拿到转正结果
            Object conversionresult = model.getValue("conversionresult");

            //插入到主信息晋升(转调)服务期
            DynamicObject cadreProbationResult = SOECS_CADREPROBATION_HELPER.generateEmptyDynamicObject();
            //单据编号dispbillno
            cadreProbationResult.set("dispbillno", cadreprobation.get("dispbillno"));
            //设置延期日期到extpreregluardate
            cadreProbationResult.set("extpreregluardate", model.getValue("extension"));
            //设置转正意见
            cadreProbationResult.set("regwfrview", model.getValue("conversionopinion"));
            //ptycmmteagreenum党委会同意人数
            cadreProbationResult.set("ptycmmteagreenum", model.getValue("partycomagreenum"));
            //ptycmmteattendnum党委会参会人数
            cadreProbationResult.set("ptycmmteattendnum", model.getValue("participationnum"));
            //党委会召开日期ptycmmtestartdate
            cadreProbationResult.set("ptycmmtestartdate", model.getValue("partycomdate"));
            //设置历次任职任职期限probationperiod 这里为干部转正服务期的信息任职期限值
            cadreProbationResult.set("probationperiod", cadreprobation.get("probationperiod"));
            //设置试用开始
            cadreProbationResult.set("occupyactualdate", cadreprobation.get("lasttruestartdate"));
            //设置预计转正日期preregluardate
            cadreProbationResult.set("preregluardate", cadreprobation.get("preprobation"));
            //设置转正日期
            cadreProbationResult.set("regluardate", model.getValue("conversiondate"));
            //操作日期
            cadreProbationResult.set("operationdate", new Date());

            //转正结果
            cadreProbationResult.set("regluarresult", conversionresult);
            //查询干部转正服务期单据
            ArrayList<Object> objects = new ArrayList<>(1);
            objects.add(id);
            DynamicObject[] cadreProbationDys = cadreProbationBillDomainService.queryByCondition(objects);
            // Builds an id-to-bill map; when ids repeat, the first bill wins. The entry for this
            // id supplies the "officeentry" rows used for the position text.
            pkIdCadreProbationDyMap = Arrays.stream(cadreProbationDys).collect(
                    Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,
                            (pkId, cadreProbationDy1) -> pkId));
            DynamicObject cadreProbationDy = pkIdCadreProbationDyMap.get(id);
            DynamicObjectCollection officeEntry = cadreProbationDy.getDynamicObjectCollection("officeentry");
            // getPositionInfo filters and shapes the rows, and getSplicingRes joins them into the
            // text stored in "occupyposition".
            List<GroupBean> officeGroupList = getPositionInfo(officeEntry);
            StringBuilder splicingRes = getSplicingRes(officeGroupList);
            //字符拼接
            //设置职务
            cadreProbationResult.set("occupyposition", splicingRes.toString());
            //获取干部
            cadreProbationResult.set("employee", cadreprobation.getDynamicObject("empperson").get("id"));
            //获取人员
            cadreProbationResult.set("person", cadreprobation.getDynamicObject("person").get("id"));
            //设置id
            long cadreProbationId = ID.genLongId();
            cadreProbationResult.set("id", cadreProbationId);
            //处理附件信息
            AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("conversionreportatt");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            //重置附件
            attachmentData.forEach(attach -> {
                attach.put("uid", getUid());
                attach.put("entityNum", "soecs_cadreprobation");
                attach.put("billPkId", String.valueOf(cadreProbationId));
                String tempUrl = String.valueOf(attach.get("url"));
                if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                    String url = AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, cadreProbationId, String.valueOf(attach.get("name")));
                    attach.put("url", url);
                }
            });
            //上传附件
            AttachmentServiceHelper.upload("soecs_cadreprobation", cadreProbationId, "attachmentpanelap_reg", attachmentData);
            //获取述职报告附件
            AttachmentPanel reportonworkatt = (AttachmentPanel) this.getView().getControl("reportonworkatt");
            List<Map<String, Object>> reportonworkattData = reportonworkatt.getAttachmentData();
            //重置附件
            reportonworkattData.forEach(attach -> {
                attach.put("uid", getUid());
                attach.put("entityNum", "soecs_cadreprobation");
                attach.put("billPkId", String.valueOf(cadreProbationId));
                String tempUrl = String.valueOf(attach.get("url"));
                if (HRStringUtils.isNotEmpty(tempUrl) && tempUrl.contains("tempfile")) {
                    String url = AttachmentFieldServiceHelper.saveTempToFileService(tempUrl, cadreProbationId, String.valueOf(attach.get("name")));
                    attach.put("url", url);
                }
            });
            //上传附件
            AttachmentServiceHelper.upload("soecs_cadreprobation", cadreProbationId, "attachmentpanelap_std", reportonworkattData);
            //初始状态
            cadreProbationResult.set("initstatus", "2");
            //初始数据来源
            cadreProbationResult.set("initdatasource", "1");
            //修改原数据业务状态
            //判断修改
            if (!conversionresult.equals("2007320498182033408")) {
                cadreprobation.set("bussinessstatus", "B");
            } else {
                //将值带入到预计转正日期
                cadreprobation.set("preprobation", model.getValue("extension"));
                //设置为已延期
                cadreprobation.set("isdelay", "1");
            }
            //设置转正结果
            cadreprobation.set("regluarresult", conversionresult);
            //设置转正日期
            cadreprobation.set("trueprobation", model.getValue("conversiondate"));


            // Updating the source record and inserting the history record share one transaction.
            // Any exception marks a rollback and is rethrown, and try-with-resources closes the
            // handle.
            try (TXHandle txHandle = TX.required("btnok")) {
                try {
                    //修改原在职任免试用期中的信息
                    SOEBS_CADREPROBATION_HELPER.updateOne(cadreprobation);
                    //插入试用期信息到干部履历档案
                    cadreProbationDomainService.invokeHisModelProbation(cadreProbationResult);
                } catch (Exception exception) {
                    //事物回滚
                    txHandle.markRollback();
                    throw exception;
                }
            }

            //刷新界面
            this.getView().getParentView().updateView();
        }
    }

    /**
     * 获取附件uid
     *
     * @return uid
     */
    private String getUid() {
        // Builds "rc-upload-" + current millis + "-" + index. Example: with millis M and a random
        // draw of 3, the result is "rc-upload-M-31".
        StringBuilder uid = new StringBuilder();
        uid.append("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        SecureRandom secureRandom = new SecureRandom();
        // nextInt(10) gives 0..9, so the index is one of 1, 11, 21, …, 91.
        int index = 1 + Math.abs(secureRandom.nextInt(10)) * 10;
        uid.append(index);
        return uid.toString();
    }

    /**
     * <p>根据任职经历信息封装对象</p>
     *
     * @return 结果
     */
    private List<GroupBean> getPositionInfo(DynamicObjectCollection officeEntry) {
        // Returns one bean per usable office row, in entry order.
        LinkedList<GroupBean> officeCategoryInfo = new LinkedList<>();
        for (DynamicObject officeInfo : officeEntry) {
            GroupBean groupBean = new GroupBean();
            DynamicObject companyDy = officeInfo.getDynamicObject("company");
            DynamicObject departmentDy = officeInfo.getDynamicObject("department");
            String postPattern = officeInfo.getString("postpattern");
            DynamicObject stPosition = officeInfo.getDynamicObject("stposition");
            DynamicObject position = officeInfo.getDynamicObject("position");
            DynamicObject job = officeInfo.getDynamicObject("job");
            DynamicObject cadreCategoryDy = officeInfo.getDynamicObject("cadrecategory");
            // Rows without a company or a department are dropped, since the grouping in
            // getSplicingRes needs both ids.
            if (Objects.isNull(companyDy) || Objects.isNull(departmentDy)) {
                continue;
            }
            groupBean.setCompanyId(companyDy.getLong("id"));
            groupBean.setCompanyName(companyDy.getString("name"));
            groupBean.setAdminOrgId(departmentDy.getLong("id"));
            groupBean.setAdminOrgName(departmentDy.getString("name"));
            // The pattern picks the source of the post name: "0" uses stposition, "1" uses
            // position and "2" uses job. A missing reference leaves the name null but keeps the
            // row.
            if (ADMINORG.equals(postPattern)) {
                if (Objects.nonNull(stPosition)) {
                    groupBean.setPostName(stPosition.getString("name"));
                }
            } else if (POSITION.equals(postPattern)) {
                if (Objects.nonNull(position)) {
                    groupBean.setPostName(position.getString("name"));
                }
            } else if (JOB.equals(postPattern)) {
                if (Objects.nonNull(job)) {
                    groupBean.setPostName(job.getString("name"));
                }
            } else {
                // A row with any other pattern value, including null, is skipped.
                continue;
            }
            // The cadre category name becomes the post type; getSplicingRes shows it in brackets.
            if (Objects.nonNull(cadreCategoryDy)) {
                groupBean.setPostType(cadreCategoryDy.getString("name"));
            }
            officeCategoryInfo.add(groupBean);
        }
        return officeCategoryInfo;
    }

    /**
     * 行政组织名称（职务、任职类别）+”、”+...+行政组织名称（职务、任职类别）；+…+
     * 单位名称，行政组织名称（职务、任职类别）+”、”+...+行政组织名称（职务、任职类别）
     *
     * @param groupBeanList 分组信息
     * @return 拼接结果
     */
    private static StringBuilder getSplicingRes(List<GroupBean> groupBeanList) {
        // TreeMap grouping orders companies, and below them admin orgs, by ascending id, so the
        // text does not depend on row order.
        Map<Long, List<GroupBean>> companyGroup = groupBeanList.stream()
                .collect(Collectors.groupingBy(GroupBean::getCompanyId, TreeMap::new, Collectors.toList()));
        StringBuilder res = new StringBuilder();
        // The countdowns mark the last company and the last org, which take no trailing separator.
        int companyIndex = companyGroup.size();
        for (Map.Entry<Long, List<GroupBean>> companyGroupEntry : companyGroup.entrySet()) {
            String companyName = companyGroupEntry.getValue().get(0).getCompanyName();
            res.append(companyName);
            Map<Long, List<GroupBean>> adminOrgGroup = companyGroupEntry.getValue().stream()
                    .collect(Collectors.groupingBy(GroupBean::getAdminOrgId, TreeMap::new, Collectors.toList()));
            int adminOrgIndex = adminOrgGroup.size();
            for (Map.Entry<Long, List<GroupBean>> adminOrgGroupEntry : adminOrgGroup.entrySet()) {
                String adminOrgName = adminOrgGroupEntry.getValue().get(0).getAdminOrgName();
                res.append(adminOrgName);
                // Each post text is the name, or "" if there is none, plus "(type)" when a type
                // exists. Blank texts are dropped, and the rest are joined with "、".
                String posSplicing = adminOrgGroupEntry.getValue().stream()
                        .map(groupBean -> Objects.toString(groupBean.getPostName(), "")
                                + (Objects.isNull(groupBean.getPostType()) ? "" : "(" + groupBean.getPostType() + ")"))
                        .filter(org.apache.commons.lang3.StringUtils::isNotBlank)
                        .collect(Collectors.joining("、"));
                // Example: company A with org X (posts p1 of type t, and p2 with no type) and org
                // Y (no post texts) gives "AXp1(t)、p2、Y". Company and org names are appended with
                // no separator between them.
                res.append(posSplicing);
                if (adminOrgIndex != 1) {
                    res.append("、");
                }
                --adminOrgIndex;
            }
            // "，" separates companies; none follows the last one, and an empty list yields "".
            if (companyIndex != 1) {
                res.append("，");
            }
            --companyIndex;
        }
        return res;
    }
}
