package kd.sihc.soebs.issue3;

import kd.sihc.soebs.ConsoleTestBase;

/** The console over src/test/resources/issue3/cadre.json as user 1 (data rule: admin orgs D1, D2). */
abstract class Issue3TestBase extends ConsoleTestBase {

    static final String LICENCE = "未找到许可项“358CTM781OMD”的有效许可，请联系管理员安装许可证。";

    protected String cf(String... lines) {
        return run("data src/test/resources/issue3/cadre.json\nuser 1", String.join("\n", lines));
    }
}
