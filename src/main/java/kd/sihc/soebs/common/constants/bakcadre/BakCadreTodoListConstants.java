package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 后备干部待办列表常量
 */
public interface BakCadreTodoListConstants {
}
