// Stand-in of the platform's page cache by page id (kd.bos) for running the plugins here: the open page's own cache.
package kd.bos.mvc.cache;

import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class PageCache {
    private final String pageId;

    public PageCache(String pageId, boolean sessionless) {
        this.pageId = pageId;
    }

    public void put(String key, String value) {
        FormView view = Host.find(pageId);
        if (view != null) {
            view.getPageCache().put(key, value);
        }
    }
}
