// Stand-in of the platform's data lock request (kd.bos) for running the plugins here.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String entityKey;
    private final String operationKey;

    /**
     * This stub keeps no groupId, netCtrlId, isStrict or client, unlike the platform.
     */
    public MutexLockInfo(String dataObjId, String groupId, String netCtrlId, String entityKey, String operationKey,
                         boolean isStrict, String client) {
        this.dataObjId = dataObjId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
