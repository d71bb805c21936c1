// Stand-in of the platform's message center (kd.bos) for running the plugins here: a sent message is kept as a row of the store entity host_message and shown by the console.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject();
        row.set("userids", message.getUserIds());
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        Object id = Store.save("host_message", row);
        HostLog.add("message to users " + message.getUserIds() + " on " + message.getEntityNumber() + " " + message.getBizDataId()
                + ": " + message.getTitle() + " | " + message.getContent());
        return (Long) id;
    }
}
