// Stand-in of the platform's print-template service (kd.bos.template) for running the plugins here: templates are rows of bos_manageprinttpl {billformid, printtplid, isdefault, enable}.
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class PrintTemplateServiceFactory {

    public static IPrintTemplateService getService() {
        // In this stub no user permission is consulted: the templates are chosen only by the form
        // and the enable flag.
        return formId -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (DynamicObject row : Store.query("bos_manageprinttpl", new QFilter("billformid", "=", formId))) {
                if (row.get("enable") != null && !Values.toBoolean(row.get("enable"))) {
                    continue;
                }
                Map<String, Object> tpl = new LinkedHashMap<>();
                tpl.put("id", Values.toLong(row.getPkValue()));
                tpl.put("metaId", row.getString("printtplid"));
                tpl.put("isDefault", Values.toBoolean(row.get("isdefault")));
                out.add(tpl);
            }
            return out;
        };
    }
}
