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

    public String getGlobalSessionId() {
        return "session" + Host.getUserId();
    }

    public String getLang() {
        return "zh_CN";
    }

    /** The console is one session. */}
