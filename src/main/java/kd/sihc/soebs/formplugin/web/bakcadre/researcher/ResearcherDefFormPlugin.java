/*
 * Shows a browser for the survey data of researchers. A left list of people can be searched and
 * stepped through, and a header shows the selected person's details. The selected researcher's
 * approval view opens in a centre container. The caller passes the people as a JSON list plus a
 * start index. beforeBindData adds head images and stores the list in the page cache under
 * "cache_researchers", and the current position is kept under "cache_curindex". Every later step
 * reads those two cache entries back, so the list must be cached before any load runs.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.entity.bakcadre.ResearSearch;

/**
 * @description: 考察对象调研表单插件
 */
public class ResearcherDefFormPlugin extends AbstractFormPlugin implements RowClickEventListener,
        SearchEnterListener {

    /**
     * Written to only when a researcher has no report approval record.
     */
    private static final Log logger = LogFactory.getLog(ResearcherDefFormPlugin.class);

    /**
     * Domain services are resolved once for each plugin instance and used for the researcher and
     * report approval queries.
     */
    private final ResearcherDomainService researcherDomainService = (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);

    private final ReportApprDomainService reportApprDomainService = (ReportApprDomainService) ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * Shared static helpers bound to the person and researcher entities. They are used only to
     * look up head images.
     */
    private static final HRBaseServiceHelper person = new HRBaseServiceHelper("hrpi_person");

    private static final HRBaseServiceHelper researcher = new HRBaseServiceHelper("soebs_researchernew");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The paired next/previous keys ("flex_next"/"buttonapnext", "flex_pre"/"buttonappre") are
        // handled the same way in click. "vec_close" and "flex_pplist" hide and show the person
        // list popup.
        this.addClickListeners("flex_next", "flex_pre", "buttonappre", "buttonapnext", "vec_close",
                "flex_pplist");
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // An empty search text restores the full cached list. Otherwise String.contains keeps
        // people whose name or number holds the text, case-sensitive. For example "12" keeps
        // number "A1203" but not "A2103".
        String text = searchEnterEvent.getText();
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(
                this.getView().getPageCache().get("cache_researchers"));
        if (HRStringUtils.isEmpty(text)) {
            this.setPersonList(researSearches);
        } else {
            List<ResearSearch> searchRes = new ArrayList<>(researSearches.size());
            for (ResearSearch researSearch : researSearches) {
                if (researSearch.getName().contains(text) || researSearch.getNumber().contains(text)) {
                    searchRes.add(researSearch);
                }
            }
            this.setPersonList(searchRes);
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The start index is a position in the passed list, not a researcher id.
        int index = (Integer) this.getView().getFormShowParameter().getCustomParam("index");
        List<ResearSearch> researSearchList = queryHeadImg();
        // Must be cached before loadResearcherDef, which reads the list back from the page cache.
        this.getView().getPageCache().put("cache_researchers",
                SerializationUtils.serializeToBase64(researSearchList));
        this.loadResearcherDef(index);
        setPersonList(researSearchList);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 查询考察对象头像
     */
    private List<ResearSearch> queryHeadImg() {
        // Two queries join the data: researcher id to person id, then person id to head sculpture
        // path. The results go onto the ResearSearch objects, which are returned.
        String researSearchStr = (String) this.getView().getFormShowParameter().getCustomParam("researSearches");
        List<ResearSearch> researSearches = JSONObject.parseArray(researSearchStr, ResearSearch.class);
        List<Long> researcherIds = researSearches.stream().map(ResearSearch::getId).collect(Collectors.toList());
        DynamicObject[] researcherDyns = researcher.query("employee.person.id", new QFilter("id", "in",
                researcherIds).toArray());
        Map<Long, Long> researcherIdToPersonIdMap = Arrays.stream(researcherDyns).collect(Collectors.toMap(researcherDyn -> researcherDyn.getLong("id"),
                researcherDyn -> researcherDyn.getLong("employee.person.id")));
        // A researcher with no matching row keeps no person id, so it is skipped here and gets no
        // image in the second pass.
        List<Long> personIds = new ArrayList<>(researSearches.size());
        researSearches.forEach(researSearche -> {
            if (researcherIdToPersonIdMap.containsKey(researSearche.getId())) {
                Long personId = researcherIdToPersonIdMap.get(researSearche.getId());
                personIds.add(personId);
                researSearche.setPersonId(personId);
            }
        });
        // Only the person ids found above are queried.
        DynamicObject[] personInfoHeadsculptures = person.query("id,headsculpture", new QFilter(
                "id", "in", personIds).toArray());
        Map<Long, String> personIdToImgMap =
                Arrays.stream(personInfoHeadsculptures).collect(Collectors.toMap(personInfo -> personInfo.getLong("id")
                        , personInfo -> personInfo.getString("headsculpture")));
        researSearches.forEach(researSearche -> {
            if (personIdToImgMap.containsKey(researSearche.getPersonId())) {
                String imgurl = personIdToImgMap.get(researSearche.getPersonId());
                // Empty paths are skipped, so headImage stays null and the header falls back to
                // the default picture.
                if (HRStringUtils.isNotEmpty(imgurl)) {
                    researSearche.setHeadImage(HRImageUrlUtil.getImageFullUrl(imgurl));
                }
            }
        });
        return researSearches;
    }

    /**
     * 加载选中考察对象的调研信息
     *
     * @param index 选中的人员索引
     */
    private void loadResearcherDef(int index) {
        // Stores the index first, since click reads it back to step forward or back.
        this.getView().getPageCache().put("cache_curindex", String.valueOf(index));
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(
                this.getView().getPageCache().get("cache_researchers"));
        // Disabling "previous" at the first person and "next" at the last keeps index++ and
        // index-- in click inside the list. For example, with 3 people and index 2, next is
        // disabled.
        this.getView().setEnable(index != 0, "flex_pre");
        this.getView().setEnable(index != researSearches.size() - 1, "flex_next");
        Long researcherId = researSearches.get(index).getId();
        this.setLeftDefData(researSearches.get(index));
        this.openResearcherApprPage(researcherId);
    }

    /**
     * 加载人员列表
     */
    private void setPersonList(List<ResearSearch> researSearches) {
        // Clears the entry grid and rebuilds one row per person. The "label_nodata" hint shows
        // only when the list is null or empty.
        this.getModel().deleteEntryData("entryentity");
        this.getView().setVisible(researSearches == null || researSearches.size() == 0, "label_nodata");
        if (researSearches != null && researSearches.size() > 0) {
            int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", researSearches.size());
            EntryGrid resumelist = (EntryGrid) this.getControl("entryentity");
            resumelist.addRowClickListener(this);
            for (int i = 0; i < researSearches.size(); i++) {
                this.getModel().setValue("text_name", researSearches.get(i).getName(), rowIndex[i]);
                this.getModel().setValue("text_number", researSearches.get(i).getNumber(), rowIndex[i]);
                // Stores each person's position in the full list rather than the row number, so a
                // filtered row still maps back. For example, if a search leaves only the person at
                // position 4 in row 0, clicking that row loads index 4.
                this.getModel().setValue("integerfield", researSearches.get(i).getIndex(), rowIndex[i]);
                //头像处理
                if (Objects.nonNull(researSearches.get(i).getHeadImage())) {
                    this.getModel().setValue("picturefield", researSearches.get(i).getHeadImage(),
                            rowIndex[i]);
                }
            }
        }
    }

    /**
     * 设置左侧调研数据
     *
     * @param researSearch 考察对象
     */
    private void setLeftDefData(ResearSearch researSearch) {
        // Closes the person list popup, then fills the header from a fresh researcher query. Each
        // value is followed by handleNullValue2 on its matching panel.
        this.getView().setVisible(Boolean.FALSE, "flex_ppflow");
        DynamicObject researchDyn = this.researcherDomainService.queryResearcher(researSearch.getId());
        Image image = (Image) this.getControl("imageap");
        if (Objects.nonNull(researSearch.getHeadImage())) {
            image.setUrl(researSearch.getHeadImage());
        } else {
            // Used when queryHeadImg found no image path for this person.
            image.setUrl("images/pc/emotion/default_person_82_82.png");
        }
        this.getModel().setValue("headname", researchDyn.getString("fullname"));
        this.getModel().setValue("headnumber", researchDyn.getString("fullnumber"));
        this.getModel().setValue("headempstatus", researchDyn.getString("empstatus.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headempstatus", researchDyn.getString(
                "empstatus.name"));
        // For seniority 5 this builds 司龄5年, with both text parts taken from resource strings. An
        // empty seniority leaves the field empty, as the researcher view hides it.
        String companyOld = HRStringUtils.isEmpty(researchDyn.getString("seniority")) ? null : ResManager.loadKDString("司龄", "TobeIntoPoolListPlugin_4",
                "sihc-soebs-formplugin", new Object[0]) + (researchDyn.getString(
                "seniority")) + ResManager.loadKDString("年", "TobeIntoPoolListPlugin_5",
                "sihc-soebs-formplugin", new Object[0]);
        this.getModel().setValue("headseniority", companyOld);
        this.getModel().setValue("headgender", researchDyn.getDynamicObject("gender").getString(
                "name"));
        this.getModel().setValue("headcompany", researchDyn.getString("company.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headcompany", researchDyn.getString(
                "company.name"));
        this.getModel().setValue("headdepartment", researchDyn.getString("adminorg.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headdepartment", researchDyn.getString(
                "adminorg.name"));
        this.getModel().setValue("headposition", researchDyn.getString("position.name"));
        this.getModel().setValue("headjob", researchDyn.getString("job.name"));
        this.getModel().setValue("headstposition", researchDyn.getString("stposition.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headposition", researchDyn.getString(
                "position.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headjob", researchDyn.getString("job.name"));
        BakCadreComUtils.handleNullValue2(this.getView(), "flex_headstdpos", researchDyn.getString(
                "stposition.name"));
        // getValueNull turns a null or empty name into "-".
        this.getModel().setValue("org", getValueNull(researchDyn.getString("org.name")));
        // The report approval fields are filled only when reportapprid is set and non-zero.
        // Otherwise text fields show "-" and the date fields are cleared.
        if (!Objects.isNull(researchDyn.get("reportapprid")) && researchDyn.getLong("reportapprid"
        ) != 0) {
            DynamicObject researchApprDyn =
                    this.reportApprDomainService.queryResearcherAppr(researchDyn.getLong("reportapprid"));
            this.getModel().setValue("reportapprbillno", getValueNull(researchApprDyn.getString(
                    "billno")));
            this.getModel().setValue("idensubject", getValueNull(researchApprDyn.getString(
                    "idensubject")));
            this.getModel().setValue("idestartdate", researchApprDyn.getDate("idestartdate"));
            this.getModel().setValue("reportorg", getValueNull(researchApprDyn.getString(
                    "reportorg.name")));
            this.getModel().setValue("repdate", researchApprDyn.getDate("repdate"));
            this.getModel().setValue("manageorg", getValueNull(researchApprDyn.getString(
                    "manageorg.name")));
        } else {
            // Clearing every field here stops values from the previously shown researcher from
            // staying on screen.
            logger.info("reportapprid is null");
            this.getModel().setValue("reportapprbillno", "-");
            this.getModel().setValue("idensubject", "-");
            this.getModel().setValue("idestartdate", null);
            this.getModel().setValue("reportorg", "-");
            this.getModel().setValue("repdate", null);
            this.getModel().setValue("manageorg", "-");
        }
    }

    /**
     * Returns null for a null date, otherwise the date as four-digit year, month and day joined by
     * hyphens.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (Objects.isNull(date)) {
            return null;
        }
        return dateFormat.format(date);
    }

    /**
     * @param value 校验空
     */
    private String getValueNull(String value) {
        // Both null and empty strings become "-", the placeholder used across the header.
        if (Objects.isNull(value) || HRStringUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }

    /**
     * 中间考察对象审核简历
     */
    private void openResearcherApprPage(Long researcherId) {
        // Opens the approval view form in view mode, embedded in the "flex_defbox" container and
        // keyed by the researcher id. Each load replaces the centre content.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flex_defbox");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("soebs_researcherviewappr");
        formShowParameter.setPkId(researcherId);
        // Only the presence of the caller's "hasRight" parameter is checked, not its value.
        if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
            formShowParameter.setHasRight(true);
        }
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Every click first reads the current position from the cache. loadResearcherDef then
        // writes the new position back.
        int index = Integer.parseInt(this.getView().getPageCache().get("cache_curindex"));
        if ("flex_next".equals(key) || "buttonapnext".equals(key)) {
            index++;
            this.loadResearcherDef(index);
        } else if ("flex_pre".equals(key) || "buttonappre".equals(key)) {
            index--;
            this.loadResearcherDef(index);
        } else if ("vec_close".equals(key)) {
            this.getView().setVisible(Boolean.FALSE, "flex_ppflow");
            // Closing the popup also resets the search text and restores the full list.
            refreshPersonList();
        } else if ("flex_pplist".equals(key)) {
            this.getView().setVisible(Boolean.TRUE, "flex_ppflow");
        }
    }

    /**
     * Clears the search box and redraws the full cached list, dropping any filter from search.
     */
    private void refreshPersonList() {
        Search search = this.getControl("searchap");
        search.setSearchKey("");
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(
                this.getView().getPageCache().get("cache_researchers"));
        this.setPersonList(researSearches);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        Object indexObj = this.getModel().getValue("integerfield", row);
        // Reads the stored full-list position from the clicked row. An empty cell falls back to
        // the first person.
        int index = Objects.isNull(indexObj) ? 0 : Integer.parseInt(String.valueOf(indexObj));
        this.loadResearcherDef(index);
        // Runs after the load, so the list goes back to the full set even if the click came from a
        // filtered view.
        this.refreshPersonList();
    }

}
