/*
 * Covers the reserve-cadre screens opened over pool.json as user 1: the expiry reminder list, the
 * removal dialog, the picker of cadres to remove, the attachment viewer and the resume print
 * preview. Each test checks the console transcript. The picker test also reads the return data of
 * the form that Host.top reports before it is confirmed.
 */
package kd.sihc.soebs.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.sihc.soebs.ConsoleTestBase;

/** Expiry reminders, removing reserve cadres, picking cadres to remove, the attachment viewer, the resume preview. */
class ReserveCadreTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/pool/pool.json";

    @Test
    void reminderListShowsEffectiveFilesOfPermittedOrgs() {
        // param 1 sets a business status filter of 1 and hides adding, deleting and the row
        // operation column.
        String out = run(DATA, "user 1", "open soebs_bakcadreremindlist param=\"1\"", "f7 org.number", "set businessstatus [\"1\",\"-1\"]");
        assertTrue(out.contains("filter: businessstatus = 1\nhidden: tblnew\nhidden: tbldel\nhidden: listoperationcolumnap\ncolumn unlinked: employee"));
        assertTrue(out.contains("list soebs_bakcadreremindlist: 2 rows\n  row 2001:") && out.contains("f7 org.number: params {}, filters [id in [41]]"));
        // Widening the status to 1 and -1 raises the rows from two to three, and the org F7 offers
        // only org 41, the permitted one.
        assertTrue(out.contains("list soebs_bakcadreremindlist: 3 rows"));
    }

    @Test
    void removalChecksTheFileThenRemoves() {
        // File 2002 is refused with a data-changed tip and the dialog is closed. File 2001, given
        // a reason, runs deletebakcadre on that file.
        String out = run(DATA, "user 1", "open soebs_bakcadreremindlist", "open soebs_removebakcadre removeBakCadreObjs=base64:soebs_bakcadrefile:[2002]",
                "do confirm", "close", "open soebs_removebakcadre removeBakCadreObjs=base64:soebs_bakcadrefile:[2001]", "set reason 个人原因", "do confirm");
        assertTrue(out.contains("value: bakcadre[0] = 2002\n") && out.contains("tip: 数据已发生变化，请重新操作。"));
        assertTrue(out.endsWith("operation deletebakcadre on soebs_bakcadrefile [2001] {currbizappid=3CUZVOXOG9E8, exittype=rO0ABXA=, appsituation=null, reason=个人原因}\n"
                + "success: 后备干部退出成功。\n"), "the dialog's own data is the operation's selected row");
    }

    @Test
    void pickerReturnsTheEffectiveFilesOfThePickedPeople() {
        // 3001 is picked in the to-do list, then 2001 in the full list, reached by switching the
        // top form and back.
        String out = run(DATA, "user 1", "open soebs_bakcadreremindlist", "open soebs_selectbak manageorg=41", "select 3001",
                "top soebs_bakselectlist", "select 2001", "top soebs_selectbak");
        // The picker is held before btnok closes it, so its return data can still be read
        // afterwards.
        FormView picker = Host.top();
        out += run("do btnok");
        assertTrue(out.contains("listbox items: listboxap [key_one=全部, key_two=待退出]\nlistbox active: listboxap key_one"));
        assertTrue(out.contains("list soebs_bakselectlist: 2 rows") && out.contains("list soebs_baktodoselect: 1 rows\n  row 3001:"));
        assertTrue(out.endsWith("operation btnok on soebs_selectbak [] {}\nclosed soebs_selectbak\n"));
        // Picking two people yields their effective files 2001 and 2003, in that order.
        assertEquals(Arrays.asList(2001L, 2003L), picker.getReturnData());
    }

    @Test
    void attachmentViewerPreviewsAFile() {
        // With entry row 0 picked before the click, the preview line also carries the file's path.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "select 1001", "click attachment", "pick entryentity 0", "click attname");
        assertTrue(out.endsWith("> click attname\npreview: 会议纪要.pdf /soebs/1001/会议纪要.pdf\n"));
    }

    @Test
    void resumePreviewPrintsWithTheChosenTemplate() {
        // The default template 81 prints record 6001 into an iframe. The F7 then offers only
        // template 82, and setting null puts 82 back.
        String out = run(DATA, "user 1", "open soebs_viewempcadretpl hspm_ermanfile=6001", "f7 printtemplate", "set printtemplate 82", "set printtemplate null");
        assertTrue(out.contains("value: printtemplate = 81(干部履历表)\nprint soebs_ermanfileprint (hspm_ermanfile) [6001]: 1 record(s)\n  name = 张一"));
        assertTrue(out.contains("iframe: iframeap = http://localhost/api/print/download.do?taskId=1&attachId=1-0"));
        assertTrue(out.contains("f7 printtemplate: params {}, filters [id in [82]]"));
        assertTrue(out.contains("> set printtemplate null\nvalue: printtemplate = null\nvalue: printtemplate = 82(简历（简版）)"), "clearing keeps the template");
        // With both templates disabled, the F7 filter is an empty id list.
        data("{'bos_manageprinttpl': [{'id': 81, 'enable': false}, {'id': 82, 'enable': false}]}");
        out = run("open soebs_viewempcadretpl hspm_ermanfile=6001", "f7 printtemplate");
        assertTrue(out.endsWith("f7 printtemplate: params {}, filters [id in []]\n"), "no template, nothing to offer");
    }
}
