/*
 * Maps a use-scene id, given as text, to the class that parses templates for that scene:
 * out-message scene to DispatchManageImpl and publicity scene to PublicityManageImpl.
 */
package kd.sihc.soebs.common.enums;

import kd.sihc.soebs.business.domain.tempmanage.impl.DispatchManageImpl;
import kd.sihc.soebs.business.domain.tempmanage.impl.PublicityManageImpl;
import kd.sihc.soebs.common.constants.TempManageConstants;

/**
 * 使用场景 -> 模板解析器
 */
public enum TempManageEnum {

    /**
     * String.valueOf on the Long constants gives "1000" and "1010", so callers must pass the id in
     * that plain decimal form.
     */
    OUTMESSAGE(String.valueOf(TempManageConstants.OUTMESSAGE_KEY), DispatchManageImpl.class),
    PUBLICITY(String.valueOf(TempManageConstants.PUBLICITY_KEY), PublicityManageImpl.class);

    private final String sceneId;
    private final Class<?> parser;

    TempManageEnum(String sceneId, Class<?> parser) {
        this.sceneId = sceneId;
        this.parser = parser;
    }

    /**
     * 场景的解析器类，未知场景为 null
     */
    public static Class<?> getValue(String sceneId) {
        for (TempManageEnum value : values()) {
            // A null sceneId matches nothing and yields null.
            if (value.sceneId.equals(sceneId)) {
                return value.parser;
            }
        }
        return null;
    }
}
