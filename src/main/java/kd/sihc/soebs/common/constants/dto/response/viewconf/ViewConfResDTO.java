/*
 * Immutable wrapper for a cadre résumé view configuration, holding the list of field settings as
 * given, without copying.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.io.Serializable;
import java.util.List;

/**
 * 干部履历视图配置
 */
public class ViewConfResDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ViewConfFieldVal> viewConfFieldValList;

    public ViewConfResDTO(List<ViewConfFieldVal> viewConfFieldValList) {
        this.viewConfFieldValList = viewConfFieldValList;
    }

    public List<ViewConfFieldVal> getViewConfFieldValList() {
        return viewConfFieldValList;
    }
}
