// Stand-in of the platform's print-template service (kd.bos.template) for running the plugins here.
package kd.bos.template.orgctrl.service;

import java.util.List;
import java.util.Map;

public interface IPrintTemplateService {

    /** The print templates of a form: maps {id (Long), metaId (the print template's id), isDefault}. */
    List<Map<String, Object>> getUserPermPrintTemplateList(String formId);
}
