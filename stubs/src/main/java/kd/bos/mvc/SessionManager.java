// Stand-in of the platform's page session manager (kd.bos) for running the plugins here: the host keeps a page's state in its view and page cache only, so there is no page session to clear.
package kd.bos.mvc;

public final class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void clearPageSession(String rootPageId, String pageId) {
    }

    public void setRequestThread(boolean requestThread) {
    }
}
