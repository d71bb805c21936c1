// Stand-in of the HR entry-import library (kd.hrmp.hies) for running the plugins here: a validator over all imported rows; a row it logs against is not backfilled.
package kd.hrmp.hies.entry.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractEntryValidateHandler {
    /** BEFORE runs this validator ahead of the engine's own checks. */
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<ImportBillData> rows, ImportLog log);
}
