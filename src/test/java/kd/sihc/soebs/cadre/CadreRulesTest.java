/*
 * Checks that the list plugin's export hook strips the reminder suffix from the merged column.
 */
package kd.sihc.soebs.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.KeyValue;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.sihc.soebs.formplugin.web.cadre.CadreFileListPlugin;

/** Rules the jobs rest on: the export cut. */
class CadreRulesTest extends CadreTestBase {

    @Test
    void exportKeepsOnlyTheTextBeforeTheReminderInTheMergedColumn() {
        // Row 1 has the suffix. Row 2 has a null cell, which must stay null.
        List<List<Object>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Arrays.asList("P1", "A查看处分期提醒")));
        rows.add(new ArrayList<>(Arrays.asList("P2", null)));
        // The header keys give each column's place, so only column 1 (mergelistcolumnap) is
        // rewritten, in place.
        new CadreFileListPlugin().beforeWriteData(new BeforeWriteDataEventArgs(
                Arrays.asList(new KeyValue("person.number", "n"), new KeyValue("mergelistcolumnap", "m")), rows));
        assertEquals("[[P1, A], [P2, null]]", rows.toString());
    }
}
