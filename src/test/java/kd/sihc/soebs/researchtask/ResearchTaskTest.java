/*
 * Drives the all-tasks research list and the task menu on the task fixture. It checks the column
 * texts and counts, the row links, and the result-entry, complete, stop and report operations
 * together with their guards and confirms.
 */
package kd.sihc.soebs.researchtask;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** Research task list and menu. */
class ResearchTaskTest extends ConsoleTestBase {

    /**
     * Every test here loads this fixture first.
     */
    private static final String DATA = "data src/test/resources/researchtask/task.json";

    @Test
    void listShowsFormatsAndResearcherCountsAndOpensTheTask() {
        // Refresh runs before the checks, so the researcher counts are worked out twice. The
        // number link opens the task. The bill link is clicked under user 1 and then user 2, and
        // one of the two is refused.
        String out = run(DATA, "user 1", "open soebs_researchtaskall", "do refresh", "select 401", "click number", "top soebs_researchtaskall",
                "click reportapprbillno", "user 2", "click reportapprbillno");
        // Formats are joined with spaces, and each task shows its own researcher count, 2 and 1.
        assertTrue(out.contains("row 401: number=RT-001 name=财务部调研 taskstatus=0 researchformattext=调研会议 调研谈话 个人档案审核 researchernum=2 reportapprbillno=BB-001\n"
                + "  row 402: number=RT-002 name=人力部调研 taskstatus=3 researchformattext=调研谈话 researchernum=1"));
        assertTrue(out.contains("opened soebs_researchtaskdef [MainNewTabPage, ADDNEW] {\"id\":401}"));
        assertTrue(out.contains("tip: 无后备呈报单的权限。") && out.contains("opened soebs_reportappr [MainNewTabPage, EDIT, pk=5001]"));
        assertTrue(!out.contains("researchernum=4"), "counts do not add up over refreshes");
    }

    @Test
    void enteringResultsTakesOnePendingTask() {
        // Two rows are refused first, then the non-pending task 402, and only then does task 401
        // open result entry.
        String out = run(DATA, "user 1", "open soebs_researchtaskall", "select 401,402", "do entryresearchresult", "select 402",
                "do entryresearchresult", "select 401", "do entryresearchresult");
        assertTrue(out.contains("tip: 仅支持一条数据操作。\noperation entryresearchresult cancelled"));
        assertTrue(out.contains("tip: 仅支持对调研任务状态为“调研中”的数据进行操作。\noperation entryresearchresult cancelled"));
        assertTrue(out.contains("operation entryresearchresult on soebs_researchtask [401] {}\nopened soebs_entrysearchresult [Modal, EDIT] {\"id\":401}"));
    }

    @Test
    void completingAskWhenNobodyPassesAndEndingOpensTheStopForm() {
        // Completing task 401, whose conclusions all fail, asks with three choices: Yes completes
        // it and No opens the stop form. Ending the task asks for confirmation, and initreport
        // then opens bill 5001.
        String out = run(DATA, "user 1", "open soebs_researchtaskall", "select 401", "do compresearch", "answer Yes",
                "do compresearch", "answer No", "close", "do termtask", "answer Yes", "close", "do initreport");
        assertTrue(out.contains("confirm: 所有调研人员的结论均为不通过，确认继续完成调研或终止任务？ [完成结果录入, 终止任务] [YesNoCancel, stopTask]"));
        // The Yes answer passes flag allow and status yes to compresearch.
        assertTrue(out.contains("operation compresearch on soebs_researchtask [401] {flag=allow, status=yes}\nsuccess: 完成结果录入成功。"));
        assertTrue(out.contains("opened soebs_stoptask [Modal, ADDNEW] {\"ids\":\"[401]\"}"));
        assertTrue(out.contains("confirm: 调研任务终止后，无法再进行其他业务，是否继续操作？ [OKCancel, stopTaskConfirm]"));
        assertTrue(out.contains("operation initreport on soebs_researchtask [401] {}\nopened soebs_reportappr [MainNewTabPage, EDIT, pk=5001]"));
    }

    @Test
    void menuOpensTheListOfItsTabAndTheListClosesIt() {
        // The menu loads the pending list into its container. After that list is closed, the done
        // tab loads the other list, and the list's close item closes the whole menu.
        String out = run(DATA, "user 1", "open soebs_researchtaskmenu", "close", "click tabdone", "item close");
        assertTrue(out.contains("value: text_pend = 待处理") && out.contains("control metadata: tabpend [cstyles]\nopened bos_list [InContainer, ADDNEW] {}\nlist soebs_researchtaskpend: 3 rows"));
        assertTrue(out.contains("list soebs_researchtaskdone: 3 rows"));
        assertTrue(out.endsWith("> item close\nclosed soebs_researchtaskmenu\n"));
    }
}
