// Stand-in of the HR SDK (person file) for running the plugins here: the multi-view config's areas and switches, read from the store.
package kd.sdk.hr.hspm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.sdk.hr.hspm.common.enums.ConfigAreaEnum;

public final class InfoGroupHelper {
    private InfoGroupHelper() {
    }

    /** The multi-level menu is on when a row of the store's person-file parameters (hspm_param) enables it. */
    public static boolean enableMultiLevelMenu() {
        return Store.query("hspm_param").stream().anyMatch(r -> r.getBoolean("enablemultilevelmenu"));
    }

    public static ConfigAreaEnum getConfigArea(boolean isMainArea) {
        return isMainArea ? ConfigAreaEnum.MAIN : ConfigAreaEnum.SIDE;
    }

    /** The entry holding an area's info groups: the area code + "entryentity". */
    public static String getCurrentEntityKey(boolean isMainArea) {
        return getConfigArea(isMainArea).getCode() + "entryentity";
    }

    public static void showPreview(Object configId, IFormView view) {
        DynamicObject config = Store.find("soebs_multiviewconfig", configId);
        HostLog.add("preview: soebs_multiviewconfig " + configId + (config == null ? "" : " " + config.getString("name")));
    }
}
