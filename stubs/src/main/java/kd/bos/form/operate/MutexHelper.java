// Stand-in of the platform's data lock (kd.bos) for running the plugins here: locks are rows of the store entity bos_datalock {objectid, operationkey, entitykey, user}.
package kd.bos.form.operate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.host.Host;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;

public final class MutexHelper {
    public static final String LOCKS = "bos_datalock";

    private MutexHelper() {
    }

    private static List<DynamicObject> locks(String entity, String operation, String id) {
        return Store.query(LOCKS, new QFilter("objectid", "=", id), new QFilter("operationkey", "=", operation),
                new QFilter("entitykey", "=", entity));
    }

    /** Takes the lock for the current user; one held by another user refuses, with its holder in the message. */
    public static boolean require(MutexLockInfo info, StringBuilder message) {
        List<DynamicObject> held = locks(info.getEntityKey(), info.getOperationKey(), info.getDataObjId());
        if (!held.isEmpty()) {
            if (held.get(0).getLong("user.id") == Host.getUserId()) {
                return true;
            }
            message.append(ResManager.loadKDString("%s正在编辑该数据。", "MutexHelper_0", "bos-form-business", held.get(0).getString("user.name")));
            HostLog.add("lock refused: " + info.getEntityKey() + " " + info.getOperationKey() + " " + info.getDataObjId());
            return false;
        }
        DynamicObject lock = new DynamicObject(new DynamicObjectType(LOCKS));
        lock.set("objectid", info.getDataObjId());
        lock.set("operationkey", info.getOperationKey());
        lock.set("entitykey", info.getEntityKey());
        DynamicObject user = Store.find("bos_user", Host.getUserId());
        lock.set("user", user == null ? Host.getUserId() : user);
        Store.save(LOCKS, lock);
        HostLog.add("locked: " + info.getEntityKey() + " " + info.getOperationKey() + " " + info.getDataObjId());
        return true;
    }

    public static boolean release(String entity, String operation, String id) {
        int n = Store.delete(LOCKS, locks(entity, operation, id).stream().map(DynamicObject::getPkValue).toArray());
        if (n > 0) {
            HostLog.add("unlocked: " + entity + " " + operation + " " + id);
        }
        return n > 0;
    }
}
