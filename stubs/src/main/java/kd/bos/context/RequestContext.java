// Stand-in of the platform's request context (kd.bos) for running the plugins here: the console's current user.
package kd.bos.context;

import kd.bos.host.Host;

public class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Host.getUserId();
    }

    public String getUserId() {
        return String.valueOf(Host.getUserId());
    }

    /** The current user's org: the org of the user's bos_user row. */
    public long getOrgId() {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.host.Store.find("bos_user", Host.getUserId());
        return user == null ? 0L : user.getLong("org.id");
    }

    public String getClientFullContextPath() {
        return kd.bos.url.UrlService.getDomainContextUrl() + "/";
    }

    public String getLang() {
        return "zh_CN";
    }

    /** The console is one session. */
    public String getGlobalSessionId() {
        return "session" + Host.getUserId();
    }
}
