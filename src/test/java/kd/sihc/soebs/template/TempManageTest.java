/*
 * Exercises the template management pages by console script. It covers previews that fill the
 * background picture and variables, the dispatch and publicity scenes with their element rows and
 * editor text, and the org and picture pickers. It also covers the background-picture list with
 * its single-choice picker, and the font settings sent to the editor. Most tests load tm.json
 * (DATA) first, and some add their own rows through data().
 */
package kd.sihc.soebs.template;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** Template management, its preview, background pictures, the limited F7, fonts. */
class TempManageTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/template/tm.json";

    @Test
    void previewFillsTheBackgroundPictureOfAStoredTemplate() {
        // Scene 1000's format holds the {backgroundimage} placeholder and one element. Template
        // 683 points to picture 583 and sets that element's copywriting.
        data("{'soebs_usescene': [{'id': 1000, 'initformat': '<p>{backgroundimage}</p>{发文文号}'}],"
                + "'soebs_docbackpic': [{'id': 583, 'picturefield': 'pics/green-83.png'}],"
                + "'soebs_temmanage': [{'id': 683, 'usescene': 1000, 'docbgpic': 583, 'entryentity': [{'element': '发文文号', 'copywriting': '第83号'}]}]}");
        // The preview turns <p>{backgroundimage}</p>{发文文号} into <p>pics/green-83.png</p>第83号,
        // using the picture path and the row's copywriting.
        assertTrue(run("open soebs_temmanage pk=683 status=EDIT", "click previewlbl")
                .endsWith("rich text: emailrichtext = <p>pics/green-83.png</p>第83号\n"));
    }

    @Test
    void dispatchSceneBuildsElementsAndAsksBeforeSavingEmptyCopywriting() {
        // Builds a new scene-1000 template, picks element row 4 and clicks the person-name label.
        // The save prompts about empty copywriting and is cancelled; the OK answer then saves it.
        String out = run(DATA, "user 1", "open soebs_temmanage status=ADDNEW", "set usescene 1000", "pick entryentity 4",
                "click labelmes_personname", "do save", "answer OK");
        assertTrue(out.contains("value: element[4] = 任全职"));
        // Row 8's copywriting is disabled, while row 9 comes prefilled with a variable.
        assertTrue(out.contains("disabled: copywriting[8]") && out.contains("value: copywriting[9] = {落款日期}"));
        // The label click writes its variable into the picked row 4.
        assertTrue(out.contains("value: copywriting[4] = {人员姓名}"));
        assertTrue(out.contains("confirm: 部分元素的“文案”未填写，确定要保存吗？ [OKCancel, copywriting_has_empty]\noperation save cancelled"));
        // After saving, the page switches to VIEW and reloads the new record 100009.
        assertTrue(out.contains("saved soebs_temmanage [") && out.endsWith("status: VIEW\nreloaded soebs_temmanage 100009\n"));
    }

    @Test
    void newTemplateWithoutEditorTextSaves() {
        data("{'soebs_usescene': [{'id': 1020, 'name': '其他'}]}");
        // A scene-1020 template with no editor text still saves.
        assertTrue(run(DATA, "open soebs_temmanage status=ADDNEW", "set usescene 1020", "do save").contains("saved soebs_temmanage ["));
    }

    @Test
    void publicitySceneInsertsVariablesAndKeepsTheEditorText() {
        // Template 61 is a preset on the publicity scene and is edited in place.
        String out = run(DATA, "open soebs_temmanage pk=61 status=EDIT", "click labelpub_fullname", "set initformatrichtext <p>{姓名}</p>", "do save");
        // This scene hides the background picture and the element entry panel.
        assertTrue(out.contains("hidden: docbgpic\nhidden: entityflex"));
        // In this scene the label click inserts the variable into the editor on the client side.
        assertTrue(out.contains("client: initformatrichtext.insertText[{姓名}]"));
        assertTrue(out.contains("hidden: bar_modify"), "a preset template");
        // The editor text is copied into stylerichtext_tag before the save.
        assertTrue(out.contains("value: stylerichtext_tag = <p>{姓名}</p>\nsaved soebs_temmanage [61]"));
    }

    @Test
    void pickersFilterByOrgAndRightsAndOneOrgRowStays() {
        // Opens both pickers, then tries to delete org rows 0 and 1 together before deleting row 1
        // alone.
        String out = run(DATA, "user 1", "open soebs_temmanage pk=62 status=EDIT", "f7 docbgpic", "f7 adminorg",
                "pick appadmorgentry 0,1", "item deleteentry", "pick appadmorgentry 1", "item deleteentry");
        // The picture picker is limited to create org 100.
        assertTrue(out.contains("f7 docbgpic: params {}, filters [createorg.id = 100]"));
        assertTrue(out.contains("f7 adminorg: params {}, filters [id not in [201, 202], id in [201, 202]]"));
        // Deleting both rows is refused with a keep-one-row tip, while deleting row 1 alone
        // succeeds.
        assertTrue(out.contains("tip: 请至少保留一行数据。") && out.endsWith("rows deleted: appadmorgentry [1]\n"));
    }

    @Test
    void previewsFillTheVariables() {
        // Previews from template 62, then opens the preview form twice with scene and variable
        // values passed as parameters.
        String out = run(DATA, "open soebs_temmanage pk=62 status=EDIT", "pick entryentity 1", "click previewlbl", "close", "close",
                "open soebs_tempreview parusescene=1010 partemmanage=61 fullname=张三 appposition=处长", "close",
                "open soebs_tempreview parusescene=1000 partemmanage=62 dispbatchnumber=文号1 personname=李四 position=科长");
        // The page preview opens as a modal with the editor disabled and the variables left
        // unfilled.
        assertTrue(out.contains("opened soebs_tempreview_ext [Modal, ADDNEW] {}\ndisabled: emailrichtext\nrich text: emailrichtext = <p>{发文文号}</p><div><p>免去{人员姓名}原职务</p></div>"));
        // For scene 1010, fullname 张三 and appposition 处长 give 张三拟任处长.
        assertTrue(out.contains("rich text: emailrichtext = <p>张三拟任处长</p>"));
        assertTrue(out.contains("rich text: emailrichtext = <p>文号1</p><div><p>免去李四原职务</p></div>"), "rows 4-7 fill the dispatch body as on the page");
    }

    @Test
    void backgroundPicturesAndTheLimitedPicker() {
        // Opens picture 52 from the list, then selects two pictures in a picker that allows one.
        String out = run(DATA, "open soebs_docbackpiclist", "select 52", "click number", "close", "open soebs_docbackpicf7 maxSelectNumber=1",
                "select 51,52", "click btnok");
        // Picture 52 is listed above 51 because its create time is newer.
        assertTrue(out.contains("  row 52: number=BG02 name=蓝头 createtime=2024-02-01\n  row 51:"), "newest first");
        assertTrue(out.contains("opened soebs_docbackpic [Modal, VIEW, pk=52]"));
        assertTrue(out.endsWith("tip: 最多可选择1条数据执行。\n"));
        // Continues the same session: deletes picture 52, then clicking its number reports that it
        // no longer exists.
        out = run("close", "select 52", "do delete", "select 52", "click number");
        assertTrue(out.endsWith("tip: 您要读取的公文背景图数据在系统中不存在，可能已经被删除。\n"));
    }

    @Test
    void fontsReachTheRichTextEditor() {
        String out = run(DATA, "data src/test/resources/template/fonts.json", "open soebs_temmanage pk=61 status=VIEW");
        // The font sizes and font names from fonts.json reach the editor as its configExt.
        assertTrue(out.contains("client action: u {\"configExt\":{\"fontSize\":[\"22px\",\"35px\",\"42px\",\"48px\"],\"font\":[\"DejaVu Serif=DejaVu Serif\"]},\"k\":\"initformatrichtext\"}"));
    }
}
