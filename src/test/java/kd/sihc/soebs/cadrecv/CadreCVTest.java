/*
 * Tests the CV form, its version list, Word download and the version config page through the
 * console host. The shared fixture is loaded via DATA, and some tests add inline JSON with data.
 * The file and docx helpers write temporary Word files, which tests upload or register as template
 * attachments. downloadedText reads back the file the console last reported downloading. Several
 * tests also read or change Store directly, so their checks depend on the store state left by the
 * commands before them.
 */
package kd.sihc.soebs.cadrecv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The CV page, its version list and the version config. */
public class CadreCVTest extends ConsoleTestBase {

    /**
     * Passed as the first command to run, so each test that uses it reloads the CV fixture before
     * opening a page.
     */
    private static final String DATA = "data src/test/resources/cadrecv/cv.json";

    /**
     * Creates an empty temp file with the given suffix and returns only its path. deleteOnExit
     * removes the file when the JVM exits, not when the test ends.
     */
    static String file(String suffix) throws IOException {
        File file = File.createTempFile("cadrecv", suffix);
        file.deleteOnExit();
        return file.getPath();
    }

    /** A .docx with one paragraph of the given text. */
    public static String docx(String text) throws IOException {
        String path = file(".docx");
        // Both the document and the stream are closed by try-with-resources after the write, so
        // the file is complete before its path is returned.
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(path)) {
            document.createParagraph().createRun().setText(text);
            document.write(out);
        }
        return path;
    }

    @Test
    void viewAppliesTheViewConfigurationAndVersionMasks() {
        String out = run(DATA, "open soebs_cadrecv pk=1 status=VIEW");
        assertTrue(out.contains("mainsr_flex=国内外主要社会关系情况]"));
        assertTrue(out.contains("shown: fullname\ncaption: fullname = 姓名\nmust input: fullname = true\nproperty must input: fullname = true\nhidden: gender"));
        // The client is told to format the ombirthday column of othmementry with a year-month-day
        // date format.
        assertTrue(out.contains("client: othmementry.setColEditorProp[ombirthday, df, yyyy年M月d日]"));
    }

    /** CV 17 of the 1999 layout ("1"), its view configuration naming only sbirthday, dates given as text. */
    private static final String CV17 = "{'soebs_viewconf': [{'id': 19, 'fieldentry': [{'fieldnumber': 'sbirthday', 'viewname': '出生年月', 'visable': true, 'mustinput': true}]}],"
            + "'soebs_cadrecv': [{'id': 17, 'fullname': 'Gao Feng', 'birthday': '1979-11-23', 'sbirthday': '1979-11-23', 'resumeviewconf': '1', 'viewconfid': 19}]}";

    @Test
    void viewConfigurationSetsUpAFieldNotDeclaredAsAControl() {
        // Inline fixtures use single-quoted JSON. CV 17 uses layout "1" and points at view
        // configuration 19.
        data(CV17);
        // sbirthday is set up from the view configuration (shown, captioned and required) even
        // though, per the test name, it is not declared as a control.
        assertTrue(run("open soebs_cadrecv pk=17 status=VIEW").contains("shown: sbirthday\ncaption: sbirthday = 出生年月\nmust input: sbirthday = true\n"
                + "property must input: sbirthday = true"));
    }

    @Test
    void photoMustBeFourToFive() {
        // The 4x4 photo is refused with a tip. The 4x5 photo is accepted and sets both the image
        // control and headportrait.
        String out = run(DATA, "open soebs_cadrecv pk=1 status=VIEW", "upload imageap examples/photo-4x4.png", "upload imageap examples/photo-4x5.png");
        assertTrue(out.contains("tip: 该照片不符合要求，请重新上传宽高比例为4:5的照片。"));
        assertTrue(out.contains("image: imageap = /image/") && out.contains("value: headportrait = "));
    }

    @Test
    void saveChecksDatesAndIdNumberThenRecordsTheEdits() {
        // The trailing 0 on the entry sets addresses the first entry row, which the messages
        // report as row 1. The first save fails on the education row alone. The second fails on
        // both rows and lists both messages in errorMsg. After the dates are fixed, the first id
        // number is refused, and the second is saved along with a name change.
        String out = run(DATA, "open soebs_cadrecv pk=1 status=VIEW", "do modify", "set gradutiondate 1990-01-01 0",
                "do save", "set enddate 1990-01-01 0", "do save", "close", "set gradutiondate 2002-07-01 0", "set enddate 2010-01-01 0",
                "set idnumber 110105194912310021", "do save", "set idnumber 11010519491231002X", "set fullname Zhang", "do save");
        assertTrue(out.contains("tip: 学习简历第1行，入学日期应早于毕业日期。"));
        assertTrue(out.contains("\"errorMsg\":[\"学习简历第1行，入学日期应早于毕业日期。\",\"工作经历第1行，开始日期应早于结束日期。\"]"));
        assertTrue(out.contains("error: 身份证号码格式有误，请重新填写。"));
        assertTrue(out.endsWith("saved soebs_cadrecv [1]\nstatus: VIEW\n"));
        // The saved record's diffjson names fullname, the field changed in the final edit.
        assertTrue(Store.find("soebs_cadrecv", 1L).getString("diffjson").contains("fullname"));
    }

    @Test
    void entryRowsStopAtOneHundred() {
        // Builds CV 7 with exactly 100 education rows, so adding one more hits the limit and the
        // operation is cancelled.
        StringBuilder rows = new StringBuilder("{'soebs_cadrecv': [{'id': 7, 'resumeviewconf': '0', 'eduexpentry': [");
        for (int i = 0; i < 100; i++) {
            rows.append(i == 0 ? "" : ",").append("{'collegedeptmajor': 'x'}");
        }
        data(rows.append("]}]}").toString());
        assertTrue(run("open soebs_cadrecv pk=7 status=EDIT", "do newentry_eduexp").endsWith("tip: 最多可添加100行数据。\noperation newentry_eduexp cancelled\n"));
    }

    @Test
    void archiveKeepsOnlyDataRuleErrorsOrOpensTheArchiveDialog() {
        // CV 2 fails the data rule on archive, with 0 done. After closing, CV 1 passes and opens
        // the archive dialog with its id.
        String out = run(DATA, "open soebs_cadrecv pk=2 status=VIEW", "do onfile", "close", "open soebs_cadrecv pk=1 status=VIEW", "do onfile");
        assertTrue(out.contains("operation result onfile: failed, 0 done\n  姓名：不满足数据规则\n> close"));
        assertTrue(out.contains("opened soebs_onfile [Modal, ADDNEW] {\"cadrecvid\":1}"));
    }

    @Test
    void previewOpensThePrintOfItsVersion() {
        // Preview opens the print page for version 2. "print" then exports a PDF named after that
        // layout and the person.
        String out = run(DATA, "open soebs_cadrecv pk=2 status=VIEW", "do preview", "print");
        assertTrue(out.contains("opened soebs_cadresumepreview [MainNewTabPage, ADDNEW] {\"printfid\":\"3W6E4CQL7AST\",\"pkid\":2}"));
        assertTrue(out.contains("exported 2022年制干部履历表-Zhang San.pdf"));
    }

    @Test
    void archivedVersionsListThePersonsCVs() {
        String out = run(DATA, "open soebs_cadrecv pk=1 status=VIEW", "do viewonfilever");
        assertTrue(out.contains("list soebs_cadrecvlist: 2 rows"));
    }

    @Test
    void wordDownloadFillsTheTemplateOrAsksForOne() throws IOException {
        String template = docx("姓名：${name}，身份证：${idnumber}");
        // Registers the temp template as an attachment on template 1010, with url and relativeUrl
        // both carrying the file path.
        data("{'bos_attachment': [{'id': 2, 'billpkid': 1010, 'billtype': 'soebs_wordfiletemplate', 'panel': 'attachmentpanelap',"
                + " 'url': 'http://localhost/attachment/download.do?path=" + template + "', 'relativeUrl': '" + template + "'}]}");
        String out = run(DATA, "open soebs_cadrecv pk=1 status=VIEW", "do downloadword");
        assertEquals("姓名：Zhang San，身份证：11010519491231002X", downloadedText(out));
        // With template 1010 deleted there is no template to fill, so the download errors and the
        // page stays in VIEW.
        Store.delete("soebs_wordfiletemplate", 1010L);
        assertTrue(run("do downloadword").contains("error: Word生成失败，请先配置文件模板。\nstatus: VIEW"));
        // Builds a new template in the form with bizscenario "1", uploads a Word file with one
        // placeholder, saves it, and downloads again.
        out = run("open soebs_wordfiletemplate status=ADDNEW", "set bizscenario \"1\"", "upload attachmentpanelap " + docx("身份证：${idnumber}"),
                "do save", "close", "do downloadword");
        assertEquals("身份证：11010519491231002X", downloadedText(out), "a template made in the form");
    }

    /** The text of the last Word file the console downloaded. */
    private static String downloadedText(String out) throws IOException {
        String url = out.substring(out.lastIndexOf("download: http://localhost/") + 27).trim().split("\n")[0];
        // The attachment file service supplies the stream, and try-with-resources closes the
        // extractor and the stream.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url);
                XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(in))) {
            return text.getText().trim();
        }
    }

    @Test
    void wordDownloadFormatsDatesByTheCVsVersion() throws IOException {
        data(CV17);
        // Unlike the earlier template row, this one gives the bare temp path as url and has no
        // relativeUrl.
        data("{'bos_attachment': [{'id': 2, 'billpkid': 1010, 'billtype': 'soebs_wordfiletemplate', 'panel': 'attachmentpanelap', 'url': '"
                + docx("出生：${birthday}") + "'}]}");
        String out = run(DATA, "open soebs_cadrecv pk=17 status=VIEW", "do downloadword");
        // CV 17 uses layout "1", so 1979-11-23 is filled in as 1979.11.23.
        assertEquals("出生：1979.11.23", downloadedText(out));
    }

    @Test
    void versionListViewsPrintsAndKeepsTheWordFile() {
        // Selects version 2 in the list, views it, prints it and downloads its Word file, closing
        // each opened page in between.
        String out = run(DATA, "open soebs_cadrecvlist", "select 2", "do viewresume", "close", "do printfresume", "close", "do downloadword");
        // Viewing a version opens the CV with its pkid, buttonVisible false and a concat caption
        // made of the version and the name.
        assertTrue(out.contains("opened soebs_cadrecv [MainNewTabPage, VIEW, pk=2] {\"pkid\":2,\"buttonVisible\":false,\"concat\":\"v2-Zhang San\"}"));
        assertTrue(out.contains("hidden: bar_save"));
        assertTrue(out.contains("client command: setCaption[打印预览-Zhang San]"));
        assertFalse(Store.find("soebs_cadrecv", 2L).getString("wordurl").isEmpty(), "the generated file is kept");
        // Once row 2 is deleted, selecting it again and viewing is cancelled with an error saying
        // the data no longer exists; the download after it fails the same way.
        assertTrue(run("do delete", "select 2", "do viewresume").endsWith("error: 数据已不存在，请刷新页面。\noperation viewresume cancelled\n"));
        assertTrue(run("do downloadword").endsWith("error: 数据已不存在，请刷新页面。\noperation downloadword cancelled\n"));
    }

    @Test
    void keptWordFileIsNotOverwrittenAfterTempFilesAreDropped() throws IOException {
        String upload = "upload attachmentpanelap examples/notice-template.docx";
        // Uploads the same template twice and logically deletes both temp uploads. It then
        // downloads version 2 before the template is saved, saves it, downloads CV 1, and finally
        // downloads version 2 again. The last download must still be version 2's file.
        String out = run(DATA, "open soebs_wordfiletemplate status=ADDNEW", upload, upload, "attach attachmentpanelap logical_del rc-upload-1",
                "attach attachmentpanelap logical_del rc-upload-2", "open soebs_cadrecvlist", "select 2", "do downloadword", "close", "do save",
                "close", "open soebs_cadrecv pk=1 status=VIEW", "do downloadword", "close", "open soebs_cadrecvlist", "select 2", "do downloadword");
        assertTrue(downloadedText(out).contains("110105194912310021"), "version 2's own Word: each temp file has its own address");
    }

    @Test
    void versionConfigDrawersFollowThePageStatus() {
        // Opens the config in view, opens and closes each layout's drawer around "modify", then
        // switches the radio group to "1".
        String out = run(DATA, "open soebs_resumeparamconfig", "click showtable1999", "close", "do modify", "click showtable2015", "close",
                "set radiogroupfield \"1\"");
        // On open, the end status is true and only the 1999 text flex is shown.
        assertTrue(out.contains("value: ifendstatus = true\nhidden: textflex2015\nshown: textflex1999"));
        assertTrue(out.contains("opened soebs_cadresumeprintf1 [PageDrawer 750px"));
        assertTrue(out.contains("closed soebs_cadresumeprintf2\nenabled: flexpanelap2\nenabled: flexpanelap6\nshown: bar_save"));
        // Choosing "1" hides the 1999 text flex and shows the 2015 one.
        assertTrue(out.endsWith("hidden: textflex1999\nshown: textflex2015\n"));
    }
}
