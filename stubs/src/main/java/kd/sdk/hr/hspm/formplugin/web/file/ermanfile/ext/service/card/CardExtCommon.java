// Stand-in of the HR SDK (person file) for running the plugins here: the side-bar and card extension points; no extension is installed here, so config and cards stay as given.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;

public class CardExtCommon {
    public void reSetSideBarData(SideBarDataDTO sideBarDataDTO) {
    }

    /** A card's extension point before it queries; no extension is installed here. */
    public void childPointModify(CardBindDataDTO cardBindDataDTO) {
    }
}
