// Stand-in of the HR library's page cache for running the plugins here: a view's page cache, values kept as JSON text.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class HRPageCache {
    private final IFormView view;

    public HRPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    public void remove(String key) {
        view.getPageCache().remove(key);
    }
}
