/*
 * Drives the cadre resume bill page: it shows and validates the resume, takes a photo upload and
 * opens follow-up pages after operations. In view status, afterBindData builds the anchor
 * navigation, applies the view configuration referenced by viewconfid (visibility, captions,
 * must-input) and sets date masks and formats. The resumeviewconf value "0" or "1" selects one of
 * two sets of captions, masks and messages, and several methods branch on it the same way. Before
 * each operation the configuration is reapplied. Saves are checked for date order and ID number,
 * and new entry rows are capped at 100. After an operation the page switches status and may open
 * the archive dialog, the archive version list, a preview or a Word download.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.domain.cadrecv.impl.ViewConfServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfSourceVal;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.enums.resume.FlexViewFormEnum;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 干部简历编辑页面控制
 */
public class CadreCVBillEdit extends HRCoreBaseBillEdit implements CadreCVConstants, UploadListener {

    private static final Log logger = LogFactory.getLog(CadreCVBillEdit.class);

    /**
     * Zero-padded masks, one with year, month and day and one with year and month, applied when
     * resumeviewconf is "0"; the dotted pair below is applied when it is "1".
     */
    private static final String DATE_MASK_YMD_1999 = "yyyy年MM月dd日";

    private static final String DATE_MASK_YMD_2015 = "yyyy.MM.dd";

    private static final String DATE_MASK_YM_1999 = "yyyy年MM月";

    private static final String DATE_MASK_YM_2015 = "yyyy.MM";

    /**
     * Display formats without zero padding, so 5 March 2020 renders as 2020年3月5日 rather than
     * 2020年03月05日. setDateFormat applies them only for resumeviewconf "0", on top of the masks.
     */
    private static final String DATE_FORMAT_YMD_1999 = "yyyy年M月d日";

    private static final String DATE_FORMAT_YM_1999 = "yyyy年M月";

    /**
     * Loads a view configuration by id; initPageByCadreCVVerConfg reads its field list to decide
     * how each field is shown.
     */
    private static final IViewConfService viewConfService = ServiceFactory.getService(ViewConfServiceImpl.class);

    /**
     * Bound to entity soebs_cadrecv and used by viewOnFileVer to reload the current bill by
     * primary key.
     */
    private static final HRBaseServiceHelper SOEBS_CADRECV_SERVICE_HELPER =
            new HRBaseServiceHelper("soebs_cadrecv");

    /**
     * 简历应用服务
     */
    private static final CadreCVApplicationService cadreCVApplicationService =
            ServiceFactory.getService(CadreCVApplicationService.class);

    /**
     * Maps each new-row operation key to the entry it adds to, so beforeDoOperation can count that
     * entry's rows. An operation starting with newentry_ that is not listed here looks up an entry
     * with a null key.
     */
    private static final Map<String, String> entryOpAndKeyMap = new HashMap<>(16);

    static {
        entryOpAndKeyMap.put("newentry_eduexp", "eduexpentry");
        entryOpAndKeyMap.put("newentry_workexp", "workexpentry");
        entryOpAndKeyMap.put("newentry_elect", "electcondentry");
        entryOpAndKeyMap.put("newentry_othmem", "othmementry");
        entryOpAndKeyMap.put("newentry_socialrel", "socialrelentry");
    }

    /**
     * Called during save, after both validations pass, with the full data entity of the bill.
     */
    private static final CadreCVDataChangeService cadreCVDataChangeService =
            ServiceFactory.getService(CadreCVDataChangeService.class);

    /**
     * 图片上传监听事件
     *
     * @param evt 上传事件
     */
    @Override
    public void upload(UploadEvent evt) {
        // The interface's default handling runs first; the photo handling below is added on top of
        // it.
        UploadListener.super.upload(evt);
        // 获取当前控件
        Control control = (Control) evt.getSource();

        // Only uploads from the image control imageap are handled, and every other source is
        // ignored.
        if ("imageap".equals(control.getKey())) {
            // 获取上传的图片地址
            Object[] urls = evt.getUrls();

            // When several files are uploaded, only the first URL is read and stored.
            if (null != urls && urls.length > 0) {
                FileService service = FileServiceFactory.getImageFileService();
                // The stream is closed by try-with-resources. An IOException is only logged, and
                // the model and control keep their previous photo.
                try (InputStream inputStream = service.getInputStream((String) urls[0])) {
                    BufferedImage image = ImageIO.read(inputStream);
                    logger.info(MessageFormat.format("图片地址:{0}", evt.getUrls()));
                    logger.info(MessageFormat.format("图片:{0}", image));
                    // ImageIO.read returns null when no installed reader can decode the stream,
                    // for example for a file that is not an image.
                    if (image != null) {
                        // The 4:5 check below cross-multiplies integers, so no floating-point
                        // rounding is involved. A 400x500 image gives 2000 == 2000 and is
                        // accepted, while a 400x501 image gives 2000 vs 2004 and is rejected, so
                        // the ratio must be exact.
                        int width = image.getWidth();
                        int height = image.getHeight();
                        // 判断是否是规定的长宽比
                        if (width * 5 != height * 4) {
                            // A rejected photo leaves both the image control and the headportrait
                            // field unchanged.
                            getView()
                                    .showTipNotification(ResManager.loadKDString("该照片不符合要求，请重新上传宽高比例为4:5的照片。",
                                            "CadreCVBillEdit_14", "sihc-soebs-formplugin"));
                        } else {
                            Image imageap = this.getView().getControl("imageap");
                            // The control displays the full URL, but the model stores the relative
                            // URL. afterBindData converts the stored value again whenever the page
                            // is rebound.
                            String url = urls[0].toString();
                            // 将相对地址转换为全路径地址
                            String imageFullUrl = UrlService.getImageFullUrl(url);
                            logger.info("imageFullUrl==={}", imageFullUrl);
                            imageap.setUrl(imageFullUrl);
                            this.getModel().setValue("headportrait", url);

                            // Pushes the relative URL into the headportrait control's client
                            // metadata under the item key dik.
                            Map<String, Object> params = new HashMap<>();
                            Map<String, Object> items = new HashMap<>();
                            items.put("dik", url);
                            params.put("item", items);
                            this.getView().updateControlMetadata("headportrait", params);
                            // 检查headportrait的值
                            if (Objects.nonNull(this.getView().getModel().getValue("headportrait"))) {
                                String headportrait = this.getView().getModel().getValue("headportrait").toString();
                                logger.info("headportrait111==={}", headportrait);
                            }
                        }
                    } else {
                        // An undecodable file produces no notification to the user and changes
                        // nothing on the page.
                        System.out.println("无法读取图片文件！");
                    }
                } catch (IOException ioException) {
                    logger.error("CadreCVBillEdit.upload.failed", ioException);
                }

            }

        }

    }

    @Override
    public void registerListener(EventObject evtObj) {
        // Registers this plugin as the upload listener of imageap, so that upload() receives the
        // photo uploads made on this page.
        super.registerListener(evtObj);
        Image imgZipImageLabel = this.getControl("imageap");
        imgZipImageLabel.addUploadListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // The caption is replaced only when buttonVisible is Boolean false. equals(false) compares
        // with Boolean.FALSE, so a string "false" or a missing parameter keeps the default
        // caption. The caption then comes from the concat parameter.
        super.preOpenForm(evt);
        // 员工简历个人信息页面操作按钮visible属性
        BaseShowParameter baseShowParameter = (BaseShowParameter) evt.getFormShowParameter();
        // 获取操作按钮是否可见标识
        Object buttonVisible = baseShowParameter.getCustomParam("buttonVisible");
        if (Objects.nonNull(buttonVisible) && buttonVisible.equals(false)) {
            // 不可见情况下，设置页面标题
            String concat = (String) baseShowParameter.getCustomParam("concat");
            baseShowParameter.setCaption(concat);
        }
    }

    /**
     * Runs after the model is bound to the page. Anchor setup, view configuration and date masks
     * run only in view status. Button hiding, the photo reload and the certificate check each
     * follow their own condition.
     */
    public void afterBindData(final EventObject e) {

        // The configuration is applied before the masks. Both rely on resumeviewconf of the bound
        // data entity.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            anchorControlHandle();
            initPageByCadreCVVerConfg();
            setDateMaskAndFormat();
        }
        // 检查操作按钮是否可见
        Object buttonVisible = this.getView().getFormShowParameter().getCustomParam("buttonVisible");
        // Uses the same buttonVisible flag as preOpenForm and hides the modify, archive, preview
        // and save toolbar buttons.
        if (Objects.nonNull(buttonVisible) && buttonVisible.equals(false)) {
            // 不可见的话，隐藏操作按钮
            this.getView().setVisible(false, "bar_modify");
            this.getView().setVisible(false, "bar_onfile");
            this.getView().setVisible(false, "bar_preview");
            this.getView().setVisible(false, "bar_save");
        }
        // 检查headportrait的值
        if (Objects.nonNull(this.getView().getModel().getValue("headportrait"))) {
            String headportrait = this.getView().getModel().getValue("headportrait").toString();
            logger.info("headportrait222==={}", headportrait);
            Image imageap = this.getView().getControl("imageap");
            // An empty stored path is skipped, so the image control keeps whatever it already
            // shows.
            if (!"".equals(headportrait)) {
                // 将相对地址转换为全路径地址
                String imageFullUrl = UrlService.getImageFullUrl(headportrait);
                logger.info("headportrait333==={}", imageFullUrl);
                imageap.setUrl(imageFullUrl);
            }
        }

        if (status == OperationStatus.VIEW) {
            // The certificate count check runs only in view status. A notification appears only
            // when the call succeeds and returns WARNING or EXCEED, and the text shown is the
            // message the service returns. A null or failed result shows nothing.
            CertResDTO<String> certResDTO =
                    ((SIHCCertApplicationServiceImpl) kd.sihc.soebs.business.servicehelper.ServiceFactory
                            .getService(SIHCCertApplicationServiceImpl.class))
                            .verifyCertCount("358CTM781OMD", "soebs_cadrefile");
            if (certResDTO != null && certResDTO.getSuccess()) {

                String certResDTOResult = certResDTO.getResult();
                if (HRStringUtils.equals(certResDTOResult, "WARNING")
                        || HRStringUtils.equals(certResDTOResult, "EXCEED")) {
                    this.getView().showTipNotification(certResDTO.getMessage());
                }
            }
        }
    }

    private void setDateMaskAndFormat() {
        // For "0", the padded masks and the unpadded display formats are both applied. For "1",
        // only the dotted masks are applied. Any other value leaves the client defaults.
        String viewConfVer = getModel().getDataEntity().getString("resumeviewconf");
        if ("0".equals(viewConfVer)) {
            setDateMaskByViewConfVer(DATE_MASK_YMD_1999, DATE_MASK_YM_1999);
            setDateFormat();
        } else if ("1".equals(viewConfVer)) {
            setDateMaskByViewConfVer(DATE_MASK_YMD_2015, DATE_MASK_YM_2015);
        }
    }

    private void setDateFormat() {
        // Header fields are changed through control metadata, and entry columns through the client
        // method setColEditorProp with property df. Education, work and election dates get the
        // year-month format, while birthdays and inworktime get the full date. The field list
        // mirrors setDateMaskByViewConfVer.
        IClientViewProxy view = getView().getService(IClientViewProxy.class);
        setDateFormat("item", "birthday", DATE_FORMAT_YMD_1999);
        view.invokeControlMethod("eduexpentry", "setColEditorProp",
                new Object[]{"admissiondate", "df", DATE_FORMAT_YM_1999});
        view.invokeControlMethod("eduexpentry", "setColEditorProp",
                new Object[]{"gradutiondate", "df", DATE_FORMAT_YM_1999});
        view.invokeControlMethod("workexpentry", "setColEditorProp",
                new Object[]{"startdate", "df", DATE_FORMAT_YM_1999});
        view.invokeControlMethod("workexpentry", "setColEditorProp",
                new Object[]{"enddate", "df", DATE_FORMAT_YM_1999});
        setDateFormat("item", "sbirthday", DATE_FORMAT_YMD_1999);
        setDateFormat("item", "inworktime", DATE_FORMAT_YMD_1999);
        view.invokeControlMethod("othmementry", "setColEditorProp",
                new Object[]{"ombirthday", "df", DATE_FORMAT_YMD_1999});
        view.invokeControlMethod("socialrelentry", "setColEditorProp",
                new Object[]{"srbirthday", "df", DATE_FORMAT_YMD_1999});
        view.invokeControlMethod("electcondentry", "setColEditorProp",
                new Object[]{"electdate", "df", DATE_FORMAT_YM_1999});
    }

    /**
     * Sends metadata shaped as {mapKey: {"df": format}} to the control named fieldKey.
     */
    private void setDateFormat(String mapKey, String fieldKey, String format) {
        Map<String, Object> itemMap = new HashMap<>(16);
        itemMap.put("df", format);
        Map<String, Object> filedMap = new HashMap<>();
        filedMap.put(mapKey, itemMap);
        getView().updateControlMetadata(fieldKey, filedMap);
    }

    /**
     * Covers the same fields as setDateFormat, but sets the mask property: ymdFormat for birthdays
     * and inworktime, ymFormat for the education, work and election columns.
     */
    private void setDateMaskByViewConfVer(String ymdFormat, String ymFormat) {
        IClientViewProxy view = getView().getService(IClientViewProxy.class);
        setDateMask("birthday", ymdFormat);
        view.invokeControlMethod("eduexpentry", "setColEditorProp",
                new Object[]{"admissiondate", "mask", ymFormat});
        view.invokeControlMethod("eduexpentry", "setColEditorProp",
                new Object[]{"gradutiondate", "mask", ymFormat});
        view.invokeControlMethod("workexpentry", "setColEditorProp",
                new Object[]{"startdate", "mask", ymFormat});
        view.invokeControlMethod("workexpentry", "setColEditorProp",
                new Object[]{"enddate", "mask", ymFormat});
        setDateMask("sbirthday", ymdFormat);
        setDateMask("inworktime", ymdFormat);
        view.invokeControlMethod("othmementry", "setColEditorProp",
                new Object[]{"ombirthday", "mask", ymdFormat});
        view.invokeControlMethod("socialrelentry", "setColEditorProp",
                new Object[]{"srbirthday", "mask", ymdFormat});
        view.invokeControlMethod("electcondentry", "setColEditorProp", new Object[]{"electdate", "mask", ymFormat});
    }

    /**
     * Same shape as the three-argument setDateFormat, but with the map key fixed to item and the
     * property set to mask.
     */
    private void setDateMask(String key, String format) {
        Map<String, Object> itemMap = new HashMap<>(16);
        itemMap.put("mask", format);
        Map<String, Object> filedMap = new HashMap<>();
        filedMap.put("item", itemMap);
        getView().updateControlMetadata(key, filedMap);
    }

    /**
     * 校验简历拼未拼接上去的字段名，拼接上去的不提示
     */
    private void verifySpliceField() {
        String diffJson = this.getModel().getDataEntity().getString("diffjson");
        // 校验必须项不为空
        Map<String, Object> cadreResumeSource =
                CadreFieldExternalService.getCadreResumeSource(this.getModel().getDataEntity().getLong("cadrefileid"));
        Long viewConfId = this.getModel().getDataEntity().getLong("viewconfid");
        ViewConfResDTO viewConf = viewConfService.getViewConfById(viewConfId);
        List<ViewConfFieldVal> viewFieldList = viewConf.getViewConfFieldValList();

        StringBuilder sb = new StringBuilder();

        for (ViewConfFieldVal viewField : viewFieldList) {
            if (viewField.getValidate() && !diffJson.contains(viewField.getFieldNumber())) {
                List<ViewConfSourceVal> viewConfSourceValList = viewField.getViewConfSourceValList();
                int emptyMount = 0;
                int emptyMountBatch = 0;
                int mapSize = 0;
                for (ViewConfSourceVal viewConfSourceVal : viewConfSourceValList) {
                    String sourceEntity = viewConfSourceVal.getSourceEntity();
                    String sourceField = viewConfSourceVal.getSourceField();
                    Object sourceObject = cadreResumeSource.get(sourceEntity);
                    if (sourceObject instanceof Map) {
                        Object fieldObject = ((Map) sourceObject).get(sourceField);
                        if (ObjectUtils.isEmpty(fieldObject)) {
                            ++emptyMount;
                        }
                    } else if (sourceObject instanceof List) {
                        for (Map<String, Object> map : (List<Map<String, Object>>) sourceObject) {
                            Object fieldObject = map.get(sourceField);
                            if (ObjectUtils.isEmpty(fieldObject)) {
                                ++emptyMountBatch;
                            }
                            ++mapSize;
                        }
                    }
                }
                // 当emptyMount>0，表明个人信息中的分表单的同一个必须项字段，一方为空另外一方有值时，提醒用户去本地维护该字段的值。
                if (emptyMount > 0 && emptyMount < viewConfSourceValList.size()) {
                    if (sb.length() == 0) {
                        sb.append("“").append(viewField.getViewName()).append("“");
                    } else {
                        sb.append("、").append("“").append(viewField.getViewName()).append("“");
                    }
                }
                // 当emptyMountBatch>0，表明个人信息中的同一个分表单下的多行数据中的一个必须项字段，部分空部分非空时，提醒用户去本地维护该字段下的某一行的值或某些行的值。
                if (emptyMountBatch > 0 && emptyMountBatch < mapSize) {
                    if (sb.length() == 0) {
                        sb.append("“").append(viewField.getViewName()).append("“");
                    } else {
                        sb.append("、").append("“").append(viewField.getViewName()).append("“");
                    }
                }
            }
        }
        if (sb.length() > 0) {
            String tipInfo = String.format(
                    ResManager.loadKDString("个人基本信息%s中部分信息取值为空，请手工维护。", "CadreCVBillEdit_2", "sihc-soebs-formplugin"),
                    sb.toString());
            this.getView().showTipNotification(tipInfo, 1000 * 60 * 60);
        }
    }

    /**
     * 根据简历视图配置初始化页面
     * 包括设置字段可见性，显示名称和必填特性，以及重要社会关系情况的Caption配置
     */
    private void initPageByCadreCVVerConfg() {
        // Called from afterBindData in view status and again before every operation. Each
        // configured field number must name both a FieldEdit control and a property of the data
        // entity type, because both are dereferenced without a check.
        Long viewConfId = this.getModel().getDataEntity().getLong("viewconfid");
        ViewConfResDTO viewConf = viewConfService.getViewConfById(viewConfId);
        List<ViewConfFieldVal> viewConfFieldValList = viewConf.getViewConfFieldValList();
        for (ViewConfFieldVal viewConfFieldVal : viewConfFieldValList) {
            // Visibility, caption and must-input are set on the control so the client shows the
            // configured state.
            FieldEdit control = this.getControl(viewConfFieldVal.getFieldNumber());
            // 字段的可见性的设置
            control.setVisible("", viewConfFieldVal.getVisable());
            // 字段的标签显示
            control.setCaption(new LocaleString(viewConfFieldVal.getViewName()));

            // The field map is fetched again for each configured field. The property found here is
            // changed on the entity type itself, not only on the control.
            Map<String, IDataEntityProperty> allFields = getModel().getDataEntityType().getAllFields();
            IDataEntityProperty controlProp = allFields.get(viewConfFieldVal.getFieldNumber());

            // Renames the property's display name as well, so text built from the property name
            // shows the configured label.
            controlProp.getDisplayName().setLocaleValue(viewConfFieldVal.getViewName());

            // 字段的必填配置
            control.setMustInput(viewConfFieldVal.getMustInput());

            IDataEntityProperty property = control.getProperty();
            // Must-input is also set on the property metadata, split by base-data versus plain
            // field property. This is what lets the configured flags take effect when an operation
            // runs after beforeDoOperation.
            if (property instanceof BasedataProp) {
                ((BasedataProp) property).setMustInput(viewConfFieldVal.getMustInput());
            } else {
                ((FieldProp) property).setMustInput(viewConfFieldVal.getMustInput());
            }
        }

        // 特殊处理下重要社会关系情况，进行控件的Caption设置即可
        String viewConfVer = this.getModel().getDataEntity().getString("resumeviewconf");
        // A version other than "0" or "1" leaves the title empty, and mainsr_flex then gets an
        // empty text.
        String title = "";
        if ("0".equals(viewConfVer)) {
            title = ResManager.loadKDString("国内外主要社会关系情况", "CadreCVBillEdit_0", "sihc-soebs-formplugin");
        } else if ("1".equals(viewConfVer)) {
            title = ResManager.loadKDString("重要社会关系情况", "CadreCVBillEdit_1", "sihc-soebs-formplugin");
        }
        // The mainsr_flex container gets the same version-dependent title that anchorControlHandle
        // gives its anchor item, so the two must be changed together.
        Map<String, Object> props = new HashMap<>(1);
        props.put("text", new LocaleString(title));
        this.getView().updateControlMetadata("mainsr_flex", props);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 操作前按视图配置设置字段的必填特性
        initPageByCadreCVVerConfg();
        // The configuration is applied before super.beforeDoOperation, so the must-input flags are
        // already in place when the operation proceeds.
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // The save steps are ordered: date order first, then the ID number, then handleDataChange.
        // A date error cancels the save without checking the ID, and handleDataChange runs only
        // when both checks pass.
        if (HRStringUtils.equals(operateKey, "save")) {
            // 校验起始日期
            if (verifyStartEndDate()) {

                // 校验身份证号码
                if (!verifyIDNumber()) {
                    args.setCancel(true);
                } else {
                    // 保存时处理简历数据变化
                    cadreCVDataChangeService.handleDataChange(this.getModel().getDataEntity(true));
                }

            } else {
                args.setCancel(true);
            }
        } else if (operateKey.startsWith("newentry_")) {
            // 子表限制100条数据
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryOpAndKeyMap.get(operateKey));
            // The check runs before the row is added, so 99 existing rows allow one more and 100
            // rows cancel the operation. An entry therefore never exceeds 100 rows through these
            // operations.
            if (entryEntity.size() >= 100) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("最多可添加100行数据。", "CadreCVBillEdit_11", "sihc-soebs-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * 校验身份证号码
     *
     * @return 校验是否通过
     */
    private boolean verifyIDNumber() {
        // Validation is delegated to the platform service IIdentityService.validIdentityCardNo
        // with arguments null, "CN01" and the number. The result map's isSuccess entry is read
        // through toString and parsed as a boolean.
        String idNumber = this.getModel().getDataEntity().getString("idnumber");
        Map<String, Object> result =
                (Map) DispatchServiceHelper.invokeBOSService("bos", "IIdentityService", "validIdentityCardNo",
                        new Object[]{null, "CN01", idNumber});
        boolean isSuccess = Boolean.parseBoolean(result.get("isSuccess").toString());
        // The error wording depends on the resume version. For any other version no message is
        // shown, but a false result still cancels the save.
        if (!isSuccess) {
            String viewConfVer = this.getModel().getDataEntity().getString("resumeviewconf");
            if ("0".equals(viewConfVer)) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("身份证号码格式有误，请重新填写。", "CadreCVBillEdit_9", "sihc-soebs-formplugin"));
            } else if ("1".equals(viewConfVer)) {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("公民身份号码格式有误，请重新填写。", "CadreCVBillEdit_10", "sihc-soebs-formplugin"));
            }
        }
        return isSuccess;
    }

    /**
     * 校验起始开始日期与截止日期
     *
     * @return 是否通过
     */

    private boolean verifyStartEndDate() {
        // Collects every education and work date error before reporting. One error is shown as a
        // tip. Two or more, for example education row 2 and work row 1, open the modal
        // bos_operationresult form with the whole list. Any error returns false.
        List<String> errorMsgList = new ArrayList<>(16);
        getEduExpVerifyInfo(errorMsgList);
        getWorkExpVerifyInfo(errorMsgList);
        if (ObjectUtils.isNotEmpty(errorMsgList)) {
            if (errorMsgList.size() == 1) {
                this.getView().showTipNotification(errorMsgList.get(0));
            } else {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("bos_operationresult");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCustomParam("title",
                        ResManager.loadKDString("本单保存失败", "CadreCVBillEdit_3", "sihc-soebs-formplugin"));
                formShowParameter.setCustomParam("errorMsg", errorMsgList);
                formShowParameter.setShowTitle(false);
                this.getView().showForm(formShowParameter);
            }
            return false;
        }
        return true;
    }

    /**
     * Flags rows whose admission date is later than their graduation date. Equal dates pass, and a
     * row with either date empty is skipped. Row numbers in the message are 1-based, so index 0
     * reports row 1.
     */
    private void getEduExpVerifyInfo(List<String> errorMsgList) {
        DynamicObjectCollection eduExpColl = getModel().getEntryEntity("eduexpentry");
        if (ObjectUtils.isEmpty(eduExpColl)) {
            return;
        }
        for (int i = 0; i < eduExpColl.size(); i++) {
            Date admissionDate = eduExpColl.get(i).getDate("admissiondate");
            Date gradutionDate = eduExpColl.get(i).getDate("gradutiondate");
            if (null != admissionDate && null != gradutionDate && admissionDate.after(gradutionDate)) {
                errorMsgList.add(String.format(
                        ResManager.loadKDString("学习简历第%s行，入学日期应早于毕业日期。", "CadreCVBillEdit_4", "sihc-soebs-formplugin"),
                        i + 1));
            }
        }
    }

    /**
     * Applies the same rule to work rows using startdate and enddate: later start than end is an
     * error, equal dates or an empty date pass.
     */
    private void getWorkExpVerifyInfo(List<String> errorMsgList) {
        DynamicObjectCollection workExpColl = getModel().getEntryEntity("workexpentry");
        if (ObjectUtils.isEmpty(workExpColl)) {
            return;
        }
        for (int i = 0; i < workExpColl.size(); i++) {
            Date admissionDate = workExpColl.get(i).getDate("startdate");
            Date gradutionDate = workExpColl.get(i).getDate("enddate");
            if (null != admissionDate && null != gradutionDate && admissionDate.after(gradutionDate)) {
                errorMsgList.add(String.format(
                        ResManager.loadKDString("工作经历第%s行，开始日期应早于结束日期。", "CadreCVBillEdit_5", "sihc-soebs-formplugin"),
                        i + 1));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The preview, archive version, save and modify branches act only when an operation result
        // is present and successful. The archive and Word branches have their own handling.
        boolean isSuccess = null != operationResult && operationResult.isSuccess();
        if ("onfile".equals(operateKey)) {
            // After archiving, the page returns to view status whether or not the archive
            // succeeded.
            this.getView().setStatus(OperationStatus.VIEW);
            if (operationResult != null && !operationResult.isSuccess()) {
                // The validation errors are edited in place on the operation result, which changes
                // the error list carried by that result.
                List<ValidateResult> validateResultList = operationResult.getValidateResult().getValidateErrors();
                Iterator<ValidateResult> iterator = validateResultList.iterator();
                // 存档错误多于1条时，只保留包含数据规则的错误
                if (validateResultList.size() > 1) {
                    while (iterator.hasNext()) {
                        ValidateResult next = iterator.next();
                        List<OperateErrorInfo> allErrorInfo = next.getAllErrorInfo();
                        Optional<OperateErrorInfo> dataRuleError =
                                allErrorInfo.stream().filter(i -> i.getMessage().contains("数据规则")).findAny();
                        // 不包含数据规则错误，移除该错误
                        if (!dataRuleError.isPresent()) {
                            iterator.remove();
                        }
                    }
                } else if (!validateResultList.isEmpty()) {
                    // 若第一条错误信息包含数据规则错误则直接返回
                    List<OperateErrorInfo> allErrorInfo = validateResultList.get(0).getAllErrorInfo();
                    // With exactly one validation result, a 数据规则 message leaves it untouched.
                    Optional<OperateErrorInfo> dataRuleError =
                            allErrorInfo.stream().filter(i -> i.getMessage().contains("数据规则")).findAny();
                    // 若不包含数据规则错误，只保留最后一条错误提示
                    if (!dataRuleError.isPresent() && !validateResultList.isEmpty()) {
                        // Otherwise, the sublist clear removes nothing when the list has one
                        // element. Its error infos are then cut to the last one, whose message is
                        // replaced by a generic prompt to fill every required field. For example,
                        // three infos become one, with the text replaced.
                        validateResultList.subList(0, validateResultList.size() - 1).clear();
                        ValidateResult validateResult = validateResultList.get(0);
                        List<OperateErrorInfo> allErrorInfos = validateResult.getAllErrorInfo();
                        if (!allErrorInfos.isEmpty()) {
                            allErrorInfos.subList(0, allErrorInfos.size() - 1).clear();
                            OperateErrorInfo operateErrorInfo = allErrorInfos.get(0);
                            operateErrorInfo
                                    .setMessage(ResManager.loadKDString("存档失败，请填写全部必填项。", "CadreCVBillEdit_8", "sihc-soebs-formplugin"));
                        }
                    }
                }
            } else {
                // The archive dialog opens only when the operation result is null or successful.
                openOnFilePage();
            }
        } else if ("preview".equals(afterDoOperationEventArgs.getOperateKey()) && isSuccess) {
            // 简历预览
            // 获取单据ID
            Long pkId = (Long) getModel().getDataEntity().getPkValue();
            String resumeviewconf = getModel().getDataEntity().getString("resumeviewconf");
            cadreCVApplicationService.preview(this.getView(), pkId, resumeviewconf);
        } else if ("viewonfilever".equals(afterDoOperationEventArgs.getOperateKey()) && isSuccess) {
            // 存档版本
            viewOnFileVer();
        } else if (HRStringUtils.equals(operateKey, "save") && isSuccess) {

            // A successful save returns the page to view status, which makes afterBindData's
            // view-only setup apply.
            this.getView().setStatus(OperationStatus.VIEW);
        } else if (HRStringUtils.equals(operateKey, "modify") && isSuccess) {

            // A successful modify switches the page to edit status.
            this.getView().setStatus(OperationStatus.EDIT);
        } else if (HRStringUtils.equals(operateKey, "downloadword")) {
            // 下载word
            DynamicObject dataEntity = this.getModel().getDataEntity(true);

            CadreCVWordService cadreCVWordService =
                    ServiceFactory.getService(CadreCVWordService.class);

            Pair<String, String> wordUrl = cadreCVWordService.getCadreCVWordUrl(dataEntity);

            if (wordUrl != null && !HRStringUtils.isEmpty(wordUrl.getLeft())) {
                String wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(wordUrl.getLeft(), wordUrl.getRight());
                this.getView().download(wordDownloadUrl);
            } else {
                this.getView()
                        .showErrorNotification(
                                ResManager.loadKDString("Word生成失败，请先配置文件模板。", "CadreCVBillEdit_12", "sihc-soebs-formplugin"));
            }

            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    private void anchorControlHandle() {

        // Adds one anchor item per FlexViewFormEnum value, using its flex key as target and its
        // name as caption. The item targeting mainsr_flex is then renamed by resume version, with
        // the same titles initPageByCadreCVVerConfg gives that container.
        AnchorControl anchorControl = this.getControl("anchorcontrolap");

        List<AnchorItems> anchorItemList = Arrays.stream(FlexViewFormEnum.values())
                .map(e -> new AnchorItems(e.getFlexKey(), e.getFlexName(), null)).filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 根据简历版本动态设置anchorControl的值
        AnchorItems anchorItems = anchorItemList.stream()
                .filter(anchorItem -> "mainsr_flex".equals(anchorItem.getTarget())).findFirst()
                .orElseGet(() -> null);

        String viewConfVer = getModel().getDataEntity().getString("resumeviewconf");
        if ("0".equals(viewConfVer)) {
            anchorItems.setCaption(ResManager.loadKDString("国内外主要社会关系情况", "CadreCVBillEdit_0", "sihc-soebs-formplugin"));
        } else if ("1".equals(viewConfVer)) {
            anchorItems.setCaption(ResManager.loadKDString("重要社会关系情况", "CadreCVBillEdit_1", "sihc-soebs-formplugin"));
        }
        anchorControl.addItems(anchorItemList);
        anchorControl.setHighlight(true);
    }

    /**
     * Reloads the current bill by primary key to read its full name for the tab caption and its
     * person id for the list filter.
     */
    private void viewOnFileVer() {
        // 获取单据ID
        Long pkId = (Long) getView().getModel().getDataEntity().getPkValue();

        DynamicObject appRemRecDy = SOEBS_CADRECV_SERVICE_HELPER
                .loadDynamicObject(new QFilter("id", "=", pkId));

        String fullName = appRemRecDy.get("fullname").toString();
        Long personId = (Long) appRemRecDy.get("person_id");

        // 打开存档版本清单列表
        ListShowParameter formShowParameter = new ListShowParameter();
        // Opens the soebs_cadrecv list in a new main tab, showing only records whose person
        // matches this bill's person.
        formShowParameter.setBillFormId("soebs_cadrecv");
        formShowParameter.setFormId("bos_list");

        // 打开新的标签页  showType: MainNewTabPage
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 设置存档版本的标签名称
        formShowParameter.setCaption(
                String.format(ResManager.loadKDString("%s-存档版本", "CadreCVBillEdit_7", "sihc-soebs-formplugin"),
                        fullName));

        // 按人员过滤存档版本列表
        ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
        listFilterParameter.getQFilters().add(new QFilter("person", "=", personId));
        formShowParameter.setListFilterParameter(listFilterParameter);

        // 指定列表页面ID
        formShowParameter.setPageId(
                PageUtils.getPageId(appRemRecDy.getString("id"), "soebs", "soebs_cadrecvlist",
                        getView().getFormShowParameter().getRootPageId()));
        getView().showForm(formShowParameter);

        // 设置当前页面状态
        getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * Opens the modal soebs_onfile form with the bill id passed in the custom parameter cadrecvid.
     * It is called only from the onfile branch of afterDoOperation.
     */
    private void openOnFilePage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_onfile");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("cadrecvid", this.getModel().getDataEntity().getLong("id"));
        this.getView().showForm(formShowParameter);
    }

}
