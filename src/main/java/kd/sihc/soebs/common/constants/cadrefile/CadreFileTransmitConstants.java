package kd.sihc.soebs.common.constants.cadrefile;

/**
 * 干部档案转交常量
 */
public interface CadreFileTransmitConstants {
}
