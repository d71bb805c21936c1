// Stand-in of the HR SDK (person file) for running the plugins here: the side-bar extension point; no extension is installed here, so the config stays as given.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;

public class CardExtCommon {
    public void reSetSideBarData(SideBarDataDTO sideBarDataDTO) {
    }
}
