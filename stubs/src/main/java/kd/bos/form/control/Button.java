// Stand-in of the platform (kd.bos) for running the plugins here: a button, with the listeners of its tips.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TipsListener;

public class Button extends Control {
    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void addTipsListener(TipsListener listener) {
        tipsListeners.add(listener);
    }

    public List<TipsListener> getTipsListeners() {
        return tipsListeners;
    }
}
