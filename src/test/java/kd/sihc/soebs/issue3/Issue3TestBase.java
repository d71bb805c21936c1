package kd.sihc.soebs.issue3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.sihc.soebs.ConsoleTestBase;

/** The console over src/test/resources/issue3/cadre.json as user 1 (data rule: admin orgs D1, D2). */
abstract class Issue3TestBase extends ConsoleTestBase {

    static final String LICENCE = "未找到许可项“358CTM781OMD”的有效许可，请联系管理员安装许可证。";

    protected String cf(String... lines) {
        List<String> all = new ArrayList<>(Arrays.asList("data src/test/resources/issue3/cadre.json", "user 1"));
        all.addAll(Arrays.asList(lines));
        return run(all.toArray(new String[0]));
    }
}
