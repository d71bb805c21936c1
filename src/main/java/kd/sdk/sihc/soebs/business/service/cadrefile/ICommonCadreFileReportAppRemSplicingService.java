package kd.sdk.sihc.soebs.business.service.cadrefile;

/**
 * 干部报表任免拼接公共扩展：分组字段
 */
public interface ICommonCadreFileReportAppRemSplicingService {

    /**
     * 合并任免行的分组字段（须为始终查询的字段）
     */
    String[] getGroupFieldsKey();
}
