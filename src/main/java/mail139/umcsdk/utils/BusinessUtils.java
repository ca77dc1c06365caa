/*
 * Exposes account operations such as user info, SMS codes, registration, login, password change,
 * QR codes, artifacts, keys and tokens as asynchronous calls. Each call builds a request entity
 * bound to a receiver that wraps the caller's callback, then runs it on its own thread through
 * RequestTask. Free login by SIM checks a per-IMSI token in PrefsStore, or sends an SMS and waits
 * on a broadcast receiver kept in a static field shared with unregisterReceivers. Auth tokens flow
 * through getAuthToken, getAuthTokenByType, getTokenBySim and loginWithAuthType into a chain of
 * step callbacks, starting with getPubKey.
 */
package mail139.umcsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.broadcastreceiver.SmsReceiver;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackUserInfo;
import mail139.umcsdk.interfaces.CallbackVerifyToken;
import mail139.umcsdk.net.CheckSmsCodeEntity;
import mail139.umcsdk.net.ConfirmQrCodeEntity;
import mail139.umcsdk.net.GetArtifactEntity;
import mail139.umcsdk.net.GetKsEntity;
import mail139.umcsdk.net.GetPubKeyEntity;
import mail139.umcsdk.net.GetUserInfoEntity;
import mail139.umcsdk.net.LoginEntity;
import mail139.umcsdk.net.ModifyPasswordEntity;
import mail139.umcsdk.net.RegisterEntity;
import mail139.umcsdk.net.RequestTask;
import mail139.umcsdk.net.SmsCodeEntity;
import mail139.umcsdk.net.VerifyQrCodeEntity;
import mail139.umcsdk.net.VerifyTokenEntity;
import mail139.umcsdk.net.ireceiverimpl.ArtifactReceiver;
import mail139.umcsdk.net.ireceiverimpl.CheckSmsCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.ConfirmQrCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.KsReceiver;
import mail139.umcsdk.net.ireceiverimpl.LoginReceiver;
import mail139.umcsdk.net.ireceiverimpl.ModifyPasswordReceiver;
import mail139.umcsdk.net.ireceiverimpl.PubKeyReceiver;
import mail139.umcsdk.net.ireceiverimpl.RegisterReceiver;
import mail139.umcsdk.net.ireceiverimpl.SmsCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.UserInfoReceiver;
import mail139.umcsdk.net.ireceiverimpl.VerifyQrCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.VerifyTokenReceiver;

public class BusinessUtils {
    static String cachedPhone = "";
    static String cachedToken = "";
    static String cachedUserId = "";
    static long trafficBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    /**
     * Shares the static receiver slot with smsSendReceiver: unregisterReceivers unregisters
     * whichever of the two is set and clears it.
     */
    public static SmsReceiver SmsReceiver;
    /**
     * Held statically so a later freeLogin or unregisterReceivers can unregister the receiver
     * registered by an earlier call.
     */
    private static SmsSendReceiver smsSendReceiver;
    /**
     * Set by getPubKey. Because it is an instance field, loginWithAuthType creates a fresh
     * BusinessUtils for each login.
     */
    AEntity pendingEntity;
    private static Handler handler = new Handler();

    public static void getUserInfo(Context context, String userName,
                                   CallbackUserInfo callbackUserInfo) {
        AEntity aEntity = new GetUserInfoEntity(context, userName,
                new UserInfoReceiver(callbackUserInfo));
        request(aEntity);
    }

    public static void sendSmsCode(Context context, String phone,
                                   int codeType, CallbackSMSCode callbackSMSCode) {
        AEntity aEntity = new SmsCodeEntity(context, phone, codeType,
                new SmsCodeReceiver(callbackSMSCode));
        request(aEntity);
    }

    public static void checkSmsCode(Context context, String phone,
                                    String code, CallbackCheckSMSCode callbackCheckSMSCode) {
        AEntity aEntity = new CheckSmsCodeEntity(context, phone, code,
                new CheckSmsCodeReceiver(callbackCheckSMSCode));
        request(aEntity);
    }

    public static void register(Context context, String phone, String code,
                                String password, CallbackRegister callbackRegister) {
        AEntity aEntity = new RegisterEntity(context, phone, code, password,
                new RegisterReceiver(callbackRegister));
        request(aEntity);
    }

    public static void login(Context context, String phone, String password, CallbackLogin callbackLogin) {
        AEntity aEntity = new LoginEntity(context, phone, password,
                new LoginReceiver(callbackLogin));
        request(aEntity);
    }

    /**
     * Either answers at once from a cached per-IMSI token, or starts an SMS send whose outcome
     * reaches callbackFreeLogin through SmsSendReceiver rather than through this method.
     */
    public static void freeLogin(Context context, CallbackFreeLogin callbackFreeLogin) {
        // The concatenation makes the value a non-null String, so the equals checks below cannot
        // throw.
        String imsi = "" + SimInfo.getInstance(context).getImsi();
        Logger.d("doFreeLogin IMSI:", imsi);
        if ("".equals(imsi)) {
            callbackFreeLogin.onError("error");
        } else {
            // Token and save time are stored under keys suffixed with the IMSI, so each SIM has
            // its own cache entry.
            String token = PrefsStore.getInstance().getString(context, "KEY_IMSI" + imsi);
            long time = PrefsStore.getInstance().getLong(context, "KEY_IMSI_TIME" + imsi);
            // a stored login stays valid for 23 hours
            if ("".equals(token) || System.currentTimeMillis() - time >= 23 * 60 * 60 * 1000) {
                if (SimStateUtil.getSimState(context) == 1) {
                    callbackFreeLogin.onError("805");
                    return;
                }
                if (!PermissionChecker.getInstance(context).hasPermission(Manifest.permission.SEND_SMS)) {
                    Logger.w("", "no permission SEND_SMS");
                    callbackFreeLogin.onError("808");
                    return;
                }
                // Clears any earlier receivers so only one send listener is registered at a time.
                unregisterReceivers(context);
                smsSendReceiver = new SmsSendReceiver(context, callbackFreeLogin);
                // Registering before sendSms ensures the sent_sms_action broadcast is not missed
                // when the send completes quickly.
                context.registerReceiver(smsSendReceiver, new IntentFilter("sent_sms_action"));
                SmsSender.getInstance(context).sendSms();
            } else {
                // Succeeds without any network request.
                callbackFreeLogin.onSuccess(true, "000", "", imsi);
            }
        }
    }

    public static void getArtifact(Context context, String account, String token, CallbackGetArtifact callbackGetArtifact) {
        AEntity aEntity = new GetArtifactEntity(context, account, token, new ArtifactReceiver(callbackGetArtifact));
        request(aEntity);
    }

    public static void modifyPassword(Context context, String account, String oldPassword, String newPassword, CallbackModifyPassword callbackModifyPassword) {
        AEntity aEntity = new ModifyPasswordEntity(context, account, oldPassword, newPassword, new ModifyPasswordReceiver(callbackModifyPassword));
        request(aEntity);
    }

    /**
     * Safe to call when nothing is registered. An exception from the first unregister is caught,
     * which skips the second unregister and leaves both fields set.
     */
    public static void unregisterReceivers(Context context) {
        Logger.i("umcsdk", "doUnRegisterReceiver : " + (smsSendReceiver != null));
        try {
            if (smsSendReceiver != null) {
                context.unregisterReceiver(smsSendReceiver);
                smsSendReceiver = null;
            }
            if (SmsReceiver != null) {
                context.unregisterReceiver(SmsReceiver);
                SmsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns immediately. The request runs on a newly started thread, one per call, with no
     * pooling or ordering between requests.
     */
    private static void request(AEntity aEntity) {
        startRequest(aEntity);
    }

    private static void startRequest(AEntity entity) {
        RequestTask requestTask = new RequestTask(entity);
        new Thread(new RequestRunnable(requestTask)).start();
    }

    public static void verifyQrCode(Context context, String phone, String musicId, String qrcode,
                                    CallbackQrCodeVertify callbackQrCodeVertify) {
        AEntity aEntity = new VerifyQrCodeEntity(context, phone, musicId, qrcode, new VerifyQrCodeReceiver(callbackQrCodeVertify));
        request(aEntity);
    }

    public static void confirmQrCode(Context context, String phone, String token, String qrcodeid,
                                     boolean isLogin, CallbackQrCodeConfirm callbackQrCodeConfirm) {
        AEntity aEntity = new ConfirmQrCodeEntity(context, phone, token, qrcodeid, isLogin,
                new ConfirmQrCodeReceiver(callbackQrCodeConfirm));
        request(aEntity);
    }

    /**
     * Unlike the other requests, this is an instance method. The wrapped callback fails with code
     * 801 unless key, reqId and timestamp are all non-empty. On success they are passed as the
     * fourth to sixth arguments and the rest are null.
     */
    public void getPubKey(Context context, String phone, String password, String terType, CallbackGetPubKey callback) {
        pendingEntity = new GetPubKeyEntity(context, phone, password, terType,
                new PubKeyReceiver(new IGetPubKeyCallback() {
                    @Override
                    public void onPubKey(String key, String reqId, String timestamp) {
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(reqId) || TextUtils.isEmpty(timestamp)) {
                            callback.onCallback(false, "801", "网络初始化异常", null, null, null, null, null);
                        } else {
                            callback.onCallback(true, "000", "", key, reqId, timestamp, null, null);
                        }
                    }
                })
        );
        request(pendingEntity);
    }

    /**
     * Note that GetKsEntity receives uniqueID before fetionNumber, the reverse of this method's
     * parameter order. KsReceiver also gets uniqueID.
     */
    public static void getKs(Context context, String phone, String reqId,
                             String pubkey, String fetionNumber, String uniqueID, CallbackGetKs callback) {
        AEntity aEntity = new GetKsEntity(context, phone, reqId, pubkey,
                uniqueID, fetionNumber,
                new KsReceiver(context, uniqueID, callback));
        request(aEntity);
    }

    /**
     * Runs in two stages. A token is first requested for the account, and AccountTokenCallback is
     * given accountDataCallback to carry on with the data request.
     */
    public static void getAccountUserData(Context context, final SsoAccount account, CallbackGetAccountUserData callback) {
        AccountDataCallback accountDataCallback = new AccountDataCallback(context, account, callback);
        SsoAccountManager.getInstance(context).requestToken(account, new AccountTokenCallback(context, accountDataCallback, callback));
    }

    /**
     * Starts a free login only to trigger the SMS send. The outcome goes to a new
     * FreeLoginCallback, not to any caller.
     */
    public static void initSmsSending(Context context) {
        FreeLoginCallback callback = new FreeLoginCallback();
        freeLogin(context, callback);
    }

    public static void getAuthToken(Context context, CallbackGetAuthToken callback) {
        // The auth type passed is a current-millisecond string, which is not "4" for any realistic
        // clock. So getTokenBySim skips its SMS branch on this path.
        getAuthTokenByType(context, "" + System.currentTimeMillis(), new AuthTokenCallback(callback, context));
    }

    /**
     * A null context throws before any callback is made. All other failures are reported through
     * the callback.
     */
    public static void getAuthTokenByType(Context context, String authType, CallbackGetAuthToken callback) {
        if (context == null) {
            throw new IllegalArgumentException("context mustn't be null");
        }
        getTokenBySim(context, authType, new TokenBySimCallback(authType, context, callback));
    }

    public static void getUserData(Context context, String requestId, CallbackGetAccountUserData callback) {
        // Fails early with 801 when there is no network, before looking up the current account.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onCallback(false, "801", "网络连接异常", null, null, null, null, null, null, null, null);
            return;
        }
        SsoAccount account = SsoAccountManager.getInstance(context).getCurrentAccount();
        UserDataCallback userDataCallback = new UserDataCallback(callback, context, account, requestId);
        if (account != null) {
            getAccountUserData(context, account, userDataCallback);
        } else {
            callback.onCallback(false, "802", "not acount, please relogin", null, null, null, null, null, null, null, null);
        }
    }

    /**
     * For auth type "4", SEND_SMS permission is required and an SMS send is started
     * asynchronously. Login then continues at once without waiting for it. A null authType throws
     * on the equals call.
     */
    static void getTokenBySim(final Context context, String authType, final CallbackGetAuthToken callback) {
        if (authType.equals("4")) {
            if (!PermissionChecker.getInstance(context).hasPermission(Manifest.permission.SEND_SMS)) {
                callback.onCallback(false, "808",
                        "PermissionException , 请添加android.permission.SEND_SMS 权限", null, null, null, null, null, null, null);
                return;
            }
            initSmsSending(context);
        }
        String username = SimInfo.getInstance(context).getImsi();
        if (TextUtils.isEmpty(username)) {
            callback.onCallback(false, "809", "未检测到SIM卡,请检查是否授予‘获取手机状态和身份权限’", null, null, null, null, null, null, null);
        } else {
            // The IMSI serves as both username and password, and a fresh timestamp is taken for
            // this login.
            loginWithAuthType(context, username, username, authType, "" + System.currentTimeMillis(), callback);
        }
    }

    /**
     * Returns code 807 when username or pwd is empty. Otherwise it starts the public-key request
     * at the head of a callback chain.
     */
    public static void loginWithAuthType(final Context context, String username, String pwd, String authType,
                                         String timestamp, final CallbackGetAuthToken callback) {
        Logger.d("BusinessUtils", "doLogin () : authType : " + authType);
        if (context == null) {
            throw new IllegalArgumentException("context mustn't be null");
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            callback.onCallback(false, "807",
                    "用户名或密码为空，如果是本机号码登陆，请检查权限", null, null, null, null, null, null, null);
            return;
        }
        // The callbacks are built in reverse of their run order because each step needs the next
        // one. The public-key step leads to the login step, and the login step leads to
        // getTokenCallback, which reports to the caller. getTokenCallback is also handed to the
        // public-key step directly.
        final LoginTokenCallback getTokenCallback = new LoginTokenCallback(callback, context, username, timestamp);
        LoginStepCallback loginStepCallback = new LoginStepCallback(context, getTokenCallback);
        PubKeyStepCallback pubKeyStepCallback = new PubKeyStepCallback(context, pwd, authType, loginStepCallback, getTokenCallback);
        BusinessUtils businessUtils = new BusinessUtils();
        // The auth type is passed in getPubKey's password parameter, and "999" in its terminal
        // type parameter.
        businessUtils.getPubKey(context, username, authType, "999", pubKeyStepCallback);
    }

    /**
     * Follows the same pattern as the other requests: an entity bound to a VerifyTokenReceiver
     * that wraps the callback, run asynchronously.
     */
    static void verifyToken(Context context, String phone,
                            String authType, String token, String visitorID,
                            String timeStamp, CallbackVerifyToken callback) {
        AEntity aEntity = new VerifyTokenEntity(context, phone, authType, token, visitorID, timeStamp,
                new VerifyTokenReceiver(callback));
        request(aEntity);
    }

}
