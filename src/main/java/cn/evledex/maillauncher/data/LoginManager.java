/*
 * Logs a mail account in by POSTing form-encoded credentials over HttpURLConnection, optionally
 * through a configured HTTP proxy, with redirects turned off. It then reads the Location and
 * Set-Cookie headers of the reply. Each LoginManager instance holds one attempt's settings
 * (callback, short address, no-notify flag, mode flags) and the raw response headers. doLogin
 * stores those headers before handleLoginResponse parses them, so the two must run in that order.
 * A successful parse stores the cookie and the values pulled from it in UserSession and calls
 * onSuccess. A failure turns the redirect's "m=" parameter into an error code and message for
 * onError. Error tables, the last error code and the current skin are static and shared by all
 * instances.
 */
package cn.evledex.maillauncher.data;

import android.util.Log;

import cn.evledex.core.util.NetUtils;
import cn.evledex.core.net.proxy.ProxyManager;
import cn.evledex.core.net.proxy.ProxySettings;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.appupdate.DispatchResult;
import cn.evledex.maillauncher.appupdate.DispatchUrlResult;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.utils.DecriptUtil;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.MailWebViewClient;
import cn.evledex.net.http.post.PostRequest;

import com.richapm.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Instances come only from create(), because the constructor is private, so callback is never null
 * once an instance exists.
 */
public class LoginManager {
    /**
     * Both codes are reported through LoginCallback.onError. ERROR_TIMEOUT is used for every
     * transport failure (a non-200/302 status or any exception in doLogin), not only for real
     * timeouts.
     */
    public static final String ERROR_UNKNOWN = "-1";
    public static final String ERROR_TIMEOUT = "408";

    /**
     * Written by handleLoginResponse from a "cookiepartid…=" cookie and shared across all
     * instances; it keeps its old value when a login's cookies lack that pattern.
     */
    public static String currentSkin;

    private static final String LOG_TAG = "LoginUtils";

    /**
     * Both limits are 15,000 ms and apply separately to connecting and to each read of the login
     * POST.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Upper-case because handleLoginResponse upper-cases every header name before lookup, so
     * "Location" or "location" from the server both match.
     */
    private static final String LOCATION_HEADER = "LOCATION";
    private static final String SET_COOKIE_HEADER = "SET-COOKIE";

    // 输入验证码的错误码
    public static final List<String> captchaCodes = new ArrayList<String>();
    // 特殊错误码
    public static final List<String> specialCodes = new ArrayList<String>();
    // 错误计数
    public static int loginFailCount = 0;
    // 错误信息
    public static HashMap<String, String> errorMessages = new HashMap<String, String>();
    private static HashMap<String, String> extendedErrorMessages = new HashMap<String, String>();
    private static String lastErrorCode = "";
    private static String lastServerCode = "";


    static {
        // The two lists are filled once at class load; they are public and mutable, so every
        // caller shares and can change the same instances.
        captchaCodes.add("0");
        captchaCodes.add("11");
        captchaCodes.add("103");
        captchaCodes.add("104");
        captchaCodes.add("201");
        captchaCodes.add("202");
        captchaCodes.add("203");
        captchaCodes.add("204");
        captchaCodes.add("205");
        captchaCodes.add("999");
        captchaCodes.add("S025");
        specialCodes.add("1");
        specialCodes.add("S001");

        // handleLoginResponse looks up the code parsed from a failure redirect here; a code with
        // no entry yields a null message in onError.
        errorMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
        errorMessages.put("1", "用户名或密码错误，请重新输入,密码大小写必须正确。");
        errorMessages.put("2", "别名或手机号码不存在，请重新输入");
        errorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
        errorMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
        errorMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
        errorMessages.put("6", "操作错误次数达到了系统限制，请在30分钟后再试");
        errorMessages.put("7", "系统繁忙，请稍候重试");
        errorMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
        errorMessages.put("11", "您登录次数过于频繁，为保障安全，请输入图片验证码");
        errorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");

        errorMessages.put("100", "请输入别名或手机号码");
        errorMessages.put("101", "请输入邮箱密码");
        errorMessages.put("102", "邮箱密码不能超过30个字符");
        errorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
        errorMessages.put("104", "您输入的验证码不正确,请重新输入");
        errorMessages.put("201", "请输入验证码");
        errorMessages.put("202", "验证码错误，请重新输入");
        errorMessages.put("203", "验证码异常，请重试");
        errorMessages.put("204", "验证码已失效，请重新输入");
        errorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
        errorMessages.put("999", "系统繁忙，请稍候重试");
        errorMessages.put("23", "您已关闭139邮箱，如需继续使用，请至和通行证开启");


        // In this class hasErrorMessage only tests whether lastErrorCode or lastServerCode is a
        // key of this map; the values themselves are not read here.
        extendedErrorMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
        extendedErrorMessages.put("1", "您输入的用户名或密码错误，请重新输入");
        extendedErrorMessages.put("2", "别名或手机号码不存在，请重新输入");
        extendedErrorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
        extendedErrorMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
        extendedErrorMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
        extendedErrorMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
        extendedErrorMessages.put("11", "输错次数过多，请输入图片验证码");
        extendedErrorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");
        extendedErrorMessages.put("S025", "异地登录需要图片验证码");
        extendedErrorMessages.put("S026", "强制修改密码");


        extendedErrorMessages.put("100", "请输入别名或手机号码");
        extendedErrorMessages.put("101", "请输入邮箱密码");
        extendedErrorMessages.put("102", "邮箱密码不能超过30个字符");
        extendedErrorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
        extendedErrorMessages.put("104", "您输入的验证码不正确,请重新输入");
        extendedErrorMessages.put("201", "请输入验证码");
        extendedErrorMessages.put("202", "验证码错误，请重新输入");
        extendedErrorMessages.put("203", "验证码异常，请重试");
        extendedErrorMessages.put("204", "验证码已失效，请重新输入");
        extendedErrorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
        extendedErrorMessages.put("999", "系统繁忙，请稍候重试");

        // These codes map to the literal code string "S001" rather than to display text.
        extendedErrorMessages.put("S001", "S001");
        extendedErrorMessages.put("S003", "S001");
        extendedErrorMessages.put("S010", "S001");
        extendedErrorMessages.put("S006", "S001");
        extendedErrorMessages.put("S024", "S001");
        extendedErrorMessages.put("S219", "S001");
        extendedErrorMessages.put("S011", "S001");

        extendedErrorMessages.put("MW0005", "S001");
        extendedErrorMessages.put("MW0008", "S001");
        extendedErrorMessages.put("MW0009", "S001");
    }

    /**
     * All start false; while they stay false, buildLoginUrl keeps the default loginUrl and
     * handleLoginResponse uses the default success check.
     */
    private boolean isRdMode = false;
    private boolean isTsMode = false;
    private boolean isRd139Mode = false;
    private LoginCallback callback;

    /**
     * The platform default verifier, read once when the class loads.
     */
    public static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public String accountName;
    /**
     * Records only whether the HTTP exchange returned 200 or 302 ("SUCCESS") or another status
     * ("ERROR_SERVER"). The real login outcome goes to the callback, and an exception leaves this
     * field unchanged.
     */
    public String loginResult;
    /** 短地址 */
    private String shortAddr = null;
    /** 是否免推送 */
    private boolean notNotify = false;
    /** 登录url */
    private String loginUrl = "https://mail.10086.cn/Login/Login.ashx?" +
        "&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239" +
        "&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F" +
        "&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html";

    /**
     * Set by doLogin just before it calls handleLoginResponse, which reads it; it is per instance,
     * so two logins running at once on the same manager would overwrite each other's headers.
     */
    public Map<String, List<String>> responseHeaders;

    private LoginManager(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 创建登录管理器
     *
     * @param callback 登录回调
     */
    public static final LoginManager create(LoginCallback callback) {
        // A null callback becomes an EmptyLoginCallback, so later onSuccess/onError calls need no
        // null guard.
        callback = (callback == null) ? new EmptyLoginCallback() : callback;
        return new LoginManager(callback);
    }

    /**
     * Returns at once; the attempt runs in a LoginTask on a new, unpooled thread, so any callback
     * invoked by that work runs off the caller's thread.
     */
    public final void login(String accountName, String accountPassword) {
        MailLog.i("test", "login");
        Thread loginThread = new Thread(new LoginTask(this, accountName, accountPassword));
        loginThread.start();
    }

    /**
     * The task's constructor takes verifyAgentId before verifyCode, the reverse of this method's
     * parameter order, so keep that order if either signature changes.
     */
    public final void loginWithVerifyCode(String accountName, String accountPassword, String verifyCode, String verifyAgentId) {
        Thread loginThread = new Thread(new VerifyLoginTask(this, accountName, accountPassword, verifyAgentId, verifyCode));
        loginThread.start();
    }

    public final void loginWithSavedAccount() {
        final String accountName = UserUtils.getUserAccount();
        final String accountPassword = UserUtils.getUserPassword();

        // If either saved credential fails NetUtils.isValid, nothing starts and no callback is
        // invoked at all.
        if (!NetUtils.isValid(accountName) || !NetUtils.isValid(accountPassword))
            return;

        Thread loginThread = new Thread(new AutoLoginTask(this, accountName, accountPassword));
        loginThread.start();
    }

    /**
     * 设置url短地址
     */
    public LoginManager setShortAddr(String shortAddr) {
        // Strips a fixed URL prefix so only the path part is kept; a null argument throws
        // NullPointerException. A non-null shortAddr also changes how handleLoginResponse decides
        // success.
        this.shortAddr = shortAddr.replace("http://y.10086.cn", "");
        return this;
    }

    /**
     * 设置是否免推送
     */
    public LoginManager setNotNotify(boolean notNotify) {
        // Only ever forces the flag on for the URL; buildLoginUrl can also set it to true itself,
        // and the flag then stays true for this instance.
        this.notNotify = notNotify;
        return this;
    }

    /**
     * 进行登录
     */
    final void doLogin(String accountName, String postData, String verifyAgentId) {
        // Runs synchronously on the calling thread. It builds the URL, replaces the process-wide
        // SSL socket factory, opens an HTTP or HTTPS connection (proxied if configured), and POSTs
        // postData as UTF-8. On 200 or 302 it keeps the headers and hands over to
        // handleLoginResponse; every other path ends in onError(ERROR_TIMEOUT).
        URL url;
        HttpURLConnection conn = null;
        OutputStream os = null;

        try {
            // 构造登录url
            url = buildLoginUrl(accountName, verifyAgentId);
            MailLog.i("login Url: " + url);
            // 安装SSL套接字工厂
            installDefaultSslSocketFactory();

            Log.d(LOG_TAG, "URL:" + url);
            MailLog.i("test", "doLogin URL:" + url);
            // 代理
            ProxySettings proxySettings = ProxyManager.getInstance().getProxySettings();
            // If buildLoginUrl failed before creating any URL it returns null, and this call
            // throws a NullPointerException that the catch below reports as ERROR_TIMEOUT.
            if (url.getProtocol().toLowerCase().equals("https")) {
                MailLog.i("test", "https");
                HttpsURLConnection https;
                // The proxy is used only when settings exist and the host passes NetUtils.isValid;
                // it is always treated as an HTTP proxy, for https URLs as well.
                if (proxySettings != null && NetUtils.isValid(proxySettings.host)) {
                    https = (HttpsURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress(proxySettings.host, proxySettings.port))));
                } else {
                    https = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                }

                // The verifier was captured from HttpsURLConnection when this class loaded, so a
                // default set later elsewhere in the process is not picked up here.
                https.setHostnameVerifier(defaultHostnameVerifier);
                conn = https;
            } else {
                MailLog.i("test", "http");
                if (proxySettings != null && NetUtils.isValid(proxySettings.host)) {
                    conn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxySettings.host, proxySettings.port))));
                } else {
                    conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                }
            }

            // For a captcha retry the agent id goes in as an "agentid=…;" cookie, in addition to
            // the verifyAgentId form field built by buildVerifyPostData.
            if (verifyAgentId != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("agentid=");
                sb.append(verifyAgentId);
                sb.append(";");
                conn.addRequestProperty("Cookie", sb.toString());
            }

            // Redirects must stay off: the server signals the outcome through a 302 Location
            // header, which handleLoginResponse reads. If redirects were followed, that header
            // would be lost.
            conn.setInstanceFollowRedirects(false);
            conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // getOutputStream starts the connection, so all request properties and the method must
            // be set before this line.
            os = conn.getOutputStream();


            Log.d(LOG_TAG, "postData length:" + (postData == null ? 0 : postData.length()));
            // With null postData nothing is written and an empty POST body is sent.
            if (postData != null) {
                byte[] data = postData.getBytes("UTF-8");
                os.write(data, 0, data.length);
                os.flush();
            }

            // 处理登录响应
            final int httpResponseCode = conn.getResponseCode();
            Log.d(LOG_TAG, "doLogin|HttpResponseCode:" + httpResponseCode);
            // 302 is the expected login reply; 200 is also passed on, but without a Location
            // header handleLoginResponse ends in onError(ERROR_UNKNOWN, null).
            if (httpResponseCode == HttpURLConnection.HTTP_OK || httpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // 获取返回的cookie
                responseHeaders = conn.getHeaderFields();
                MailLog.i("test", "receiveHeaders: " + responseHeaders.keySet());
                handleLoginResponse(accountName);
                loginResult = "SUCCESS";
            } else {
                // Any other status, such as 500, is reported with the same code and text as a
                // network failure.
                loginResult = "ERROR_SERVER";
                callback.onError(ERROR_TIMEOUT, "网络不给力，请稍后再试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MailLog.i("test", "Exception: " + e.toString());
            // Catches failures from URL building, connecting, writing and reading alike, so a
            // malformed URL also looks like a timeout to the caller.
            callback.onError(ERROR_TIMEOUT, "网络不给力，请稍后再试");
        } finally {
            // Runs on every path, including after handleLoginResponse has already invoked the
            // callback.
            closeQuietly(os, conn);
        }
    }

    /**
     * Close errors are only printed; disconnect releases the connection, so a caller never sees an
     * exception from cleanup.
     */
    private static void closeQuietly(OutputStream outputStream, HttpURLConnection connection) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    // 在后台线程中执行请求
    public final static void fetchLoginPage(LoginCallback callback) {
        // The LoginCallback is wrapped in a LoginDispatchListener inside a DispatchResult, and the
        // PostRequest runs on a new thread through PostRunnable, so this method returns before any
        // result arrives.
        DispatchResult dispatchResult = new DispatchResult(new LoginDispatchListener(callback));
        PostRequest postRequest = new PostRequest(dispatchResult);
        Thread thread = new Thread(new PostRunnable(postRequest));
        thread.start();
    }

    // 在后台线程中执行请求
    public final static void fetchAccountInfo(LoginCallback callback) {
        // Same pattern as fetchLoginPage but with DispatchUrlResult, LoginDispatchUrlListener and
        // PostUrlRunnable.
        DispatchUrlResult dispatchUrlResult = new DispatchUrlResult(new LoginDispatchUrlListener(callback));
        PostRequest postRequest = new PostRequest(dispatchUrlResult);
        Thread thread = new Thread(new PostUrlRunnable(postRequest));
        thread.start();
    }

    /**
     * 构造登录请求
     */
    final static String buildLoginPostData(String accountName, String accountPassword) {
        StringBuilder loginContent = new StringBuilder();
        try {
            // The password is never sent as given: a fixed prefix is joined to it and the result
            // passed through DecriptUtil.SHA1, and that output is what goes in the Password field.
            String encPwd = DecriptUtil.SHA1("fetion.com.cn:" + accountPassword);
            // The result has the shape "UserName=<enc>&Password=<enc>&auto=1&authType=2"; an
            // account such as a@b is encoded as "a%40b".
            loginContent.append(URLEncoder.encode("UserName", "UTF-8")).append("=")
                .append(URLEncoder.encode(accountName, "UTF-8"));
            loginContent.append("&");
            loginContent.append(URLEncoder.encode("Password", "UTF-8")).append("=")
                .append(URLEncoder.encode(encPwd, "UTF-8"));
            loginContent.append("&");
            loginContent.append(URLEncoder.encode("auto", "UTF-8")).append("=")
                .append(URLEncoder.encode("1", "UTF-8"));
            loginContent.append("&");
            loginContent.append(URLEncoder.encode("authType", "UTF-8")).append("=")
                .append(URLEncoder.encode("2", "UTF-8"));
        } catch (Exception e) {
            // On an exception (for example a null account name) the fields appended so far are
            // still returned, so the body can be partial.
            e.printStackTrace();
        }
        return loginContent.toString();
    }

    /**
     * 构造验证码登录请求
     */
    final static String buildVerifyPostData(String accountName, String accountPassword, String verifyCode, String verifyAgentId) {
        // Starts from the plain login body and appends "&VerifyCode=…&verifyAgentId=…"; a null
        // verifyCode or verifyAgentId stops the append at that field.
        StringBuilder loginContent = new StringBuilder(buildLoginPostData(accountName, accountPassword));
        try {
            loginContent.append("&");
            loginContent.append(URLEncoder.encode("VerifyCode", "UTF-8")).append("=")
                .append(URLEncoder.encode(verifyCode, "UTF-8"));
            loginContent.append("&");
            loginContent.append(URLEncoder.encode("verifyAgentId", "UTF-8")).append("=")
                .append(URLEncoder.encode(verifyAgentId, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginContent.toString();
    }

    /**
     * 处理登陆响应信息，抓取登录成功后的cookie数据
     */
    private final void handleLoginResponse(String accountName) {
        // Without headers the method skips straight to the final onError(ERROR_UNKNOWN, null).
        if (responseHeaders != null) {
            try {
                boolean isLoginSuccess = false;

                // getHeaderFields also reports the status line under a null key; it is stored
                // under "NULL" so that upper-casing the name cannot throw.
                Map<String, List<String>> upperCaseHeaders = new HashMap<String, List<String>>();
                // 遍历字段
                for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                    if (null == entry.getKey()) {
                        // 键为空时以NULL存储
                        upperCaseHeaders.put("NULL", entry.getValue());
                    } else {
                        upperCaseHeaders.put(entry.getKey().toUpperCase(), entry.getValue());
                    }
                }

                // 检查登录状态
                String redirectUrl = upperCaseHeaders.get(LOCATION_HEADER).get(0);

                // The line above throws a NullPointerException, caught by the outer handler, when
                // there is no Location header, so a missing header becomes onError(ERROR_UNKNOWN,
                // null).
                if (redirectUrl != null) {
                    MailLog.i("test", "redirectUrl: " + redirectUrl);
                    // The match is case-insensitive: both sides are upper-cased before contains is
                    // called.
                    if (isRdMode) {
                        isLoginSuccess = redirectUrl.toUpperCase()
                            .contains("http://ipad.mail.10086rd.cn:8082/html/welcome.html".toUpperCase());
                    } else if (isTsMode) {
                        isLoginSuccess = redirectUrl.toUpperCase()
                            .contains("http://ipad.mail.10086ts.cn:18082/ipad/ipad.html".toUpperCase());
                    } else if (null != shortAddr) {
                        MailLog.i("test", "targetMailParam: " + shortAddr);
                        // With a short address set, any redirect that lacks "&m=" counts as
                        // success, rather than a match on a fixed welcome URL.
                        isLoginSuccess = !redirectUrl.contains("&m=");
                    } else {
                        isLoginSuccess = redirectUrl.toUpperCase()
                            .contains("html5.mail.10086.cn/html/welcome.html".toUpperCase());
                    }
                }

                // Clearing the codes makes hasErrorMessage false until the next failure.
                if (isLoginSuccess) {
                    MailLog.i("test", "isLoginSuccess");
                    lastServerCode = "";
                    lastErrorCode = "";
                    // 登录成功
                    // 抓取登录成功后的cookie数据
                    List<String> cookies = upperCaseHeaders.get(SET_COOKIE_HEADER);
                    // Success without any Set-Cookie header invokes no onSuccess and falls through
                    // to the closing onError(ERROR_UNKNOWN, null).
                    if (cookies != null) {
                        StringBuffer cookie = new StringBuffer();
                        for (String s : cookies) {
                            cookie.append(s);
                            cookie.append(";");
                        }
                        // 保存会话信息
                        UserSession.setCookie(cookie.toString());
                        // The stored cookie is every Set-Cookie value followed by ";", so two
                        // values "a=1; path=/" and "b=2" become "a=1; path=/;b=2;".
                        MainActivity.loginCookie = cookie.toString();
                        MailLog.i("test", "cookie length: " + cookie.length());
                        // 提取Os_Sso_Sid
                        for (String s : cookies) {
                            // Each loop below keeps the first cookie with a match. The value runs
                            // from just after the key to the next ";", so a cookie whose value
                            // ends the string without a ";" is skipped.
                            final String key = "Os_SSo_Sid=";
                            int sidIndex = s.indexOf(key);
                            if (sidIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", sidIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            UserSession.setSid(s.substring(sidIndex + key.length(), endIndex));
                            break;
                        }

                        // 提取Os_SSO_ + Sid
                        final String key = "Os_SSO_" + UserSession.getSid() + "=";
                        // This key is built from the sid stored by the loop above, so the sid loop
                        // must run first.
                        for (String s : cookies) {

                            int sidIndex = s.indexOf(key);
                            if (sidIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", sidIndex);
                            if (endIndex == -1) {
                                continue;
                            }
                            UserSession.setSsoValue(s.substring(sidIndex + key.length(), endIndex));
                            break;
                        }

                        //提取RMKEY
                        for (String s : cookies) {
                            final String rmKey = "RMKEY=";
                            int keyIndex = s.indexOf(rmKey);
                            if (keyIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", keyIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            UserSession.setRmKey(s.substring(keyIndex + rmKey.length(), endIndex));
                            break;
                        }

                        //提取userData
                        for (String s : cookies) {
                            final String userDataKey = "UserData=";
                            int keyIndex = s.indexOf(userDataKey);
                            if (keyIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", keyIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            UserSession.setUserData(s.substring(keyIndex + userDataKey.length(), endIndex));
                            break;
                        }

                        //提取CookiePartId
                        for (String s : cookies) {
                            // Matched case-sensitively in lower case, unlike the login-number
                            // lookup further down.
                            final String partIdKey = "cookiepartid=";
                            int keyIndex = s.indexOf(partIdKey);
                            if (keyIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", keyIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            UserSession.setCookiePartId(s.substring(keyIndex + partIdKey.length(), endIndex));
                            break;
                        }

                        //提取uin
                        for (String s : cookies) {
                            final String uinKey = "uin=";
                            int uinIndex = s.indexOf(uinKey);
                            if (uinIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", uinIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            String uin = s.substring(uinIndex + uinKey.length(), endIndex);
                            MailLog.i("test", "save uin: " + uin);
                            // The uin is saved against the account name passed in, tying this
                            // number to that account in UserSession.
                            UserSession.saveAccount(accountName, uin);
                            UserSession.setUin(uin);
                            break;
                        }

                        // Example: in "cookiepartid12=3" the match starts at 0 and "=" is at 14,
                        // which is above 0+12+1, so the skin is "12". In "cookiepartid=3" or
                        // "cookiepartid1=3" the "=" sits at 12 or 13, and the cookie is skipped.
                        int skinBeginIndex = -1;
                        for (String cookieItem : cookies) {
                            MailLog.i("test", "cookieItem length: " + cookieItem.length());
                            skinBeginIndex = cookieItem.indexOf("cookiepartid");
                            MailLog.i("test", "skinStartIndex: " + skinBeginIndex);
                            if (skinBeginIndex == -1) {
                                continue;
                            }

                            int skinEndIndex = cookieItem.indexOf("=", skinBeginIndex);
                            if (skinEndIndex == -1 || skinEndIndex <= skinBeginIndex + "cookiepartid".length() + 1) {
                                continue;
                            }
                            currentSkin = cookieItem.substring(skinBeginIndex + "cookiepartid".length(), skinEndIndex);
                            MailLog.i("test", "skin: " + currentSkin);

                            UserSession.setSkin(currentSkin);
                            break;
                        }

                        //提取h5SkinPath
                        for (String s : cookies) {
                            // For "html5SkinPath=blue; path=/" the text between the first "="
                            // after the key and the next ";" gives "blue"; an empty value is not
                            // stored, but the loop still stops at this cookie.
                            if (s.contains("html5SkinPath")) {
                                MailLog.i("test", "cookieItem: " + s);
                                final String skinPathKey = "html5SkinPath";
                                int h5SkinPathIndex = s.indexOf(skinPathKey);
                                int equalsIndex = s.indexOf("=", h5SkinPathIndex);
                                MailLog.i("test", "skinBeginIndex: " + skinBeginIndex);
                                int skinEndIndex = s.indexOf(";", h5SkinPathIndex);
                                if (skinEndIndex == -1 || skinEndIndex <= equalsIndex) {
                                    continue;
                                }
                                String skinColor = s.substring(equalsIndex + 1, skinEndIndex);
                                MailLog.i("test", "skinColor: " + skinColor);
                                if (!StringUtil.isNullOrEmpty(skinColor)) {
                                    MailWebViewClient.html5Skin = skinColor;
                                    UserSession.setHtml5Skin(skinColor);
                                }
                                break;
                            }
                        }

                        //提取mid
                        final String midKey = "mid=";
                        // The mid is taken from the redirect URL, not a cookie: everything after
                        // "mid=" up to a newline or the end of the URL.
                        int midIndex = redirectUrl.indexOf(midKey);
                        if (midIndex != -1) {
                            String mid;
                            int midEndIndex = redirectUrl.indexOf("\n", midIndex);
                            if (midEndIndex != -1) {
                                mid = redirectUrl.substring(midIndex + midKey.length(), midEndIndex);
                            } else {
                                mid = redirectUrl.substring(midIndex + midKey.length());
                            }
                            MailLog.i("test", "mid: " + mid);
                            UserSession.setMid(mid);
                        }

                        //提取loginUserNumber
                        for (String s : cookies) {
                            final String numberKey = "LOGIN_USERNUMBER=";
                            // The key is found case-insensitively by searching an upper-cased
                            // copy. The offset is then applied to the original string, which works
                            // when upper-casing keeps the length, as with ASCII.
                            int numberIndex = s.toUpperCase().indexOf(numberKey);
                            if (numberIndex == -1) {
                                continue;
                            }

                            int endIndex = s.indexOf(";", numberIndex);
                            if (endIndex == -1) {
                                continue;
                            }

                            String loginUserNumber = s.substring(numberIndex + numberKey.length(), endIndex);
                            MailLog.i("test", "loginUserNumber: " + loginUserNumber);
                            UserSession.saveUserNumber(accountName, loginUserNumber);
                            break;
                        }

                        // Always true here, since create() never leaves callback null; the return
                        // skips the closing onError.
                        if (callback != null) {
                            callback.onSuccess(null);
                            return;
                        }
                    }
                } else {
                    // Reached on any redirect that fails the success check, including a missing
                    // Location value; redirectUrl.indexOf then throws and the inner catch reports
                    // ERROR_UNKNOWN.
                    Log.d(LOG_TAG, "FailUrl:" + redirectUrl);
                    // 抓取失败信息
                    try {
                        // From "...m=202&..." or a closing "...m=202" the slice "m=202" becomes
                        // "202"; if "m=" is missing, substring throws and ERROR_UNKNOWN is
                        // reported.
                        int start = redirectUrl.indexOf("m=");
                        int end = redirectUrl.indexOf("&", start);
                        if (end == -1) {
                            end = redirectUrl.length();
                        }
                        String errorCode = redirectUrl.substring(start, end).replace("m=", "");
                        Log.d(LOG_TAG, "errorCode:" + errorCode);
                        // 获取对应的错误信息
                        String errorMessage = errorMessages.get(errorCode);

                        // Stored statically so hasErrorMessage can later check it against
                        // extendedErrorMessages.
                        lastErrorCode = errorCode;
                        callback.onError(errorCode, errorMessage);
                        return;
                    } catch (Exception e) {
                        callback.onError(ERROR_UNKNOWN, "看来遇到点麻烦，请重新再试");
                        e.printStackTrace();
                        return;
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the failure-code parsing, such as the missing Location
                // header, and reports them with no message text.
                e.printStackTrace();
                callback.onError(ERROR_UNKNOWN, null);
                return;
            }
        }
        // Reached when there are no headers, or when success comes without cookies.
        if (callback != null) {
            callback.onError(ERROR_UNKNOWN, null);
        }
    }

    /**
     * 构造登录url
     */
    private URL buildLoginUrl(String accountName, String verifyAgentId) {
        // Each mode flag overwrites the loginUrl field with another endpoint, so after a mode URL
        // has been chosen the default one is gone for this instance.
        if (isRdMode) {
            loginUrl = "http://mail.10086rd.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239" +
                "&loginFailureUrl=http%3A%2F%2Fipad.mail.10086rd.cn:8082%2F" +
                "&loginSuccessUrl=http%3A%2F%2Fipad.mail.10086rd.cn:8082%2Fhtml%2Fwelcome.html";
        } else if (isTsMode) {
            loginUrl = "http://mail.10086ts.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239" +
                "&loginFailureUrl=http%3A%2F%2Fipad.mail.10086ts.cn:18082%2F" +
                "&loginSuccessUrl=http%3A%2F%2Fipad.mail.10086ts.cn:18082/ipad/ipad.html";
        } else if (isRd139Mode) {
            loginUrl = "http://mail.rd139cm.com/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239" +
                "&loginFailureUrl=http%3A%2F%2Fipad.mail.rd139cm.com%2F" +
                "&loginSuccessUrl=http%3A%2F%2Fipad.mail.rd139cm.com%2Fhtml%2Fwelcome.html";
        }
        URL url = null;

        try {
            if (verifyAgentId != null) {
                // "&v=1" is added only on a captcha retry, the same case in which doLogin sends
                // the agentid cookie.
                url = new URL(loginUrl + "&v=1");
            } else {
                url = new URL(loginUrl);
            }
            // "&ver=66" is joined to the short address before GBK encoding, so it reaches the
            // server inside the shortAddr value rather than as its own parameter.
            if (null != shortAddr) {
                MailLog.i("test", "targetMailParam: " + shortAddr);
                // 附加短地址参数
                url = new URL(url.toString() + "&shortAddr=" + URLEncoder.encode(shortAddr + "&ver=66", "GBK"));
            }

            // 判断是否已过免推超时
            if (!isLoginTimeExpired(accountName, System.currentTimeMillis())) {
                // A login within the no-notify window forces the flag on even if
                // setNotNotify(false) was called, and it stays on for later calls on this
                // instance.
                notNotify = true;
            }

            // The parameters end up in the order base URL, optional "&v=1", optional shortAddr,
            // optional "&isnotnotify=1".
            if (notNotify) {
                url = new URL(url.toString() + "&isnotnotify=1");
            }
        } catch (Exception e) {
            // An exception leaves url at its last good value, which may be null or may lack the
            // later parameters.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 设置免推送超时时间
     */
    public static void saveLoginTime(String account, long time) {
        // Uses the same per-account key as getLoginTime; the value is the time in milliseconds
        // that isLoginTimeExpired compares against.
        String key = buildLoginTimeKey(account);
        SharedPreferencesUtils.setValueInPrivateMode(key, time, "lt");
    }

    /**
     * 获取免推送超时时间
     */
    private static long getLoginTime(String account) {
        String key = buildLoginTimeKey(account);
        // An account with no saved time reads as 0, which for any real clock counts as expired.
        return SharedPreferencesUtils.getValueInPrivateMode("lt", key, 0L);
    }

    /**
     * 构造免推送超时时间key
     */
    private static String buildLoginTimeKey(String account) {
        // For account "alice" the key is "ltk_alice".
        return String.format("%s_%s", "ltk", account);
    }

    /**
     * 检测是否免推送超时
     */
    private static boolean isLoginTimeExpired(String account, long currentTime) {
        // The window is 7,200,000 ms (two hours). Example: saved 1,000,000 and now 7,300,000
        // differ by 6,300,000, which is less, so not expired and the no-notify flag is forced on;
        // at exactly 7,200,000 later it counts as expired.
        return (currentTime - getLoginTime(account)) >= 7200000L;
    }

    /**
     * 错误信息是否可用
     */
    public static boolean hasErrorMessage() {
        // Reads static codes shared by every instance, so the answer reflects the most recent
        // login by any manager.
        return extendedErrorMessages.containsKey(lastErrorCode) || extendedErrorMessages.containsKey(lastServerCode);
    }

    /**
     * 安装使用系统信任管理器的SSL套接字工厂
     */
    public static void installDefaultSslSocketFactory() {

        // 设为默认的SSL套接字工厂
        try {
            // getInstance can throw NoSuchAlgorithmException; any failure is only printed, and the
            // existing default factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make the context use the platform defaults for
            // both.
            sc.init(null, null, new SecureRandom());
            // This changes the default for every HttpsURLConnection created afterwards in the
            // process, not just the login connection, and it runs again on each doLogin.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
