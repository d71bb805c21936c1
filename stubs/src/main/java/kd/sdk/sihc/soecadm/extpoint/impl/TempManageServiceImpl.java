// Stand-in of the cadre-appointment SDK's default template extension for running the plugins here: it adds no elements.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.sihc.soecadm.extpoint.ITempManageService;

public class TempManageServiceImpl implements ITempManageService {

    @Override
    public Map<String, String> addElementAndParams() {
        return new HashMap<>();
    }
}
