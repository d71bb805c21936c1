/*
 * Interface for reading a cadre CV view configuration by its id.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * 干部履历视图配置服务
 */
public interface IViewConfService {

    ViewConfResDTO getViewConfById(Long viewConfId);
}
