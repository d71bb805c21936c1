/*
 * Prepares the cadre resume print data after it loads. An empty head portrait is swapped for a
 * default image, and five entry tables of the first data row are padded and trimmed so each prints
 * a fixed number of rows. afterLoadData loads the soebs_cadrecv record by the row's id and uses
 * its entry counts to decide how many blank rows to append. It also stores the person's full name
 * and photo URL in fields, which beforeOutputWidget and beforeExport read later, so those hooks
 * rely on afterLoadData having run first.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CadreResumePrintPlugin extends AbstractPrintPlugin {

    private static final Log LOGGER = LogFactory.getLog(CadreResumePrintPlugin.class);

    /**
     * Full name of the printed person, set in afterLoadData and used by beforeExport to name the
     * exported file.
     */
    public String fileName;

    /**
     * Photo URL read from the first row; beforeOutputWidget compares it to the empty string to
     * decide whether to output the default image.
     */
    public String headUrl;

    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrecv");

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);
        List<DataRowSet> dataRowSets = evt.getDataRowSets();
        // With no row sets nothing is padded or trimmed, and fileName and headUrl keep whatever
        // values they already had.
        if (dataRowSets.size() == 0) {
            return;
        }

        //获取人员照片
        DataRowSet dataRowSet = dataRowSets.get(0);
        ImageField headPortrait = (ImageField) dataRowSet.getField("headportrait");
        // 获取到图片的Url
        headUrl = (String) headPortrait.getValue();
        LOGGER.info("imgUrl=={}", headUrl);
        // An empty photo value is replaced in the row itself with the bundled placeholder image,
        // so the printed field shows that image instead of nothing.
        if ("".equals(headPortrait.getValue())) {
            ImageField imageField = new ImageField(UrlService.getDomainContextUrl() + "/kingdee/hr/images/pc/other/hr_mgzp.png?v=1.0");
            dataRowSet.put("headportrait", imageField);
        }
        // 各种信息实体的空白行的补齐

        // 人员Id
        LongField appRemRegIdField = (LongField) (Object) dataRowSet.getField("id");
        Long appRemRegId = appRemRegIdField.getValue();
        // The stored record is loaded so that the entry counts used for padding come from its
        // entry collections rather than from the print rows.
        DynamicObject appRemRecDy = helper.loadDynamicObject(new QFilter("id", "=", appRemRegId));
        fileName = appRemRecDy.getString("fullname");
        // 教育经历(15)
        DataRowSet eduExpEntryDataRow = new DataRowSet();
        // Template blank row with the education table's columns set to null; drawBlankTable
        // appends it as filler.
        eduExpEntryDataRow.put("admissiondate", null);
        eduExpEntryDataRow.put("gradutiondate", null);
        eduExpEntryDataRow.put("collegedeptmajor", null);
        eduExpEntryDataRow.put("gradution", null);
        eduExpEntryDataRow.put("ecertifier", null);
        eduExpEntryDataRow.put("seq", null);
        // With 3 stored education entries, 15 - 3 = 12 blank rows are appended, so 15 rows print.
        drawBlankTable(appRemRecDy, dataRowSet, "eduexpentry", 15, eduExpEntryDataRow);

        // 工作经历（15）
        DataRowSet workExpEntryDataRow = new DataRowSet();
        workExpEntryDataRow.put("startdate", null);
        workExpEntryDataRow.put("enddate", null);
        workExpEntryDataRow.put("whitherto", null);
        workExpEntryDataRow.put("wworkunitposition", null);
        workExpEntryDataRow.put("wcertifier", null);
        workExpEntryDataRow.put("seq", null);
        drawBlankTable(appRemRecDy, dataRowSet, "workexpentry", 15, workExpEntryDataRow);


        // 抽调基层经历(13)
        DataRowSet electConDenTryDataRow = new DataRowSet();
        electConDenTryDataRow.put("electdate", null);
        electConDenTryDataRow.put("confname", null);
        electConDenTryDataRow.put("statusposition", null);
        electConDenTryDataRow.put("seq", null);
        drawBlankTable(appRemRecDy, dataRowSet, "electcondentry", 13, electConDenTryDataRow);

        // 其他出国(台湾)亲属(5)
        DataRowSet othMemEntryDataRow = new DataRowSet();
        othMemEntryDataRow.put("omrelationship", null);
        othMemEntryDataRow.put("omfullname", null);
        othMemEntryDataRow.put("ombirthday", null);
        othMemEntryDataRow.put("ompoliticalstatus", null);
        othMemEntryDataRow.put("omworkunitposition", null);
        othMemEntryDataRow.put("seq", null);
        drawBlankTable(appRemRecDy, dataRowSet, "othmementry", 5, othMemEntryDataRow);

        // 主要社会关系(5)
        DataRowSet socialRelEntryDataRow = new DataRowSet();
        socialRelEntryDataRow.put("srrelationship", null);
        socialRelEntryDataRow.put("srfullname", null);
        socialRelEntryDataRow.put("srbirthday", null);
        socialRelEntryDataRow.put("srpoliticalstatus", null);
        socialRelEntryDataRow.put("srworkunitposition", null);
        socialRelEntryDataRow.put("seq", null);
        drawBlankTable(appRemRecDy, dataRowSet, "socialrelentry", 5, socialRelEntryDataRow);

        // 其他出国(台湾)亲属<5>
        remove(dataRowSets.get(0).getCollectionField("othmementry"), 5);
        // 主要社会关系<5>
        remove(dataRowSets.get(0).getCollectionField("socialrelentry"), 5);
        // 干部抽调经历<13>
        remove(dataRowSets.get(0).getCollectionField("electcondentry"), 13);
        // 工作经历<15>
        remove(dataRowSets.get(0).getCollectionField("workexpentry"), 15);
        // 教育经历<15>
        remove(dataRowSets.get(0).getCollectionField("eduexpentry"), 15);
    }

    /**
     * Keeps only the first size rows of the collection and removes the rest through the iterator,
     * so the list is edited in place. For example, with 18 rows and size 15, indexes 15 to 17 are
     * removed and 15 rows remain; a list at or under size is left as is. afterLoadData calls it
     * after padding, so no table prints more than its fixed count.
     */
    private void remove(CollectionField collectionField, Integer size) {
        List<DataRowSet> value = collectionField.getValue();
        Iterator<DataRowSet> iterator = value.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            iterator.next();
            if (index > size - 1) {
                iterator.remove();
            }
            index = index + 1;
        }
    }

    // 画空表格
    private void drawBlankTable(DynamicObject appRemRecDy, DataRowSet dataRowSet, String fieldString, int length, DataRowSet dataRow) {
        // The stored entry count, not the print row count, sets how many blank rows are added; if
        // it is already at or above length, the loop adds none.
        Object entryEntity = appRemRecDy.get(fieldString);
        int size = ((DynamicObjectCollection) entryEntity).size();
        //构建一个用于接收行数据的集合
        List<DataRowSet> eduExpEntry = new ArrayList<>(16);
        eduExpEntry = dataRowSet.getCollectionField(fieldString).getValue();
        // Each pass adds the same dataRow object again, after putting into it one more null key
        // named by the loop index.
        for (int index = 0; index < length - size; index++) {
            dataRow.put(String.valueOf(index), null);
            eduExpEntry.add(dataRow);
        }
        dataRowSet.getCollectionField(fieldString).setValue(eduExpEntry);
    }

    @Override
    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
        super.beforeOutputWidget(evt);
        String widgetKey = evt.getWidgetKey();
        // headUrl is only set in afterLoadData; a null headUrl does not equal the empty string, so
        // only an explicitly empty photo value gets the placeholder here.
        if ("Image".equals(widgetKey) && "".equals(headUrl)) {
            evt.setOutputValue(new ImageField(UrlService.getDomainContextUrl() + "/kingdee/hr/images/pc/other/hr_mgzp.png?v=1.0"));
            LOGGER.info("headUrl=={}", headUrl);
        }
    }

    @Override
    public void beforeExport(BeforeExportEvent evt) {
        super.beforeExport(evt);
        // The export file name is the localized template title with the person's full name, taken
        // from fileName set during data loading, substituted for %s.
        evt.setFileTplName(String.format(ResManager.loadKDString("1999年制干部履历表-%s", "CadreResumePrintPlugin_0", "sihc-soebs-formplugin", new Object[0]), fileName));
    }
}
