// Stand-in of the cadre-appointment SDK's template extension point for running the plugins here.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.Map;

public interface ITempManageService {

    /** Extra dispatch elements: element name -> its copywriting. */
    Map<String, String> addElementAndParams();
}
