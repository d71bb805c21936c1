package kd.sihc.soebs.cadre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The console over src/test/resources/cadre/cadre.json as user 1 (data rule: admin orgs D1, D2). */
abstract class CadreTestBase extends ConsoleTestBase {

    static final String LICENCE = "未找到许可项“358CTM781OMD”的有效许可，请联系管理员安装许可证。";

    protected String cf(String... lines) {
        return run("data src/test/resources/cadre/cadre.json\nuser 1", String.join("\n", lines));
    }

    /** The stored rule sort numbers of the given cadre files. */
    protected List<Long> ruleSortNums(long... ids) {
        List<Long> out = new ArrayList<>();
        for (long id : ids) {
            out.add(Store.find("soebs_cadrefile", id).getLong("rulesortnum"));
        }
        return out;
    }
}
