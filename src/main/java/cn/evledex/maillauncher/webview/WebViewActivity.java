/*
 * onCreate wires everything in order: the message handler comes first, since the WebView client
 * and the menu helper take it; then the login cookie is copied into the WebView cookie store, the
 * account's saved folders or the defaults are loaded, and finally the inbox opens for the session
 * sid. Tab taps, folder taps and page callbacks all load into mCurrentWebView, which is the main
 * WebView or the last window opened over it. Back press unwinds the menu, then the window, then
 * the history, in that order. Leaving the login clears flags, push time, notifications, cache and
 * cookies before the screen finishes.
 */
package cn.evledex.maillauncher.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.data.AppUpdateHelper;
import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.data.LoginManager;
import cn.evledex.maillauncher.data.UserSession;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.ui.UpdateDialogHelper;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.richapm.agent.android.instrumentation.EventTrace;

import java.util.List;

import mail139.launcher.R;

/**
 * The mail screen: the mail pages for the session's sid in a WebView (MailWebViewClient, the
 * JavaWebFace bridge), the left folder menu (SlideMenuHelper) and a bottom menu. Messages from the
 * helpers and the page run through WebViewMessageHandler.
 */
public class WebViewActivity extends Activity implements JavaWebFace.NewWindowFace, View.OnClickListener {
    /** sent when a page lands on the login page: handled as a logout */
    public static final int MSG_WEBVIEW_TIMEOUT = 262145;

    public static int pageNumber = 0;
    /** the mail list the screen opens with */
    public static String rootPage = "";
    public static boolean isFoldersRequesting = false;
    public static boolean isUserInfoRequesting = false;

    /**
     * Created first in onCreate because MailWebViewClient and SlideMenuHelper are given it.
     */
    WebViewMessageHandler handler;
    SlideMenuHelper mSlideMenuHelper;
    SlidingMenu mSlidingMenu;
    MailWebViewClient mailWebViewClient;
    /**
     * Target of the loads from tabs, folders and callbacks: mainWebView, or the window opened last
     * by openNewWindow until back press removes it.
     */
    WebView mCurrentWebView;
    private WebView mainWebView;
    private ViewGroup webViewContainer;
    private View bottomMenu;
    private TextView mePanel;
    private TextView[] tabs;

    String current_url;
    int h5PageFrom = 0;
    boolean fromCMCC = false;
    String comeFrom;
    String urlCookie;
    View titleView;
    ImageView userIcon;
    /**
     * True between onResume and onPause.
     */
    boolean isResume = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        handler = new WebViewMessageHandler(this);
        comeFrom = getIntent().getStringExtra("comeFrom");
        fromCMCC = getIntent().getBooleanExtra("fromCMCC", false);
        titleView = findViewById(R.id.title_bar);
        webViewContainer = (ViewGroup) findViewById(R.id.webview_container);
        bottomMenu = findViewById(R.id.bottom_menu);
        mePanel = (TextView) findViewById(R.id.me_panel);
        // The order must match the WebViewConstant tab values, because setBottomSelect compares
        // each array index with the given tab and indexes its icon array the same way.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_mail), (TextView) findViewById(R.id.tab_calendar),
                (TextView) findViewById(R.id.tab_contact), (TextView) findViewById(R.id.tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        mainWebView = (WebView) findViewById(R.id.webview);
        // The main view is current until a page opens a new window.
        mCurrentWebView = mainWebView;
        // The client must exist before setUpWebView runs, because setUpWebView installs it only
        // for mainWebView.
        mailWebViewClient = new MailWebViewClient(mainWebView, this, handler);
        setUpWebView(mainWebView);
        CookieManager cookies = CookieManager.getInstance();
        String loginCookie = UserSession.getCookie();
        // The Set-Cookie text is split at ";" and each name=value piece is stored for
        // url_prefix_10086. For example, "a=1; Path=/; b=2;" stores "a=1" and "b=2", while
        // "Path=/" and pieces without "=" are dropped. With no login cookie nothing is stored.
        for (String cookie : loginCookie == null ? new String[0] : loginCookie.split(";")) {
            if (cookie.contains("=") && !cookie.trim().startsWith("Path=")) {
                cookies.setCookie("http://" + mailWebViewClient.url_prefix_10086, cookie.trim());
            }
        }
        // Skin colours are read before setBottomSelect paints the tabs with them.
        MailWebViewClient.getColorFromSkin(MailWebViewClient.html5Skin, this);
        // mSlideMenuHelper is still null here, so the skin-change branch in setBottomSelect is
        // skipped.
        setBottomSelect(WebViewConstant.MAIL);

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlideMenuHelper = new SlideMenuHelper(this, mSlidingMenu, handler);
        mSlideMenuHelper.initSlideMenu();
        userIcon = (ImageView) mSlidingMenu.getMenu().findViewById(R.id.user_icon);

        // The login account's saved folders are read before FolderManager is cleared and refilled
        // from them.
        List<Folders> saved = foldersDao().queryBuilder()
                .where(FoldersDao.Properties.Account.eq(UserUtils.getLoginAccount())).list();
        // 不留上一个帐号的文件夹
        FolderManager.clear();
        // No saved folders for this account: start from the default set.
        if (saved.isEmpty()) {
            FolderManager.initFolders();
        } else {
            FolderManager.restoreFromDb(saved);
        }
        mSlideMenuHelper.notifyDataSetChanged();

        // The sid is appended directly to inbox_url, so inbox_url must end where the sid value
        // belongs.
        rootPage = "http://" + mailWebViewClient.inbox_url + UserSession.getSid();
        mainWebView.loadUrl(rootPage);
        // The update check runs only when a network is connected.
        if (NetManager.isNetAvailable(this)) {
            AppUpdateHelper.checkUpdate(this, new WebViewUpdateCallback(this));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setUpWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // 新窗口有自己的 MailWebViewClient，以它的 tag 判断是否退出登录
        webView.setWebViewClient(webView == mainWebView ? mailWebViewClient : new MailWebViewClient(webView, this, handler));
        // Each WebView, main or new window, gets its own JavaWebFace bound to this activity under
        // the script name JavaWebFace.
        webView.addJavascriptInterface(new JavaWebFace(this), "JavaWebFace");
    }

    private FoldersDao foldersDao() {
        return MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        // The flag drops before the folder save starts on a new thread, which keeps the save off
        // the UI thread; every pause starts another such thread.
        isResume = false;
        new Thread(new SaveFoldersTask(this)).start();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 55555 with RESULT_OK refreshes the menu; other results are ignored here.
        if (requestCode == 55555 && resultCode == RESULT_OK) {
            mSlideMenuHelper.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else if (mCurrentWebView != mainWebView) {
            // Removing the window from the container discards it and its history, and mainWebView
            // becomes the load target again.
            webViewContainer.removeView(mCurrentWebView);
            mCurrentWebView = mainWebView;
        } else if (mCurrentWebView.canGoBack()) {
            mCurrentWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        EventTrace.onClickEvent(v);
        String sid = UserSession.getSid();
        int id = v.getId();
        // The me tab returns before the panel is hidden, so the panel stays up; every other tab
        // hides it and then loads its page.
        if (id == R.id.tab_me) {
            showMeFragment();
            return;
        }
        mePanel.setVisibility(View.GONE);
        if (id == R.id.tab_mail) {
            setBottomSelect(WebViewConstant.MAIL);
            mCurrentWebView.loadUrl(rootPage);
        } else if (id == R.id.tab_calendar) {
            setBottomSelect(WebViewConstant.CALENDAR);
            mCurrentWebView.loadUrl("http://" + mailWebViewClient.calendar_home_url + "sid=" + sid);
        } else if (id == R.id.tab_contact) {
            setBottomSelect(WebViewConstant.CONTACT);
            mCurrentWebView.loadUrl("http://" + mailWebViewClient.url_prefix_10086 + "html/contacts.html?sid=" + sid);
        }
    }

    /** Opens the folder's mail list and closes the menu. */
    public void openFolder(FolderItem folder) {
        // A null urlParam counts as empty: fid 5 with "&t=1" loads rootPage + "&fid=5&t=1", and
        // with null it loads rootPage + "&fid=5".
        String param = folder.getUrlParam() == null ? "" : folder.getUrlParam();
        mCurrentWebView.loadUrl(rootPage + "&fid=" + folder.getFid() + param);
        mSlidingMenu.showContent();
    }

    public void openDrawer() {
        mSlidingMenu.showMenu();
    }

    public void hideTop() {
        titleView.setVisibility(View.GONE);
    }

    public void showBottomMenu() {
        bottomMenu.setVisibility(View.VISIBLE);
    }

    public void hideBottomMenu() {
        bottomMenu.setVisibility(View.GONE);
    }

    /** Marks a bottom tab (WebViewConstant.MAIL …) in the skin's colours; takes up a changed skin in the left menu. */
    public void setBottomSelect(int tab) {
        // icons follows the same order as tabs, and a 0 resource clears the top drawable, so only
        // the chosen tab shows its icon and the skin text colour.
        int[] icons = {MailWebViewClient.skinBottomMailImg, MailWebViewClient.skinBottomCalendarImg,
                MailWebViewClient.skinBottomContactImg, MailWebViewClient.skinBottomMeImg};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, i == tab ? icons[i] : 0, 0, 0);
            tabs[i].setTextColor(i == tab ? MailWebViewClient.skinBottomTextColor
                    : getResources().getColor(R.color.bottom_text));
        }
        // 皮肤已切换：侧边栏随之换色（onCreate 调用时侧边栏尚未建好）
        if (MailWebViewClient.isSkinChange && mSlideMenuHelper != null) {
            // The flag is reset first so the menu is recoloured once per skin change.
            MailWebViewClient.isSkinChange = false;
            mSlideMenuHelper.updateLeftMenuColor();
        }
    }

    /** The "me" tab: the logged-in account. */
    public void showMeFragment() {
        // h5PageFrom is reset whenever the me tab or the settings page is shown.
        h5PageFrom = 0;
        setBottomSelect(WebViewConstant.ME);
        mePanel.setText(UserUtils.getLoginAccount());
        mePanel.setVisibility(View.VISIBLE);
    }

    /** Back to the mail settings page, where an H5 page opened from the settings returns. */
    public void showSetFragment() {
        h5PageFrom = 0;
        mePanel.setVisibility(View.GONE);
        mCurrentWebView.loadUrl(mailWebViewClient.setting_url + "index.html?sid=" + UserSession.getSid());
    }

    public void onPhoneTo(String url) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    /** A page asked for a window of its own: a second WebView over the mail page. */
    public void openNewWindow(String url) {
        WebView window = new WebView(this);
        window.setTag("newWindow");
        setUpWebView(window);
        // Added last to the container, the window sits over the main view and becomes the target
        // of tab and folder loads until back press removes it.
        webViewContainer.addView(window);
        mCurrentWebView = window;
        window.loadUrl(url);
    }

    public void refreshFolder() {
        mSlideMenuHelper.queryAllFolders(this);
    }

    /** Replaces the login account's saved folders by the ones shown now. */
    public void saveFoldersToDb() {
        FolderManager.saveFolders();
    }

    public void cleanWebViewCache() {
        // clearCache(true) clears disk files too; cookie removal runs asynchronously and reports
        // to CookieValueCallback.
        mCurrentWebView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(new CookieValueCallback(this));
    }

    /** No "new login" push for this account for a while after it leaves. */
    public void stopPush() {
        // Records the current time in milliseconds as the account's login time through
        // LoginManager.
        LoginManager.saveLoginTime(UserUtils.getLoginAccount(), System.currentTimeMillis());
    }

    /**
     * Cancels every notification this app has posted, not just mail ones.
     */
    public void clearNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void exitLogin() {
        // The flags are cleared first, so isAutoLogin reads false from here on; finish comes last,
        // after the cache and cookies are cleared.
        UserUtils.saveIsLogin(false);
        UserUtils.saveIsAutoLogin(false);
        stopPush();
        clearNotification();
        cleanWebViewCache();
        finish();
    }

    public void showUpdateDialog() {
        UpdateDialogHelper.create(this).showUpdateDialog();
    }

    @Override
    public void newWindow(String url) {
        // Page callbacks do no view work directly: here the URL rides as the object of message
        // 196609 to handler, and the methods below post a Runnable or send an empty message the
        // same way.
        handler.obtainMessage(196609, url).sendToTarget();
    }

    /** Back to the mail list the screen opened with. */
    @Override
    public void redirect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentWebView.loadUrl(rootPage);
            }
        });
    }

    @Override
    public void backToAbout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs the full back order, so it may close the menu or a window rather than
                // leave the screen.
                onBackPressed();
            }
        });
    }

    @Override
    public void cleanWebView() {
        handler.sendEmptyMessage(196612);
    }

    @Override
    public void openSlideMenu() {
        handler.sendEmptyMessage(196615);
    }
}
