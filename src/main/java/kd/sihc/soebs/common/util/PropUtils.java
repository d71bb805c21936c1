/*
 * Static helper that builds the id sub-path of a property. For example, org gives org.id.
 */
package kd.sihc.soebs.common.util;

/**
 * 属性路径工具
 */
public final class PropUtils {

    private PropUtils() {
    }

    /**
     * 基础资料属性的 id 路径：prop.id
     */
    public static String getIdDot(String prop) {
        return prop + ".id";
    }
}
