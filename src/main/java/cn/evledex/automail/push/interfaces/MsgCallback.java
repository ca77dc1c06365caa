package cn.evledex.automail.push.interfaces;

import cn.evledex.automail.push.model.PushMessage;

import java.util.List;

/**
 * 拉取消息的结果，在主线程回调。未到拉取时间时收到空列表
 */
public interface MsgCallback {
    void onMsgReceived(List<PushMessage> messages);

    void onMsgFailed(int errorCode, String errorMsg);
}
