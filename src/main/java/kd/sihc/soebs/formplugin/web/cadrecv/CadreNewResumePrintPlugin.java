/*
 * Fills the cadre resume print data after it loads. It reads the record id from the first data row
 * set and loads the matching soebs_cadrecv record to get the full name. It then pads five entry
 * tables with blank rows up to fixed lengths, sets date display formats and trims the
 * social-relations table to 15 rows. beforeExport uses the stored full name to build the export
 * file name, so afterLoadData must run before export for the name to be set.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部简历表打印
 *
 */
public class CadreNewResumePrintPlugin extends AbstractPrintPlugin {
	/**
	 * Set in afterLoadData and read in beforeExport to name the export after the cadre's full
	 * name.
	 */
	public String fileName;
	private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrecv");

	@Override
	public void afterLoadData(AfterLoadDataEvent evt) {
		super.afterLoadData(evt);
		List<DataRowSet> dataRowSets = evt.getDataRowSets();
		// With no row sets there is nothing to fill, and fileName keeps its previous value.
		if (dataRowSets.size() == 0) {
			return;
		}
		DataRowSet dataRowSet = dataRowSets.get(0);
		LongField appRemRegIdField = (LongField) dataRowSet.getField("id");
		Long appRemRegId = appRemRegIdField.getValue();
		// The loaded record supplies the full name and also the real entry counts that
		// drawBlankTable compares against the fixed lengths.
		DynamicObject appRemRecDy = helper.loadDynamicObject(new QFilter("id", "=", appRemRegId));
		fileName = appRemRecDy.getString("fullname");
		// 设置教育经历行 默认15行
		DataRowSet eduExpEntryDataRow = new DataRowSet();
		eduExpEntryDataRow.put("admissiondate", null);
		eduExpEntryDataRow.put("gradutiondate", null);
		eduExpEntryDataRow.put("collegedeptmajor", null);
		eduExpEntryDataRow.put("gradution", null);
		eduExpEntryDataRow.put("ecertifier", null);
		eduExpEntryDataRow.put("seq", null);
		drawBlankTable(appRemRecDy, dataRowSet, "eduexpentry", 15, eduExpEntryDataRow);

		// 工作经验表 默认15行
		DataRowSet workExpEntryDataRow = new DataRowSet();
		workExpEntryDataRow.put("startdate", null);
		workExpEntryDataRow.put("enddate", null);
		workExpEntryDataRow.put("whitherto", null);
		workExpEntryDataRow.put("wworkunitposition", null);
		workExpEntryDataRow.put("wcertifier", null);
		workExpEntryDataRow.put("seq", null);
		drawBlankTable(appRemRecDy, dataRowSet, "workexpentry", 15, workExpEntryDataRow);

		// 当选情况 默认13行
		DataRowSet electConDenTryDataRow = new DataRowSet();
		electConDenTryDataRow.put("electdate", null);
		electConDenTryDataRow.put("confname", null);
		electConDenTryDataRow.put("statusposition", null);
		electConDenTryDataRow.put("seq", null);
		drawBlankTable(appRemRecDy, dataRowSet, "electcondentry", 13, electConDenTryDataRow);

		// 本人家庭成员情况 默认12行
		DataRowSet othMemEntryDataRow = new DataRowSet();
		othMemEntryDataRow.put("omrelationship", null);
		othMemEntryDataRow.put("omfullname", null);
		othMemEntryDataRow.put("ombirthday", null);
		othMemEntryDataRow.put("ompoliticalstatus", null);
		othMemEntryDataRow.put("omworkunitposition", null);
		othMemEntryDataRow.put("seq", null);
		drawBlankTable(appRemRecDy, dataRowSet, "othmementry", 12, othMemEntryDataRow);

		// 主要社会关系 15行
		DataRowSet socialRelEntryDataRow = new DataRowSet();
		socialRelEntryDataRow.put("srrelationship", null);
		socialRelEntryDataRow.put("srfullname", null);
		socialRelEntryDataRow.put("srbirthday", null);
		socialRelEntryDataRow.put("srpoliticalstatus", null);
		socialRelEntryDataRow.put("srworkunitposition", null);
		socialRelEntryDataRow.put("seq", null);
		drawBlankTable(appRemRecDy, dataRowSet, "socialrelentry", 15, socialRelEntryDataRow);

		// 年、月、日来显示
		dataRowSet.getField("birthday").setFormat("YYYY.MM.DD");
		dataRowSet.getField("sbirthday").setFormat("YYYY.MM.DD");
		dataRowSet.getField("inworktime").setFormat("YYYY.MM.DD");
		// These run after padding, so each loop also reaches the blank rows appended above.
		setEntryDateFormat("othmementry", dataRowSet, "ombirthday", "YYYY.MM.DD");
		setEntryDateFormat("socialrelentry", dataRowSet, "srbirthday", "YYYY.MM.DD");
		setEntryDateFormat("electcondentry", dataRowSet, "electdate", "YYYY.MM");

		// 主要社会关系 情况最多是15行
		remove(dataRowSets.get(0).getCollectionField("socialrelentry"), 15);

	}

	/**
	 * Drops every row whose zero-based index is size or higher and keeps the first size rows; for
	 * example, 18 rows with size 15 lose indices 15, 16 and 17.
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
			index++;
		}

	}

	/**
	 * Applies one display format to the named field of every row in the named entry collection.
	 */
	private void setEntryDateFormat(String entryKey, DataRowSet dataRowSet, String fieldKey, String format) {
		CollectionField collectionField = dataRowSet.getCollectionField(entryKey);
		List<DataRowSet> valueList = collectionField.getValue();
		for (DataRowSet value : valueList) {
			value.getField(fieldKey).setFormat(format);
		}
	}

	/**
	 * Appends length minus the record's entry count rows, so 3 education rows with length 15 gives
	 * 12 appended rows, and a count at or above length appends none. The count comes from the
	 * loaded record, not from the print collection.
	 */
	private void drawBlankTable(DynamicObject appRemRecDy, DataRowSet dataRowSet, String fieldString, int length,
			DataRowSet dataRow) {
		// 根据长度补充空白行
		Object entryEntity = appRemRecDy.get(fieldString);
		int size = ((DynamicObjectCollection) entryEntity).size();
		List<DataRowSet> eduExpEntry = new ArrayList<DataRowSet>(16);
		// The list returned by the print collection replaces the empty list created above, and the
		// blank rows are appended to it before it is set back.
		eduExpEntry = dataRowSet.getCollectionField(fieldString).getValue();
		for (int i = 0; i < (length - size); i++) {
			dataRow.put(i + "", null);
			eduExpEntry.add(dataRow);
		}
		dataRowSet.getCollectionField(fieldString).setValue(eduExpEntry);
	}

	@Override
	public void beforeExport(BeforeExportEvent evt) {
		super.beforeExport(evt);
		// The localized template has one %s placeholder, which receives the full name stored by
		// afterLoadData.
		evt.setFileTplName(
				String.format(ResManager.loadKDString("2022年制干部履历表-%s", "CadreNewResumePrintPlugin_0",
						"sihc-soebs-formplugin", new Object[0]), fileName));
	}

}
