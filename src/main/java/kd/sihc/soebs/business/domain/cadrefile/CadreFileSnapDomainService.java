package kd.sihc.soebs.business.domain.cadrefile;

/**
 * 干部档案快照领域服务
 */
public class CadreFileSnapDomainService {
}
