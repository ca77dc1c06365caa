package cn.evledex.automail.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.autofill.AutoFillManager;
import cn.evledex.automail.autofill2.AutoFillSettingsHelper;
import cn.evledex.automail.log.Logger;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.push.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取消息（按上次拉取的 id、时间及间隔）并处理推送消息
 */
public class PushManager {
    private static final long HOUR = 60 * 60 * 1000L;
    private static PushManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void fetchMessages(Context context, MsgCallback callback) {
        fetch(context, callback, false);
    }

    public void fetchActivityMessages(Context context, MsgCallback callback, boolean isActivity) {
        fetch(context, callback, isActivity);
    }

    /**
     * Asks for the messages after the last id, at most once per pull rate (hours); earlier calls
     * get an empty list without a request.
     */
    private void fetch(final Context context, final MsgCallback callback, boolean isActivity) {
        final AutoFillSettingsHelper settings = AutoFillSettingsHelper.getInstance();
        long nextTime = settings.getPullMsgLastTime(context) + settings.getPullMsgRate(context) * HOUR;
        if (System.currentTimeMillis() < nextTime) {
            Logger.log("pull too early, next at " + nextTime);
            callback.onMsgReceived(new ArrayList<PushMessage>());
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("lastId", settings.getPullMsgLastId(context));
            body.put("activity", isActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AutoFillManager.getInstance().request(context, "messages", body, new AutoFillManager.Answer() {
            @Override
            public void onAnswer(final JSONObject answer) {
                final int code = answer.optInt("code", -1);
                final List<PushMessage> messages = new ArrayList<PushMessage>();
                if (code == 0) {
                    JSONArray array = answer.optJSONArray("messages");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        PushMessage message = PushMessageParser.getInstance().parse(array.optJSONObject(i));
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    settings.setPullMsgRate(context, answer.optInt("rate"));
                    settings.savePullMsgLastId(context, messages.isEmpty()
                            ? settings.getPullMsgLastId(context) : messages.get(messages.size() - 1).getId());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            callback.onMsgReceived(messages);
                        } else {
                            callback.onMsgFailed(code, answer.optString("msg"));
                        }
                    }
                });
            }
        });
    }

    /**
     * A config message shows the config notification, an activity message the lottery
     * notification; other types are ignored.
     */
    public void handlePushMessage(Context context, PushMessage message) {
        if (PushMessage.TYPE_CONFIG.equals(message.getType())) {
            NativeMailActivationSDK.getInstance().showConfigNotify(context);
        } else if (PushMessage.TYPE_ACTIVITY.equals(message.getType())) {
            NativeMailActivationSDK.getInstance().showActivityNotify(context, message);
        } else {
            Logger.log("unknown push message type " + message.getType());
        }
    }
}
