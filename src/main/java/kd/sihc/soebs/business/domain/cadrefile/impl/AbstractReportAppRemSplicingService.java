/*
 * Builds the appointment text for one cadre from report rows joined to an appointment-relation
 * entity. Subclasses pass that entity's alias, and each getter prefixes it to form the column key
 * the rows are read with. getAppRemSplicingRes then joins company, department and post for each
 * row.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Row;

/**
 * 报表任职信息拼接：每条任免关系拼成 公司+部门+岗位/标准岗位/职位（按任职类型），部门即公司时不重复；一名干部的多条以“；”相连
 */
public abstract class AbstractReportAppRemSplicingService {

    /** 任职类型：岗位 */
    private static final String TYPE_POSITION = "1";
    /** 任职类型：标准岗位 */
    private static final String TYPE_STD_POSITION = "2";
    /** 任职类型：职位 */
    private static final String TYPE_JOB = "3";

    private final String alias;

    protected AbstractReportAppRemSplicingService(String alias) {
        this.alias = alias;
    }

    public String getPositionType() {
        return alias + ".apositiontype";
    }

    public String getCompanyName() {
        return alias + ".company.name";
    }

    public String getCompanyId() {
        return alias + ".company.id";
    }

    public String getAdminOrgName() {
        return alias + ".adminorgvid.name";
    }

    public String getAdminOrgId() {
        return alias + ".adminorgvid.id";
    }

    public String getPositionName() {
        return alias + ".positionvid.name";
    }

    public String getStdPositionName() {
        return alias + ".stdpositionvid.name";
    }

    public String getJobName() {
        return alias + ".jobvid.name";
    }

    public String[] getGroupFieldsKey() {
        return new String[]{"id"};
    }

    /**
     * 未查询任免字段（方案未选任职信息）时为null
     */
    public String getAppRemSplicingRes(List<Row> rows) {
        // The first row's metadata decides whether appointment columns were queried at all.
        // Without the company-name column the result is null, and an empty row list also gives
        // null.
        if (rows.isEmpty() || rows.get(0).getRowMeta().getFieldIndex(getCompanyName()) < 0) {
            return null;
        }
        Set<String> texts = new LinkedHashSet<>();
        for (Row row : rows) {
            // Rows with no company id add no text.
            if (row.get(getCompanyId()) == null) {
                continue;
            }
            StringBuilder text = new StringBuilder(Objects.toString(row.get(getCompanyName()), ""));
            // The department name is added only when the admin org id differs from the company id,
            // compared as strings. For example, company 100 with org 100 gives just the company
            // name.
            if (!Objects.equals(String.valueOf(row.get(getCompanyId())), String.valueOf(row.get(getAdminOrgId())))) {
                text.append(Objects.toString(row.get(getAdminOrgName()), ""));
            }
            String type = Objects.toString(row.get(getPositionType()), "");
            // Type "1" reads the position, "2" the standard position and "3" the job; any other
            // type adds no post name.
            String post = TYPE_POSITION.equals(type) ? getPositionName()
                    : TYPE_STD_POSITION.equals(type) ? getStdPositionName() : TYPE_JOB.equals(type) ? getJobName() : null;
            text.append(post == null ? "" : Objects.toString(row.get(post), ""));
            // The set drops identical texts and keeps first-seen order; the texts are joined with
            // a full-width semicolon.
            texts.add(text.toString());
        }
        return String.join("；", texts);
    }
}
