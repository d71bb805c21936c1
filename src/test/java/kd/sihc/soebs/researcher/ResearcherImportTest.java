/*
 * Builds workbook files from the bill's own import template and feeds them to the report bill's
 * import. Each test then checks the per-row refusal log, the added entry rows and the researcher
 * records left in the store. Every test first calls file, which loads the fixture, signs in a user
 * and opens bill 401 for edit, so the import command it returns runs against that open bill.
 */
package kd.sihc.soebs.researcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** Researchers imported into a report bill through its template. */
class ResearcherImportTest extends ConsoleTestBase {

    /** The bill's template filled with rows of {empnumber, startdate, traintarget, traindesc}; a date text becomes a date cell. */
    private String file(String user, String[]... rows) throws IOException {
        // Both files are temporary. The open bill writes its template into the first, and the
        // import reads the filled copy.
        Path template = Files.createTempFile("template", ".xlsx");
        Path file = Files.createTempFile("researchers", ".xlsx");
        run("data src/test/resources/researcher/rs.json", "user " + user, "open soebs_reportappr pk=401 status=EDIT",
                "template " + template);
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(template.toFile())); OutputStream out = new FileOutputStream(file.toFile())) {
            // One yyyy-mm-dd style is shared by every start date cell so those cells read as
            // dates.
            CellStyle date = book.createCellStyle();
            date.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd"));
            for (int r = 0; r < rows.length; r++) {
                // Data rows go in at sheet index 2 and below. The import log counts rows from 1,
                // so the first data row is logged as row 3.
                Row row = book.getSheetAt(0).createRow(r + 2);
                row.createCell(0).setCellValue(rows[r][0]);
                // Every row must carry a start date as yyyy-mm-dd text, because Date.valueOf
                // parses it and rejects anything else.
                row.createCell(1).setCellValue(java.sql.Date.valueOf(rows[r][1]));
                row.getCell(1).setCellStyle(date);
                // The texts from index 2 on fill the remaining cells in order, with a null giving
                // an empty cell. This lets a long row reach a later column, such as index 11.
                for (int c = 2; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
        }
        // The method returns the command rather than running it, so the caller's run output holds
        // only the import's lines.
        return "import " + file;
    }

    @Test
    void rowsPassingTheValidatorBecomeOneResearcherPerEmployee() throws IOException {
        // Row 3 (E006, target T1) is the only row accepted. Row 4 repeats it with the unknown
        // target T9, row 9 repeats it with no target, and rows 5 to 8 are refused by the employee
        // checks logged below.
        String out = run(file("1", new String[]{"E006", "2022-07-01", "T1", null, "轮岗"}, new String[]{"E006", "2022-07-01", "T9"},
                new String[]{"E009", "2020-01-01"}, new String[]{"E003", "2019-05-01"}, new String[]{"E002", "2021-03-01"},
                new String[]{"E001", "2020-01-01"}, new String[]{"E006", "2022-07-01", null, null, "轮岗"}));
        assertTrue(out.contains("import log: rserentity row 5: 人员不存在，请核对工号和用工开始日期。\n"
                + "import log: rserentity row 6: 调研人员不属于呈报单位范围内，请核对人员数据。\n"
                + "import log: rserentity row 6: 调研人员不在权限范围内，请核实数据。\n"
                + "import log: rserentity row 7: 调研人员正在呈报中，请移除后重新导入。\n"
                + "import log: rserentity row 8: 调研人员已存在。\n"
                + "import log: rserentity row 9: 请按要求填写培养目标。\n"
                + "import log: rserentity row 4: 培养目标: no data numbered or named T9\n"));
        // The one added row lands at index 1, after the researcher row the bill already held.
        assertTrue(out.endsWith("row added: rserentity[1]\nimport: 7 rows read, 6 refused, 1 added to rserentity\n"));
        // Index 4 is the researcher made by the import. It has one training row, from its single
        // accepted row.
        DynamicObject researcher = Store.rows("soebs_researchernew").get(4);
        assertEquals("王六", researcher.getString("name"));
        assertEquals(1, researcher.getDynamicObjectCollection("traininfo").size());
        assertTrue(run("show").contains("researcher=" + researcher.getPkValue() + "(王六), bakrecominfo=未录入}]"));
        run("close");
        assertNotNull(Store.find("soebs_researchernew", 501L), "closing unsaved keeps the researcher the bill already holds");
        assertEquals(4, Store.rows("soebs_researchernew").size(), "and deletes the one the import made");
    }

    @Test
    void aBadlyWrittenRecommendationDateRefusesTheRow() throws IOException {
        // Besides the employee and start date, only the cell at index 11 is filled. Its text form
        // of a date cannot be converted, so the row is refused.
        String out = run(file("1", new String[]{"E006", "2022-07-01", null, null, null, null, null, null, null, null, null, "2024年3月1日"}));
        assertTrue(out.endsWith("import log: rserentity row 3: 日期时间转换异常，请检查日期格式。\nimport: 1 rows read, 1 refused, 0 added to rserentity\n"));
    }

    @Test
    void withoutTheModifyRightEveryRowIsRefused() throws IOException {
        // User 2 lacks the modify right, and the refusal is logged per row, here at row 3.
        String out = run(file("2", new String[]{"E006", "2022-07-01"}));
        assertTrue(out.endsWith("import log: rserentity row 3: 无后备呈报的修改权限。\nimport: 1 rows read, 1 refused, 0 added to rserentity\n"));
    }
}
