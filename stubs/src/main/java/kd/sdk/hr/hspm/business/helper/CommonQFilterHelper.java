// Stand-in of the HR SDK's filter helper for running the plugins here: the main file type is the file type marked ismain.
package kd.sdk.hr.hspm.business.helper;

import kd.bos.orm.query.QFilter;

public final class CommonQFilterHelper {
    private CommonQFilterHelper() {
    }

    public static QFilter getErfiletypeMainErfiletypeassign(String fileTypeProp) {
        return new QFilter(fileTypeProp + ".ismain", "=", "1");
    }
}
