/*
 * Checks the Word template form and its list. The business scenario decides which template field
 * is shown and how its picker is filtered. Keywords in an uploaded .docx map to template
 * variables, and removing the file falls back to those variables. The list refuses to copy presets
 * but copies other templates with their files, and a sync replaces the preset attachments. Tests
 * load wt.json, and some inspect the store and the file service afterwards.
 */
package kd.sihc.soebs.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.Store;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.ConsoleTestBase;
import kd.sihc.soebs.cadrecv.CadreCVTest;

/** Word templates: scenario fields and pickers, files and keyword mapping, the list, preset sync. */
class WordTemplateTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/template/wt.json";

    @Test
    void scenarioChoosesTheTemplateFieldAndItsPicker() {
        // Switches through scenarios 4, 6 and 3, opening the matching picker after each.
        String out = run(DATA, "open soebs_wordfiletemplate status=ADDNEW", "set bizscenario \"4\"", "f7 biztemplate",
                "set bizscenario \"6\"", "f7 bosprinttemplate", "set bizscenario \"3\"", "f7 bosprinttemplate");
        // Scenario 4 shows biztemplate as mandatory and hides the print-template field.
        assertTrue(out.contains("shown: biztemplate\nhidden: bosprinttemplate\nmust input: biztemplate = true"));
        assertTrue(out.contains("f7 biztemplate: params {}, filters [usescene.id = 1010 and (enable = 1)]"));
        assertTrue(out.contains("f7 bosprinttemplate: params {}, filters [printtplid in [3W5XGTAH/H/C] and (enable = 1)]"));
        // Scenario 3 filters print templates by the bill form soecadm_appremrec, while scenario 6
        // uses a fixed id list.
        assertTrue(out.contains("f7 bosprinttemplate: params {}, filters [billformId = soecadm_appremrec and (enable = 1)]"));
    }

    @Test
    void uploadedWordKeywordsMapToTheTemplateVariables() throws IOException {
        // Builds a .docx containing three ${} keywords.
        String docx = CadreCVTest.docx("${姓名}拟任${拟任岗位}，${其他}");
        // Uploads the file, marks that upload logically deleted, uploads it again, maps and saves.
        String out = run(DATA, "open soebs_wordfiletemplate status=ADDNEW", "set bizscenario \"4\"", "set biztemplate 61",
                "upload attachmentpanelap " + docx, "attach attachmentpanelap logical_del rc-upload-1", "upload attachmentpanelap " + docx,
                "do mapping", "do save");
        // Before any file is uploaded, row 1 is flagged as unmatched.
        assertTrue(out.contains("value: templatevar[1] = appposition\nvalue: nomatch[1] = true"), "no file yet: unmatched");
        // After the upload, the keyword 拟任岗位 matches appposition.
        assertTrue(out.contains("value: wordvar[1] = 拟任岗位\nvalue: templatevar[1] = appposition\nvalue: nomatch[1] = false"));
        assertTrue(out.contains("operation mapping cancelled"));
        // The logically deleted upload is left out of attachmentcount.
        assertTrue(out.contains("value: attachmentcount = 1\nsaved soebs_wordfiletemplate"), "the file marked deleted is not counted");
        // Treats the third stored template as the one just saved, so the test depends on the
        // store's order.
        Object pk = Store.query("soebs_wordfiletemplate").get(2).getPkValue();
        out = run("close", "open soebs_wordfiletemplate pk=" + pk + " status=EDIT", "do save");
        // Reopening the template in EDIT binds its one file again.
        assertTrue(out.contains("attachments bound: attachmentpanelap 1\n") && out.contains("value: attachmentcount = 1\nsaved"), "reopened with its file");
    }

    @Test
    void removingTheFileFallsBackToTheTemplateVariables() {
        String out = run(DATA, "open soebs_wordfiletemplate pk=1010 status=EDIT", "remove attachmentpanelap rc-1");
        // Without the file, row 1 loses its keyword and is unmatched again.
        assertTrue(out.endsWith("value: wordvar[1] = null\nvalue: templatevar[1] = idnumber\nvalue: nomatch[1] = true\n"));
    }

    @Test
    void listRefusesCopyingPresetsAndCopiesOthersWithTheirFiles() throws IOException {
        // Copies preset 1010, which is refused, then copies 2001 and saves the copy.
        String out = run(DATA, "open soebs_wordfiletemplatelist", "select 1010", "do copy", "select 2001", "do copy", "do save");
        assertTrue(out.contains("  row 1010: number=CV99 name=干部履历表 bizscenario=1 enable=1 syspresetseq=3\n  row 2001:"));
        assertTrue(out.contains("tip: 不可复制。\noperation copy cancelled"));
        // The copy opens as a new record with iscopy set and 2001's name.
        assertTrue(out.contains("opened soebs_wordfiletemplate [MainNewTabPage, ADDNEW, pk=2001] {\"iscopy\":true}\nvalue: name = 公示模板"));
        assertTrue(out.contains("value: attachmentcount = 1"));
        Object copy = Store.query("soebs_wordfiletemplate").get(2).getPkValue();
        // Reads the copy's first attachment through the file service and expects 1343 bytes
        // available.
        assertEquals(1343, FileServiceFactory.getAttachmentFileService().getInputStream((String) AttachmentServiceHelper.getAttachments(
                "soebs_wordfiletemplate", copy, "attachmentpanelap").get(0).get("url")).available(), "the copy keeps a file of its own");
    }

    @Test
    void syncReplacesThePresetFiles() {
        run(DATA, "open soebs_syncsyspresetatt", "item sync");
        // After the sync, preset 1010's first attachment has uid preset-1010-1.
        assertEquals("preset-1010-1", Store.query("bos_attachment", new kd.bos.orm.query.QFilter("billpkid", "=", 1010L)).get(0).getString("uid"));
    }
}
