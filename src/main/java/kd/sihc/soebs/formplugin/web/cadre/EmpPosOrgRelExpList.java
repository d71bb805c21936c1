/*
 * Post-processes an exported list workbook in place. After the platform writes the xlsx file,
 * afterExportFile reopens it and rewrites the field keys, and some captions, of the configured
 * columns. It then blanks the data cells of the "iscadre" column and writes the workbook back to
 * the same file. The sheet layout is fixed by index: row 2 holds field keys, row 3 holds captions
 * and data starts at row 4. Both passes locate columns by scanning row 2.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 人员、组织、岗位关系列表导出
 *
 */
public class EmpPosOrgRelExpList extends AbstractListPlugin {

	private static final Log log = LogFactory.getLog(EmpPosOrgRelExpList.class);

	/**
	 * Matched against the key row, not the caption row, so it must equal the exported field key
	 * exactly.
	 */
	public static final String KEY_ISCADRE = "iscadre"; // 是否干部列的表头标识

	/**
	 * 配置导出需要更新的字段
	 * 
	 * Map:key=表头标识 value=Pair{key=字段,value=表头文本}
	 * @return Map<String, Pair<String, String>>
	 */
	private Map<String, Pair<String, String>> getUpdateHeadKeyValMap() {
		Map<String, Pair<String, String>> headKeyValMap = Maps.newHashMapWithExpectedSize(3);
		headKeyValMap.put("person.number", Pair.of("person", ResManager.loadKDString("人员.编码", "EmpPosOrgRelExpList_0", "sihc-soebs-formplugin", new Object[0])));

		headKeyValMap.put("person.name", Pair.of("personna", ResManager.loadKDString("人员.名称", "EmpPosOrgRelExpList_1", "sihc-soebs-formplugin", new Object[0])));
		headKeyValMap.put("number", Pair.of("empposrel", ResManager.loadKDString("员工任职.业务编码", "EmpPosOrgRelExpList_2", "sihc-soebs-formplugin", new Object[0])));

		// A null caption means only the key cell changes. updateHeadKeyAndVal skips empty
		// captions, so the column "cadretype.number" becomes "cadrecat" while its caption stays as
		// exported.
		headKeyValMap.put("cadretype.number", Pair.of("cadrecat", null));
		headKeyValMap.put("cadretype.name", Pair.of("cadrecata", null));
		return headKeyValMap;
	}

	@Override
	public void afterExportFile(ExportFileEvent e) {
		File file = e.getFile();
		if (file == null) {
			return;
		}
		// Resources open in order. XSSFWorkbook reads the whole input stream during construction,
		// so opening the output stream on the same file afterwards, which truncates it, does not
		// lose the loaded content.
		try (FileInputStream fis = new FileInputStream(file);
			Workbook wb = new XSSFWorkbook(fis);
			FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.getSheetAt(0);
			// 更新字段、表头
			updateHeadKeyAndVal(sheet);
			// 清空是否干部列的数据
			setIsCadreBlank(sheet);
			wb.write(out);
		} catch (Throwable e1) {
			log.error("EmpPosOrgRelExpList.afterExportFile error", e1);
			throw new RuntimeException(e1);
		}
	}

	/**
	 * 修改字段、表头
	 * @param sheet 工作表
	 */
	private void updateHeadKeyAndVal(Sheet sheet) {
		Map<String, Pair<String, String>> map = getUpdateHeadKeyValMap();
		Row row = getHeadKeyRow(sheet);
		int physicalNumberOfCells = getPhysicalNumberOfCells(row);
		Map<Integer, Pair<String, String>> indexHeadKevValMap = Maps
				.newHashMapWithExpectedSize(8);
		// The first pass only records matching column indices, and the second pass writes them.
		// Columns are scanned from index 0 up to the count of physically present cells, and each
		// key cell is read as a string.
		for (int i = 0; i < physicalNumberOfCells; i++) {
			String cellValue = row.getCell(i).getStringCellValue();
			// 获取需要修改的字段
			Pair<String, String> cellKeyVal = map.get(cellValue);
			if (cellKeyVal != null) {
				indexHeadKevValMap.put(i, cellKeyVal);
			}
		}
		for (Map.Entry<Integer, Pair<String, String>> cellEntry : indexHeadKevValMap
				.entrySet()) {
			Integer cellIndex = cellEntry.getKey();
			Pair<String, String> cellValue = cellEntry.getValue();
			
			// 导出文件字段
			Cell headKeyCell = getHeadKeyRow(sheet).getCell(cellIndex);
			// The cell is blanked before the new string is set, which drops any previous value or
			// type.
			headKeyCell.setBlank();
			headKeyCell.setCellValue(cellValue.getLeft());

			String headVal = cellValue.getRight();
			if (StringUtils.isEmpty(headVal)) {
				continue;
			}
			// 更新表头
			Cell headValueCell = getHeadValRow(sheet)
					.getCell(cellIndex);
			headValueCell.setBlank();
			headValueCell.setCellValue(headVal);
		}
	}

	/**
	 * 清空是否干部列的数据
	 * @param sheet 工作表
	 */
	private void setIsCadreBlank(Sheet sheet) {
		Row headKeyRow = getHeadKeyRow(sheet);
		int physicalNumberOfCells = getPhysicalNumberOfCells(headKeyRow);
		int isCadreIndex = -1;
		for (int i = 0; i < physicalNumberOfCells; i++) {
			String cellValue = headKeyRow.getCell(i).getStringCellValue();
			if (KEY_ISCADRE.equals(cellValue)) {
				isCadreIndex = i;
				break;
			}
		}
		if (isCadreIndex != -1) {
			int physicalNumberOfRows = sheet.getPhysicalNumberOfRows();
			// Data rows start at index 4, after the key row (2) and caption row (3). Only the
			// first column whose key is "iscadre" is blanked.
			for (int i = 4; i < physicalNumberOfRows; i++) {
				sheet.getRow(i).getCell(isCadreIndex).setBlank();
			}
		}
	}

	/**
	 * 获取有效的表格列数
	 * @param row 行
	 * @return int
	 */
	private int getPhysicalNumberOfCells(Row row) {
		return row.getPhysicalNumberOfCells();
	}

	/**
	 * 获取表头标识行
	 *
	 * @param sheet 工作表
	 * @return Row
	 */
	private Row getHeadKeyRow(Sheet sheet) {
		// Zero-based index 2 is the third sheet row, where the export places field keys.
		return sheet.getRow(2);
	}

	/**
	 * 获取表头值
	 *
	 * @param sheet 工作表
	 * @return Row
	 */
	private Row getHeadValRow(Sheet sheet) {
		// Captions sit directly under the key row at index 3; only mapped entries with a non-empty
		// caption touch it.
		return sheet.getRow(3);
	}
}
