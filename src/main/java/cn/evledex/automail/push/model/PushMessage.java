package cn.evledex.automail.push.model;

import cn.evledex.automail.lottery.model.LotteryInfo;

/**
 * 一条推送/拉取的消息：标题、内容、地址，及其 id 和 type（config 配置提醒，activity 抽奖活动）
 */
public class PushMessage extends LotteryInfo {
    public static final String TYPE_CONFIG = "config";
    public static final String TYPE_ACTIVITY = "activity";

    private String id;
    private String type;

    public PushMessage(String id, String type, String title, String content, String url) {
        super(title, content, url);
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
