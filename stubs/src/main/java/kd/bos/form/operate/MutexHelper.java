// Stand-in of the platform's mutex service (kd.bos) for running the plugins here: locks are rows of the store entity bos_datalock {objectid, operationkey, entitykey, user, pageid}.
package kd.bos.form.operate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.host.Host;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;

public final class MutexHelper {
    private static final String ENTITY = "bos_datalock";

    private MutexHelper() {
    }

    private static List<DynamicObject> locks(String entity, String operation, String id) {
        return Store.query(ENTITY, new QFilter("objectid", "=", id), new QFilter("operationkey", "=", operation),
                new QFilter("entitykey", "=", entity));
    }

    /** Locks (entity, pk, operation) for the view; refused, with the reason in errInfo, when another user holds it. */
    public static boolean require(IFormView view, String entityKey, Object pk, String operationKey, boolean isStrict, StringBuilder errInfo) {
        String id = String.valueOf(pk);
        if (heldByOther(locks(entityKey, operationKey, id), entityKey, operationKey, id, errInfo)) {
            return false;
        }
        lock(entityKey, operationKey, id, view);
        return true;
    }

    /** Takes the lock for the current user; one held by another user refuses, with its holder in the message. */
    public static boolean require(MutexLockInfo info, StringBuilder message) {
        List<DynamicObject> held = locks(info.getEntityKey(), info.getOperationKey(), info.getDataObjId());
        if (heldByOther(held, info.getEntityKey(), info.getOperationKey(), info.getDataObjId(), message)) {
            return false;
        }
        if (held.isEmpty()) {
            lock(info.getEntityKey(), info.getOperationKey(), info.getDataObjId(), null);
        }
        return true;
    }

    /** Whether another user holds one of the locks: then the refusal, with its holder, goes into the message. */
    private static boolean heldByOther(List<DynamicObject> held, String entity, String operation, String id, StringBuilder message) {
        for (DynamicObject lock : held) {
            if (lock.getLong("user.id") != Host.getUserId()) {
                message.append(ResManager.loadKDString("%s正在编辑该数据。", "MutexHelper_0", "bos-form-business", lock.getString("user.name")));
                HostLog.add("lock refused: " + entity + " " + operation + " " + id);
                return true;
            }
        }
        return false;
    }

    /** A lock row for the current user (and the view's page, when a view takes it). */
    private static void lock(String entity, String operation, String id, IFormView view) {
        DynamicObject lock = new DynamicObject(new DynamicObjectType(ENTITY));
        lock.set("objectid", id);
        lock.set("operationkey", operation);
        lock.set("entitykey", entity);
        DynamicObject user = Store.find("bos_user", Host.getUserId());
        lock.set("user", user == null ? Host.getUserId() : user);
        if (view != null) {
            lock.set("pageid", view.getPageId());
        }
        Store.save(ENTITY, lock);
        HostLog.add("locked: " + entity + " " + id + " " + operation);
    }

    /** Releases every lock the view holds. */
    public static void release(IFormView view) {
        for (DynamicObject lock : Store.query(ENTITY, new QFilter("pageid", "=", view.getPageId()))) {
            Store.delete(ENTITY, lock.getPkValue());
            HostLog.add("released: " + lock.getString("entitykey") + " " + lock.getString("objectid") + " " + lock.getString("operationkey"));
        }
    }

    /** Releases the lock the current user holds on (entity, operation, id); another user's lock stays. */
    public static boolean release(String entity, String operation, String id) {
        List<DynamicObject> held = locks(entity, operation, id);
        held.removeIf(lock -> lock.getLong("user.id") != Host.getUserId());
        for (DynamicObject lock : held) {
            Store.delete(ENTITY, lock.getPkValue());
            HostLog.add("released: " + entity + " " + id + " " + operation);
        }
        return !held.isEmpty();
    }
}
