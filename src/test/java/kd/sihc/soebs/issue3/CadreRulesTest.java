package kd.sihc.soebs.issue3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.host.Store;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.formplugin.web.cadre.CadreFileListPlugin;

/** Rules the jobs rest on: re-sorting by the configured rules (CF14, CF32) and the export cut (CF6). */
class CadreRulesTest extends Issue3TestBase {

    @Test
    void equalRuleValuesShareANumberMissingValuesGoLastAndOnlyInPostFilesCount() {
        data("{'soebs_cadresortparam': [{'id': 61, 'entryentity': [{'sortnum': 2, 'sortfield': 'usersortnum', 'sortorder': 'desc'},"
                + " {'sortnum': 1, 'sortfield': 'manageorg.name', 'sortorder': 'asc'}]}],"
                + "'soebs_cadrefile': ["
                + "{'id': 1, 'manageorg': {'name': 'M2'}, 'usersortnum': 1, 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'},"
                + "{'id': 2, 'manageorg': {'name': 'M1'}, 'usersortnum': 1, 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'},"
                + "{'id': 3, 'manageorg': {'name': 'M1'}, 'usersortnum': 5, 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'},"
                + "{'id': 4, 'usersortnum': 9, 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'},"
                + "{'id': 5, 'manageorg': {'name': 'M2'}, 'usersortnum': 1, 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'},"
                + "{'id': 6, 'manageorg': {'name': 'M0'}, 'rulesortnum': 7, 'iscurrentversion': '0', 'datastatus': '1', 'businessstatus': '1'}]}");
        new CadreFileApplicationService().sortByRuleConfig();
        assertEquals(Arrays.asList(3L, 2L, 1L, 4L, 3L, 7L), ruleSortNums(1, 2, 3, 4, 5, 6));
        Store.rows("soebs_cadresortparam").clear();
        new CadreFileApplicationService().sortByRuleConfig();
        assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L, 7L), ruleSortNums(1, 2, 3, 4, 5, 6), "no rule: all files alike");
    }

    @Test
    void exportKeepsOnlyTheTextBeforeTheReminderInTheMergedColumn() {
        List<List<Object>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Arrays.asList("P1", "A查看处分期提醒")));
        rows.add(new ArrayList<>(Arrays.asList("P2", null)));
        new CadreFileListPlugin().beforeWriteData(new BeforeWriteDataEventArgs(
                Arrays.asList(new KeyValue("person.number", "n"), new KeyValue("mergelistcolumnap", "m")), rows));
        assertEquals("[[P1, A], [P2, null]]", rows.toString());
    }
}
