/*
 * Sends research notifications through the platform message center and updates the matching
 * research records. Start notices also rewrite the recipients of each research task for the plan
 * and organization. Reminders stamp an urgent time on a task row and on each plan id in the
 * message. The titles and entity numbers come from the implemented MsgSceneFieldConstants
 * interface. Each message is sent before its records are saved, so a failed save does not undo a
 * notice already sent.
 */
package kd.sihc.soebs.business.application.msg;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.MsgSceneFieldConstants;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

/**
 * 调研消息发送：启动调研通知与催办
 */
public class SendMessageService implements MsgSceneFieldConstants {

    /**
     * Static helpers are shared by all instances. They hold no per-call state.
     */
    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");
    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");
    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * 启动调研：每个调研单位的接收人收到一条方案消息，并记为该单位调研任务的接收人（催办时发给他们）
     */
    public void startResearchSendMsg(List<MessageContentDO> messages) {
        for (MessageContentDO content : messages) {
            // The message is linked to the plan id, so opening it resolves against the
            // start-research entity.
            send(content, START_RESEARCH_ENTITY, content.getPlanId(), START_RESEARCH_TITLE);
            DynamicObject[] tasks = TASK_HELPER.query("id,recipient", new QFilter[]{new QFilter("researchplan.id", "=", content.getPlanId()),
                    new QFilter("adminorg.id", "=", content.getOrgId())});
            // Users are loaded once per message and attached to every matching task, not looked up
            // per task.
            DynamicObject[] users = USER_HELPER.query("id,name,person", new QFilter[]{new QFilter("id", "in", content.getUserIds())});
            for (DynamicObject task : tasks) {
                DynamicObjectCollection recipient = task.getDynamicObjectCollection("recipient");
                // Clearing first replaces the recipient list instead of appending, so sending the
                // start notice again leaves no duplicate recipients.
                recipient.clear();
                for (DynamicObject user : users) {
                    // fbasedataid is the base data slot of each multi-select recipient row, filled
                    // with the loaded user object.
                    recipient.addNew().set("fbasedataid", user);
                }
            }
            // All tasks for the plan and organization are saved in one batch per message.
            TASK_HELPER.save(tasks);
        }
    }

    /**
     * 催办：每个任务的接收人收到一条催办消息，并记下任务与方案的催办时间
     */
    public void researchUrgSendMsg(List<MessageContentDO> messages) {
        // One timestamp is taken before the loop, so every row stamped in a single call gets the
        // same urgent time.
        Date now = new Date();
        for (MessageContentDO content : messages) {
            send(content, RESEARCH_URGENT_ENTITY, content.getPlanId(), RESEARCH_URGENT_TITLE);
            stamp(TASK_HELPER, content.getPlanId(), now);
            // Each id in getBusObjId is stamped on the plan entity in addition to the single task
            // stamp above.
            for (Long planId : content.getBusObjId()) {
                stamp(PLAN_HELPER, planId, now);
            }
        }
    }

    /**
     * The title is a format pattern filled with the plan name. The user ids, content and business
     * id are copied from the content object.
     */
    private void send(MessageContentDO content, String entity, Long bizDataId, String title) {
        MessageInfo message = new MessageInfo();
        message.setUserIds(content.getUserIds());
        message.setTitle(String.format(title, content.getPlanName()));
        message.setContent(content.getMessageContent());
        message.setEntityNumber(entity);
        message.setBizDataId(bizDataId);
        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * Loads one row by primary key. If no row has that id, nothing is written and no error is
     * raised.
     */
    private void stamp(HRBaseServiceHelper helper, Long id, Date now) {
        DynamicObject row = helper.loadSingle(id);
        if (row != null) {
            row.set("urgenttime", now);
            helper.saveOne(row);
        }
    }
}
