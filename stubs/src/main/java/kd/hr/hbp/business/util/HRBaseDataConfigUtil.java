// Stand-in of the HR library's basedata settings for running the plugins here: an entity needs auditing when a row of hbp_basedataconfig says so ({entity, audit}).
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseDataConfigUtil {
    public static boolean getAudit(String entity) {
        List<DynamicObject> rows = Store.query("hbp_basedataconfig", new QFilter("entity", "=", entity));
        return !rows.isEmpty() && rows.get(0).getBoolean("audit");
    }
}
