/*
 * Prints both CV layouts straight through the "print" console command, using a print template id
 * and CV 1. The tests check that entry tables are padded, that the placeholder photo is used when
 * there is none, how dates are formatted, and the name of the exported PDF.
 */
package kd.sihc.soebs.cadrecv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The two CV print layouts through the print host. */
class ResumePrintTest extends ConsoleTestBase {

    @Test
    void layout1999PadsTablesAndFallsBackToThePlaceholderPhoto() {
        // The print command takes the print template id followed by the CV pk.
        String out = run("data src/test/resources/cadrecv/cv.json", "print 3W5XGTAH/H/C 1");
        assertTrue(out.contains("  Image = http://localhost/") && out.contains("/hr/images/pc/other/hr_mgzp.png?v=1.0\n"), "the placeholder photo");
        assertTrue(out.contains("  electcondentry: 13 rows\n    1: electdate=2015-03-01"));
        assertTrue(out.contains("  othmementry: 5 rows"));
        assertTrue(out.contains("exported 1999年制干部履历表-Zhang San.pdf"));
    }

    @Test
    void layout2022PadsAndFormatsDatesDotted() {
        String out = run("data src/test/resources/cadrecv/cv.json", "print 3W6E4CQL7AST 1");
        assertTrue(out.contains("  birthday = 1980.05.06"));
        // One real relation row is padded with 11 blank rows to reach 12, with its birthday
        // printed dotted.
        assertTrue(out.contains("  othmementry: 12 rows\n    1: omrelationship=Son, omfullname=Zhang Xiao, ombirthday=2010.02.03\n    11 blank row(s)"));
        assertTrue(out.contains("    1: electdate=2015.03,"));
        assertTrue(out.contains("exported 2022年制干部履历表-Zhang San.pdf"));
    }
}
