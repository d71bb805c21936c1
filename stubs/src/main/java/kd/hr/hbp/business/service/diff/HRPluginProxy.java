// Stand-in of the HR library's extension proxy for running the plugins here: no extensions are installed, so the project's own implementation answers.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultImpl;
    private final List<T> replacements = new ArrayList<>();

    public HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    /** The replacements' results when any is registered, else the own implementation's one result. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T replacement : replacements.isEmpty() ? java.util.Collections.singletonList(defaultImpl) : replacements) {
            results.add(call.apply(replacement));
        }
        return results;
    }
}
