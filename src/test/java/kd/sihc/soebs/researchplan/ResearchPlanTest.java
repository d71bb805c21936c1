/*
 * Runs the research plan list, plan form, plan views, task list, stop dialogs and imports against
 * the research plan fixture, checking both the printed trace and the store. The tests that start
 * plans or stop tasks read soebs_researchplan, soebs_researchtask and soebs_researchernew
 * afterwards, so those checks need the operations committed first. The first test chains starting
 * plan 3001, urging and sending one of its new tasks, and entering that task's results, so each
 * later step relies on the records the start made.
 */
package kd.sihc.soebs.researchplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.ConsoleTestBase;

/** Research plans and tasks through the console host. */
class ResearchPlanTest extends ConsoleTestBase {

    /**
     * Every test passes this as its first command, so plans 3001 to 3003 and task 4001 come from
     * the same fixture each time.
     */
    private static final String DATA = "data src/test/resources/researchplan/rs.json";

    @Test
    void listShowsPlansInScopeAndStartsExactlyOnePlan() {
        // Start is tried first with two plans selected, then with plan 3002, which is already
        // under way, and only then with 3001. The start form's recipient is set on row 0 before
        // the precheck sends.
        String out = run(DATA, "user 1", "open soebs_researchplanlist", "select 3001,3002", "do startresearch", "select 3002", "do startresearch",
                "select 3001", "do startresearch", "pick entryentity 0", "f7 user",
                "set user [{\"fbasedataid\":{\"id\":2,\"name\":\"张三\",\"person\":{\"id\":901}}}] 0", "do sihc_precheck", "close",
                "open soebs_researchtask_plan researcherPlanId=3001", "select 100010", "do urgent", "do send", "close",
                "open soebs_entrysearchresult id=100010", "show", "set inplanifresearch 1 0", "do nextstep", "show");
        // The operation column follows the status: the plan awaiting start offers delete only,
        // while the plan under way also offers urgent.
        assertTrue(out.contains("list soebs_researchplanlist: 3 rows\n  row 3001: number=RP-001 name=2026年后备干部调研 manageorg=41(集团) filestatus=0 operationcolumnap=[delete]\n"
                + "  row 3002: number=RP-002 name=在途方案 manageorg=41(集团) filestatus=1 operationcolumnap=[urgent, delete]"));
        // These are the two refused starts: one for selecting more than one row, and one for a
        // plan not awaiting start.
        assertTrue(out.contains("tip: 仅支持一条数据操作。") && out.contains("tip: 仅支持对调研方案状态为“待启动”的数据进行操作。"));
        // The start message is filled from the plan's name, a deadline and the managing org's
        // name.
        assertTrue(out.contains("value: message = 您好，2026年后备干部调研已启动，请在2099-12-31前完成调研。集团"));
        // The recipient picker on row 0 is filtered by org, here org 502.
        assertTrue(out.contains("f7 user: params {}, filters [dpt in [502]]"));
        // The precheck runs startandsend with the plan id and an app id, and the start message
        // reaches the chosen user 2.
        assertTrue(out.contains("operation startandsend on soebs_startresearch [] {ids=[3001], appid=soecadm}\n"
                + "message to users [2] on soebs_researchplan 3001: 2026年后备干部调研已启动"));
        // Filestatus moves from 0 to 1, the same status plan 3002 shows in the list.
        assertEquals("1", Store.find("soebs_researchplan", 3001).getString("filestatus"));
        // The two tasks are rows 100010 and 100012 below, for orgs 502 and 501.
        assertEquals(2, Store.query("soebs_researchtask", new QFilter("researchplan.id", "=", 3001)).size());
        assertTrue(out.contains("row 100010: name=2026年后备干部调研 adminorg=502(人力部) taskstatus=0 operationcolumnap=[urgent] number=null "
                + "researchformattext=调研会议 调研谈话 researchernum=1\n"
                + "  row 100012: name=2026年后备干部调研 adminorg=501(财务部) taskstatus=0 operationcolumnap=[urgent] number=null "
                + "researchformattext=调研会议 调研谈话 researchernum=1"), "the started plan's tasks carry its formats and planned researchers");
        // Inplanifresearch is still null at this point. Setting it to 1 on row 0 and taking the
        // next step produces the report entry checked last.
        assertTrue(out.contains("inplanentity=[{inplanemployee=802, inplanresearcher=100011, inplanempposorgrel=8021, inplanifresearch=null,"),
                "the task's result page lists its planned researcher");
        assertTrue(out.contains("message to users [2] on soebs_researchtask 100010: 2026年后备干部调研催办"), "the urge reaches the recipients chosen at start");
        assertTrue(out.contains("reportentity=[{reemployee=802, reempposorgrel=8021, reremeetconclusion=1, retalkopinion=1, reresearchresult=1, redesc=null, reresearcher=100011,"),
                "the planned researcher who takes part gets results");
    }

    @Test
    void urgeSendsOnceThenIsTooSoonAndStopAsksFirst() {
        // Urging plan 3003 is refused by task status. Plan 3002 is urged and sent, and a second
        // urge straight after is refused as too soon. Stopping 3002 asks first and then opens the
        // stop dialog.
        String out = run(DATA, "user 1", "open soebs_researchplanlist", "select 3003", "do urgent", "select 3002", "do urgent", "do send", "close",
                "do urgent", "do stopresearch", "answer Yes");
        assertTrue(out.contains("tip: 仅对调研任务状态为调研中或待呈报或呈报中的数据允许操作。"));
        // The urge dialog lists the plan's task 4001 together with its org.
        assertTrue(out.contains("value: org[0] = 501(财务部)\nvalue: taskid[0] = 4001"));
        assertTrue(out.contains("message to users [2] on soebs_researchtask 4001: 在途方案催办"));
        assertTrue(out.contains("tip: 操作太频繁，请五分钟后再试。\noperation urgent cancelled"));
        assertTrue(out.contains("confirm: 存在未完成的调研任务和呈报中的调研人员") && out.contains("opened soebs_stopresearch [Modal, ADDNEW] {\"ids\":\"[3002]\"}"));
    }

    @Test
    void planDetailShellAndViewShowThePlan() {
        // The detail of plan 3001 embeds the plan view. After two closes, the flexactive3 click
        // raises the manual pool confirm checked last.
        String out = run(DATA, "user 1", "open soebs_researchplandef id=3001", "close", "close", "click flexactive3");
        // The plan's research types are joined into one text with the enumeration comma.
        assertTrue(out.contains("value: researchtype = 调研会议、调研谈话\nvalue: researchtime_startdate = 2026-12-01"));
        assertTrue(out.contains("opened soebs_researchplanview [InContainer, VIEW, pk=3001] {}\ntext: reportinsp = 培养经历、考察对象信息"));
        assertTrue(out.contains("value: employee[0] = 802(王五)") && out.contains("value: employee[1] = 801(李四)"));
        assertTrue(out.contains("confirm: 未开启手动入池参数设置"));
    }

    @Test
    void newPlanTakesOrgsAndResearchersAndSaves() {
        // User 2's org picker comes up empty and user 3 only opens a new plan. User 1 then sets
        // the end date, tries to add researchers before any org, adds org 502 and saves.
        String out = run(DATA, "user 2", "open soebs_researchplan status=ADDNEW", "do addorg", "close", "close",
                "user 3", "open soebs_researchplan status=ADDNEW", "close", "user 1", "open soebs_researchplan status=ADDNEW",
                "set reenddate 2099-06-30", "do addrser", "do addorg", "select 502", "close", "set name 新方案", "do save", "do openedit");
        // A new plan for user 1 defaults both the managing org and the below org to org 41.
        assertTrue(out.contains("value: manageorg = 41(集团)\nvalue: beloworg = 41(集团)"));
        // The end date becomes the upper bound of the start date.
        assertTrue(out.contains("max date: restartdate = 2099-06-30"));
        assertTrue(out.contains("list bos_listf7: 0 rows"), "no admin org is offered without permitted orgs");
        // Adding researchers before any research org has been added is refused.
        assertTrue(out.contains("tip: 请按要求填写调研单位。"));
        assertTrue(out.contains("list bos_listf7: 3 rows") && out.contains("row added: replanentry[0]"));
        assertTrue(out.contains("success: 保存成功。") && out.contains("opened soebs_researchplan [MainNewTabPage, EDIT"));
    }

    @Test
    void taskListDetailAndView() {
        // On plan 3002's task list, the org picker is limited to org 501 of its task. Urging task
        // 4001 opens the urge dialog, and the flexactive1 click on the task detail opens the
        // result view.
        String out = run(DATA, "user 1", "open soebs_researchtask_plan researcherPlanId=3002", "f7 adminorg.name", "select 4001", "do urgent",
                "open soebs_researchtaskdef id=4001", "close", "close", "click flexactive1");
        assertTrue(out.contains("f7 adminorg.name: params {}, filters [id in [501]]"));
        assertTrue(out.contains("opened soebs_researchplanurg [Modal, ADDNEW]"));
        assertTrue(out.contains("value: researchorg = 财务部\nvalue: taskstatus = 0"));
        assertTrue(out.contains("value: impemployee[0] = 801(李四)") && out.contains("attachments bound: attachmentpanelap 1"));
        assertTrue(out.contains("opened soebs_researchresultview [InContainer, VIEW] {\"researcherTaskId\":4001,\"id\":4001}"));
    }

    @Test
    void stopDialogsStopPlansTasksAndResearchers() {
        // Task 4001 is stopped on its own with a reason, and then plan 3001 is stopped from the
        // list with another reason. The list reload after each stop shows the plan statuses.
        String out = run(DATA, "user 1", "open soebs_stoptask ids=[4001]", "set stopreason 无需调研", "do sihc_precheck",
                "open soebs_researchplanlist", "select 3001", "do stopresearch", "set stopreason 方案调整", "do sihc_precheck");
        assertTrue(out.contains("operation confirm on soebs_stoptask [] {ids=[4001]}\nclosed soebs_stoptask"));
        // A stopped task takes status 4, and its researchers take status F.
        assertEquals("4", Store.find("soebs_researchtask", 4001).getString("taskstatus"));
        assertEquals("F", Store.find("soebs_researchernew", 5001).getString("surverystatus"));
        assertTrue(out.contains("row 3002: number=RP-002 name=在途方案 manageorg=41(集团) filestatus=3"), "the plan's only task stopped");
        assertTrue(out.contains("closed soebs_stopresearch\nlist soebs_researchplanlist: 3 rows\n  row 3001: number=RP-001 name=2026年后备干部调研 manageorg=41(集团) filestatus=3"));
        // The reason typed in the plan stop dialog is stored on the plan.
        assertEquals("方案调整", Store.find("soebs_researchplan", 3001).getString("termreason"));
    }

    @Test
    void stopWithoutReasonShowsAnErrorAndADoneTaskKeepsItsResearchers() {
        // Adds researcher 5002 on plan 3003 and task 4002 with status A, so the later stop of 4001
        // and 4002 can be checked task by task.
        data("{'soebs_researchernew': [{'id': 5002, 'researchplan': {'id': 3003}, 'researchtask': {'id': 4002}, 'surverystatus': 'A'}]}");
        // Both stop dialogs first run the precheck without a reason, and it fails. The task stop
        // is then retried with a reason.
        String out = run(DATA, "user 1", "open soebs_stopresearch ids=[3001]", "do sihc_precheck", "open soebs_stoptask ids=[4001,4002]",
                "do sihc_precheck", "open soebs_stoptask ids=[4001,4002]", "set stopreason 无需调研", "do sihc_precheck");
        assertTrue(out.contains("error: 终止调研失败。") && out.contains("error: 终止任务失败。"), "a failed stop tells the user");
        assertEquals("F", Store.find("soebs_researchernew", 5001).getString("surverystatus"));
        assertEquals("A", Store.find("soebs_researchernew", 5002).getString("surverystatus"), "the done task's researcher is not stopped");
    }

    @Test
    void importsCheckEachRowAndFillTheEntry() {
        // A new plan imports planimport.xlsx into replanempentry before saving. The result page of
        // task 4001 then imports addperson.xlsx into addpersonentity.
        String out = run(DATA, "user 1", "open soebs_researchplan status=ADDNEW", "set manageorg 41", "set isimport true",
                "import src/test/resources/researchplan/planimport.xlsx replanempentry", "set name 导入方案", "do save",
                "open soebs_entrysearchresult id=4001", "import src/test/resources/researchplan/addperson.xlsx addpersonentity");
        // Each refused row is logged with its sheet row number and the reason, in row order.
        assertTrue(out.contains("import log: replanempentry row 3: 调研人员正在呈报中，请移除后重新导入。\n"
                + "import log: replanempentry row 5: 人员不存在，请核对工号和用工开始日期。\n"
                + "import log: replanempentry row 6: 人员不存在或已离职，请核实数据。\n"
                + "import log: replanempentry row 7: 未识别到“工号”，请重新填写。\n"
                + "import log: replanempentry row 8: 存在重复人员数据，请核对引入表数据。"));
        // The accepted row adds its org to replanentry, selects that org row, and lists the
        // employee under it.
        assertTrue(out.contains("value: adminorg[0] = 41(集团)\nselected: replanentry rows [0]\nrow added: replanentity[0]\nvalue: employee[0] = 802(王五)"));
        assertTrue(out.contains("import log: addpersonentity row 4: 调研人员不在人事管理范围内，请核对人员数据。"));
        assertTrue(out.contains("import: 6 rows read, 5 refused, 1 added to addpersonentity"));
    }

    @Test
    void removingOrgsWithResearchersAsksFirstAndCancelReopensThePicker() {
        // Removing org 502 from plan 3001 warns because researchers sit under it. Cancel reopens
        // the org picker, and a later Yes deletes the row. Changing the below org then asks, and
        // No restores org 41.
        String out = run(DATA, "user 1", "open soebs_researchplan pk=3001 status=EDIT", "do delorg", "select 502", "close", "answer Cancel",
                "close", "answer Yes", "set beloworg 502", "answer No");
        // Cancel reopens bos_listf7 with the earlier choice of 502 still selected.
        assertTrue(out.contains("confirm: “人力部”下存在调研人员，删除后无法恢复，请谨慎操作。 [OKCancel, delorg]\n> answer Cancel\n"
                + "opened bos_listf7 [Modal, ADDNEW] {} (form not in the registry)\nselected: [502]"));
        assertTrue(out.contains("> answer Yes\nrows deleted: replanentry [1]"));
        assertTrue(out.endsWith("> answer No\nvalue: beloworg = 41(集团)\n"), "the below org is kept when the user declines");
    }
}
