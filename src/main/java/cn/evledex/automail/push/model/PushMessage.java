package cn.evledex.automail.push.model;

/**
 * 一条推送/拉取的消息。type 为 config（配置提醒）或 activity（抽奖活动）
 */
public class PushMessage {
    public static final String TYPE_CONFIG = "config";
    public static final String TYPE_ACTIVITY = "activity";

    private String id;
    private String type;
    private String title;
    private String content;
    private String url;

    public PushMessage(String id, String type, String title, String content, String url) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
