/*
 * Links the mail web pages to the hosting WebViewActivity. It decides which URLs the WebView loads
 * itself, shows or hides native parts (bottom menu, drawer, title), and reads the cookie after
 * each page to pick up the skin and the session sid. Skin colours and drawable ids live in static
 * fields, so all instances and callers share one copy; getColorFromSkin and initSkin fill them. A
 * login page start schedules a 500 ms one-shot timer that posts MSG_WEBVIEW_TIMEOUT to the
 * handler, and any later page start cancels it. A finished page on the mail host without a valid
 * session cookie logs the user out and finishes the activity.
 */
package cn.evledex.maillauncher.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.evledex.maillauncher.data.UserSession;
import cn.evledex.maillauncher.fragment.ExitAppDialogFragment;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;

import com.richapm.agent.android.instrumentation.EvleDexWebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import mail139.launcher.R;

public class MailWebViewClient extends EvleDexWebViewClient implements ExitAppDialogFragment.ExitDialogListener {

	private WebViewActivity mActivity;
	private WebView mailWebView;
	/**
	 * Set to the first finished-page cookie that contains Os_SSo_Sid; isQuery then keeps later
	 * pages from replacing it unless something resets the flag.
	 */
	public static String cookieWebView = null;
	public static boolean isQuery = false; // cookie是否查询过
	/**
	 * getSkinFromCookie sets this to true when it sees a new skin; nothing in this class clears
	 * it.
	 */
	public static boolean isSkinChange = false; //皮肤切换
	/**
	 * The last skin name read from a cookie. getSkinFromCookie calls equals on it, so it must be
	 * set before the first cookie that carries a skin path arrives.
	 */
	public static String html5Skin; // html5皮肤

	/**
	 * These hold resolved colour ints, and the image fields below hold drawable ids. Only
	 * getColorFromSkin and initSkin write them.
	 */
	public static int skinBgColor; // 皮肤背景色
	public static int skinTextColor; // 皮肤文字颜色
	public static int skinBottomTextColor; // 底部的文字颜色
	public static int skinBottomMailImg; // 底部图片
	public static int skinBottomCalendarImg;
	public static int skinBottomContactImg;
	public static int skinBottomMeImg;

	/**
	 * startTimer creates these lazily, and stopTimer cancels them and sets them to null, because a
	 * cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Handler mHandler;
	/**
	 * 登录url
	 */
	public String login_url = "html5.mail.10086.cn/?rnd=1.0#return";
	/**
	 * 主页面url
	 */
	public String main_url = "html5.mail.10086.cn/html/welcome.html?sid=";
	public String inbox_url = "html5.mail.10086.cn/html/mailList.html?sid=";
	public String setting_url = "https://html5.mail.10086.cn/html/settings_";
	public String url_prefix_10086 = "html5.mail.10086.cn/";
	public String url_login1 = "http://html5.mail.10086.cn/";
	public String url_login2 = "https://html5.mail.10086.cn/";
	// 成功发送邮件进入发送成功页url
	public String url_mail_sent_success = "html5.mail.10086.cn/html/success.html?sid=";
	public String check_env_prefix = "ipad.mail.devenv.example/";
	public String current_env_prefix = "html5.mail.10086.cn/";

	// 邮件列表页url，用于显示底部菜单
	public String maillist_url = "html5.mail.10086.cn/html/mailList.html";
	public String calendar_home_url = "html5.mail.10086.cn/html/calendar_home.html?";
	
	/**
	 * handler may be null; sendMessage then drops messages without error.
	 */
	public MailWebViewClient(WebView mailWebView, WebViewActivity activity, Handler handler) {
		this.mailWebView = mailWebView;
		this.mActivity = activity;
		this.mHandler = handler;
		initUrlPrefix();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MailLog.i("test", "shouldOverrideUrlLoading url: " + url);
		WebViewActivity.pageNumber = 0;
		boolean shouldOverrideUrlLoading = true;
		if (isTelUrl(url)) {
			mActivity.onPhoneTo(url);
		} else {
			mActivity.current_url = url;
			if (mActivity.current_url == null) {
				shouldOverrideUrlLoading = false;
			} else if (mActivity.current_url.contains(main_url)) {
				// A welcome page goes to the fragment that opened the H5 page. Otherwise the
				// contacts page is reloaded and the drawer is opened.
				if (mActivity.h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
					mActivity.showMeFragment();
				} else if (mActivity.h5PageFrom == WebViewConstant.FROM_SETTING_FRAGMENT) {
					mActivity.showSetFragment();
				} else {
					// 当前为联系人页面时刷新
					if (mActivity.mCurrentWebView.getUrl().contains("contacts.html")) {
						mActivity.mCurrentWebView.reload();
					}	
					// 侧边栏
					mActivity.openDrawer();
				}
			} else {
				MailLog.i("test","mActivity.current_url: " + mActivity.current_url);
				shouldOverrideUrlLoading = false;
			}
		}
		return shouldOverrideUrlLoading;
	}

	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		WebViewActivity.pageNumber++;
		mActivity.current_url = url;
		MailLog.i("test", "pageStarted:url " + url);
		// The bottom menu is shown for the root page, the mail list and the calendar home, and
		// hidden on every other page.
		if (WebViewActivity.rootPage.contains(url) || url.contains(maillist_url) || url.contains(calendar_home_url)) {
			mActivity.showBottomMenu();
		} else {
			mActivity.hideBottomMenu();
		}
		// Any page start cancels a pending timeout. It is restarted below only for login pages, so
		// the timeout fires only when no other page starts within 500 ms of a login page.
		stopTimer();
	
		if (mActivity.current_url != null && mActivity.current_url.contains(inbox_url)) {
			// When fromCMCC is set, reaching the inbox closes this activity.
			if (mActivity.fromCMCC) {
				mActivity.finish();
			}
			mActivity.titleView.setVisibility(View.GONE);
		}
		if (mActivity.current_url != null && mActivity.current_url.contains(login_url)) {
			startTimer();
		}

		// The bare host roots must match exactly, because any page on the host would contain them.
		if (mActivity.current_url != null&& (mActivity.current_url.equals(url_login1) || mActivity.current_url.equals(url_login2))) {
			startTimer();
		}
	}

	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any load error clears the WebView cache through the activity.
		super.onReceivedError(view, errorCode, description, failingUrl);
		mActivity.cleanWebViewCache();
		MailLog.i("test", "onReceivedError1 errorCode: " + errorCode);

	}

	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Skin and sid are parsed from every finished page's cookie before the navigation and
		// session checks run.
		String cookie = CookieManager.getInstance().getCookie(url);
		getSkinFromCookie(cookie);
		syncSidFromCookie(cookie);

		// 回到主页时打开侧边栏并返回上一页
		if (mActivity.current_url != null && mActivity.current_url.contains(main_url)) {
			if (mActivity.h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
				mActivity.showMeFragment();
			}			
			mActivity.openDrawer();
			mActivity.mCurrentWebView.goBack();
		}
		
		if (cookie != null && cookie.contains("Os_SSo_Sid") && !isQuery) {
			isQuery = true;
			cookieWebView = cookie;
		}
		// Only the first cookie is kept, and that cookie may be null.
		if (mActivity.urlCookie == null) {
			mActivity.urlCookie = cookie;
			MailLog.i("test", "urlCookie set: " + (mActivity.urlCookie != null));
		}

		MailLog.i("test", "pageEnd url: " + url);
		MailLog.i("test", "pageEnd cookie present: " + (cookie != null));
        
		// Session check for pages on the mail host. A cookie without RMKEY logs the user out. A
		// missing cookie also logs out unless the WebView is tagged "newWindow", comeFrom is
		// "cfscan", or the URL contains "caiyun". The early return skips super.onPageFinished.
		if (mActivity.current_url != null && mActivity.current_url.contains(url_prefix_10086)) {
			if (cookie != null) {
				if (!cookie.contains("RMKEY")) {
					exitLogin();
					return;
				}
			} else {
				MailLog.i("test", "tag: " + mailWebView.getTag());
				if (!"newWindow".equals(mailWebView.getTag()) && !"cfscan".equals(mActivity.comeFrom) && !url.contains("caiyun")) {
					exitLogin();
					return;
				}
			}
		}
		
		super.onPageFinished(view, url);
	}



	
	// 证书校验失败时取消加载
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Any certificate error cancels the load; there is no option to proceed.
		handler.cancel();
	}

	
	private boolean isTelUrl(String url) {
		// url must not be null, since startsWith is called on it directly.
		return url.startsWith("tel:");
	}
	

	private void initUrlPrefix() {
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// These are the same steps as doPositiveClick: clear the login and auto-login flags, stop
		// push, clear notifications and cache, and close the activity.
		UserUtils.saveIsLogin(false);
		UserUtils.saveIsAutoLogin(false);
		mActivity.stopPush();
		mActivity.clearNotification();
		mActivity.cleanWebViewCache();
		mActivity.finish();
	}

	/**
	 * 判断返回的cookie中是否要获取的皮肤
	 * 
	 * @param cookie
	 */
	private void getSkinFromCookie(String cookie) {
		MailLog.i("test", "getSkinFromCookie cookie present: " + (cookie != null));
		// The key is "html5SkinPath" plus the uid, and the value lies between the next '=' and the
		// next ';'. For example, "html5SkinPath42=Pale; a=1" gives "Pale". If the pair is last in
		// the cookie and has no ';', lastIndex is -1, so the skin is ignored.
		String html5SkinPath = "html5SkinPath" + UserSession.getUid();
		if (cookie != null && cookie.contains(html5SkinPath)) {
			int sIndex = cookie.indexOf(html5SkinPath);
			int eIndex = cookie.indexOf("=", sIndex);
			int lastIndex = cookie.indexOf(";", sIndex);
			if ((eIndex + 1) < lastIndex) {
				String skin = cookie.substring(eIndex + 1, lastIndex);
				MailLog.i("test", "skin: " + skin);
				MailLog.i("test", "html5Skin: " + html5Skin);
				// Only a changed skin recolours the UI, sets isSkinChange and re-selects the MAIL
				// tab.
				if (!html5Skin.equals(skin)) {
					html5Skin = skin;
					getColorFromSkin(skin, mActivity);
					isSkinChange = true;
					mActivity.setBottomSelect(WebViewConstant.MAIL);
				}
			}

		}
	}
	
	/**
	 * 根据皮肤名称设置对应的颜色和底部图标
	 * 
	 * @param skin
	 * @param context
	 */
	public static void getColorFromSkin(String skin, Context context) {
		MailLog.i("test", "getColorFromSkin begin skin: " + skin);
		// A null or empty name falls back to the default blue set. An unknown name leaves every
		// field unchanged. CoolBlack uses gray text and background with the blue bottom colour and
		// icons.
		if (StringUtil.isNullOrEmpty(skin)) {
			initSkin(context);
		} else {
			if (skin.equals("Blue")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_blue);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_blue);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
				skinBottomMailImg = R.drawable.icon_mail_blue;
				skinBottomCalendarImg = R.drawable.icon_calendar_blue;
				skinBottomContactImg = R.drawable.icon_contact_blue;
				skinBottomMeImg = R.drawable.icon_me_blue;
			} else if (skin.equals("CoolBlack")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_gray);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_gray);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
				skinBottomMailImg = R.drawable.icon_mail_blue;
				skinBottomCalendarImg = R.drawable.icon_calendar_blue;
				skinBottomContactImg = R.drawable.icon_contact_blue;
				skinBottomMeImg = R.drawable.icon_me_blue;
			} else if (skin.equals("Pale")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_white);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_white);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_white);
				skinBottomMailImg = R.drawable.icon_mail_pale;
				skinBottomCalendarImg = R.drawable.icon_calendar_pale;
				skinBottomContactImg = R.drawable.icon_contact_pale;
				skinBottomMeImg = R.drawable.icon_me_pale;
			} else if (skin.equals("Roseo")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_roseo);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_roseo);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_rose);
				skinBottomMailImg = R.drawable.icon_mail_rose;
				skinBottomCalendarImg = R.drawable.icon_calendar_rose;
				skinBottomContactImg = R.drawable.icon_contact_rose;
				skinBottomMeImg = R.drawable.icon_me_rose;
			} else if (skin.equals("RedDot")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_vip_red);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_red);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_vip_red);
				skinBottomMailImg = R.drawable.icon_mail_vip_red;
				skinBottomCalendarImg = R.drawable.icon_calendar_vip_red;
				skinBottomContactImg = R.drawable.icon_contact_vip_red;
				skinBottomMeImg = R.drawable.icon_me_vip_red;
			} else if (skin.equals("IronMan")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_vip_blue);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_blue);
				skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_vip_blue);
				skinBottomMailImg = R.drawable.icon_mail_vip_blue;
				skinBottomCalendarImg = R.drawable.icon_calendar_vip_blue;
				skinBottomContactImg = R.drawable.icon_contact_vip_blue;
				skinBottomMeImg = R.drawable.icon_me_vip_blue;
			}
		}

	}
	
	/**
	 * These are the same values as the "Blue" branch of getColorFromSkin.
	 */
	private static void initSkin(Context context) {
		skinTextColor = context.getResources().getColor(R.color.skin_color_blue);
		skinBgColor = context.getResources().getColor(R.color.skin_bg_color_blue);
		skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
		skinBottomMailImg = R.drawable.icon_mail_blue;
		skinBottomCalendarImg = R.drawable.icon_calendar_blue;
		skinBottomContactImg = R.drawable.icon_contact_blue;
		skinBottomMeImg = R.drawable.icon_me_blue;
	}
	
	

	
	/**
	 *  以cookie中账号的sid为准
	 * @param cookie
	 */
	private void syncSidFromCookie(String cookie) {
		// Parsed the same way as the skin: "Os_SSo_Sid=abc; x=1" gives "abc". An empty sid, or one
		// equal to the stored sid, changes nothing, and a final pair without ';' is skipped.
		String htmlSidPre = "Os_SSo_Sid";
		if (cookie != null && cookie.contains(htmlSidPre)) {
			int sIndex = cookie.indexOf(htmlSidPre);
			int eIndex = cookie.indexOf("=", sIndex);
			int lastIndex = cookie.indexOf(";", sIndex);
			if ((eIndex + 1) < lastIndex) {
				String sid = cookie.substring(eIndex + 1, lastIndex);
				String currentSid = UserSession.getSid();
				if (!StringUtil.isNullOrEmpty(sid) && !sid.equals(currentSid)) {
					UserSession.setSid(sid);
				}
			}

		}
	}
	
	

	/**
	 * The dialog reports back to this client: doPositiveClick logs the user out, and
	 * doNegativeClick does nothing.
	 */
	private void showExitDialog() {
		ExitAppDialogFragment fragment = new ExitAppDialogFragment();
		fragment.setExitDialogListener(this);
		fragment.show(mActivity.getFragmentManager(), "exitDialog");
	}

	@Override
	public void doPositiveClick() {
		UserUtils.saveIsLogin(false);
		UserUtils.saveIsAutoLogin(false);
		mActivity.stopPush();
		mActivity.clearNotification();
		mActivity.cleanWebViewCache();
		mActivity.finish();
	}

	@Override
	public void doNegativeClick() {
		// NO-OP operation
	}

	/**
	 * Message.obtain sets mHandler as the target, so the message is handled on that handler's
	 * thread and not on the Timer thread.
	 */
	public void sendMessage(int what){
		if(mHandler!=null){
			Message message=Message.obtain(mHandler, what);
			mHandler.sendMessage(message);
		}
	}
	/**
	 * 启动计时器
	 */
	private void startTimer() {
		// The task is scheduled once, 500 ms from now. run() executes on the Timer's background
		// thread and only posts a message, leaving UI work to the handler.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					sendMessage(WebViewActivity.MSG_WEBVIEW_TIMEOUT);
				}
			};
		}
		if(mTimer!=null&&mTimerTask!=null)
		mTimer.schedule(mTimerTask, 500);
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

}
