package kd.sihc.soebs.business.application.msg;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.MsgSceneFieldConstants;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

/**
 * 调研消息发送：启动调研通知与催办
 */
public class SendMessageService implements MsgSceneFieldConstants {

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("soebs_researchtask");
    private static final HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("soebs_researchplan");

    /**
     * 启动调研：每个调研单位的接收人收到一条方案消息
     */
    public void startResearchSendMsg(List<MessageContentDO> messages) {
        for (MessageContentDO content : messages) {
            send(content, START_RESEARCH_ENTITY, content.getPlanId(), START_RESEARCH_TITLE);
        }
    }

    /**
     * 催办：每个任务的接收人收到一条催办消息，并记下任务与方案的催办时间
     */
    public void researchUrgSendMsg(List<MessageContentDO> messages) {
        Date now = new Date();
        for (MessageContentDO content : messages) {
            send(content, RESEARCH_URGENT_ENTITY, content.getPlanId(), RESEARCH_URGENT_TITLE);
            stamp(TASK_HELPER, content.getPlanId(), now);
            for (Long planId : content.getBusObjId()) {
                stamp(PLAN_HELPER, planId, now);
            }
        }
    }

    private void send(MessageContentDO content, String entity, Long bizDataId, String title) {
        MessageInfo message = new MessageInfo();
        message.setUserIds(content.getUserIds());
        message.setTitle(String.format(title, content.getPlanName()));
        message.setContent(content.getMessageContent());
        message.setEntityNumber(entity);
        message.setBizDataId(bizDataId);
        MessageCenterServiceHelper.sendMessage(message);
    }

    private void stamp(HRBaseServiceHelper helper, Long id, Date now) {
        DynamicObject row = helper.loadSingle(id);
        if (row != null) {
            row.set("urgenttime", now);
            helper.saveOne(row);
        }
    }
}
