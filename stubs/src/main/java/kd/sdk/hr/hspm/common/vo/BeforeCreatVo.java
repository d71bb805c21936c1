// Stand-in of the HR SDK (person file) for running the plugins here: a card label about to be made (its place, field, record and texts).
package kd.sdk.hr.hspm.common.vo;

import java.util.Map;

public class BeforeCreatVo {
    private final String labType;
    private final Map<String, Object> labMap;
    private final Map<String, Object> dataMap;
    private final Map<String, String> relMap;

    public BeforeCreatVo(String labType, Map<String, Object> labMap, Map<String, Object> dataMap, Map<String, String> relMap) {
        this.labType = labType;
        this.labMap = labMap;
        this.dataMap = dataMap;
        this.relMap = relMap;
    }

    public String getLabType() {
        return labType;
    }

    public Map<String, Object> getLabMap() {
        return labMap;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public Map<String, String> getRelMap() {
        return relMap;
    }
}
