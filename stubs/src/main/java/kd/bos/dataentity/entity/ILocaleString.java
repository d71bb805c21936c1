// Stand-in of the platform's multi-language text (kd.bos) for running the plugins here.
package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.Set;

public interface ILocaleString {
    String getLocaleValue();

    /** Language -> text pairs. */
    Set<Map.Entry<String, String>> entrySet();
}
