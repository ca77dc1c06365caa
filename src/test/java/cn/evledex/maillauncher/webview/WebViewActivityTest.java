/*
 * Robolectric tests for WebViewActivity covering URL handling in the web view, the sliding menu
 * with its folder list and user info, logout on a missing session cookie, the JavaScript bridge,
 * skin colours and folder-management results. setUp seeds an account with folders, a nickname, a
 * session sid and cookie, and auto-login. It also resets SlideMenuHelper.queryUserInfoTime and
 * WebViewActivity.isFoldersRequesting, which are static and would otherwise carry over between
 * tests. Folders and user info arrive asynchronously, so several tests log in through
 * MainActivityTest.loggedIn and then wait with Wait.until or idle the main looper before reading
 * the menu.
 */
package cn.evledex.maillauncher.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.activity.MainActivityTest;
import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.data.FolderManagerTest;
import cn.evledex.maillauncher.data.UserSession;
import cn.evledex.maillauncher.leftmenu.LeftMenuAdapter;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import mail139.launcher.R;
import standin.MailDataBackend;
import standin.MailLoginBackend;
import standin.StandInRule;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    /**
     * Page whose load is expected to open the menu. Its sid s1 matches the sid set in setUp.
     */
    static final String MAIN_PAGE = "http://html5.mail.10086.cn/html/welcome.html?sid=s1";
    WebViewActivity activity;
    ActivityController<WebViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        FolderManagerTest.accountWithFolders();
        MailDataBackend.NICKNAMES.put(UserUtils.getLoginAccount(), "小明");
        // as a user would, more than 5 s after the last user-info query
        SlideMenuHelper.queryUserInfoTime = 0;
        // Static flag, reset so that each test starts with no folder request marked as in flight.
        WebViewActivity.isFoldersRequesting = false;
        UserSession.setSid("s1");
        // This cookie carries RMKEY, which the bridge test expects to find in CookieManager after
        // start. The logout test replaces it with a cookie that has no RMKEY.
        UserSession.setCookie("Os_SSo_Sid=s1; Path=/;RMKEY=rm1; Path=/;");
        UserUtils.saveIsAutoLogin(true);
    }

    private void start() {
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    private LeftMenuAdapter adapter() {
        ListView list = activity.mSlidingMenu.getMenu().findViewById(R.id.listview_file_folder);
        // The list has header views, so its adapter is a HeaderViewListAdapter that wraps the
        // LeftMenuAdapter.
        return (LeftMenuAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void loginLeadsToTheMailListOfTheSession() {
        MailLoginBackend.reset();
        MailLoginBackend.ACCOUNTS.put(MainActivityTest.ACCOUNT, MainActivityTest.PASSWORD);
        // Intent that a successful login with this account produces, used to start the mail
        // screen.
        Intent next = MainActivityTest.loggedIn(MainActivityTest.ACCOUNT);

        activity = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();

        // Expects the mail list for whatever sid the login stored, which need not be the s1 set in
        // setUp.
        assertEquals("http://html5.mail.10086.cn/html/mailList.html?sid=" + UserSession.getSid(),
                shadowOf(activity.mCurrentWebView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.mCurrentWebView).getWebViewClient() instanceof MailWebViewClient);
        assertTrue(shadowOf(activity.mCurrentWebView).getJavascriptInterface("JavaWebFace") instanceof JavaWebFace);
    }

    @Test
    public void telLinksDialAndTheMainPageOpensTheMenuWithTheServersFolders() throws Exception {
        start();
        // True means the client handled the tel: URL itself and started a dial activity instead of
        // loading the URL.
        assertTrue(activity.mailWebViewClient.shouldOverrideUrlLoading(activity.mCurrentWebView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // Loading the main page is expected to open the menu and start a folder request off the
        // main thread.
        activity.mailWebViewClient.shouldOverrideUrlLoading(activity.mCurrentWebView, MAIN_PAGE);
        assertTrue(activity.mSlidingMenu.isMenuShowing());
        // Polls the static flag for up to 500 × 20 ms = 10 s until the folder request ends, then
        // idles the main looper so the posted menu updates run.
        for (int i = 0; i < 500 && WebViewActivity.isFoldersRequesting; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        LeftMenuAdapter adapter = adapter();
        assertEquals(FolderManager.visibleFolders.size(), adapter.getCount());
        assertEquals(3, FolderManager.findFolder("收件箱", FolderManager.visibleFolders).getUnreadCount());
        assertNull("new custom folders start hidden", FolderManager.findFolder("工作", FolderManager.visibleFolders));
        // The database must hold one row per folder in displayFolders for this account, including
        // hidden folders.
        FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
        assertEquals(FolderManager.displayFolders.size(),
                dao.queryBuilder().where(FoldersDao.Properties.Account.eq(UserUtils.getLoginAccount())).count());

        // Clicking row 1 should select that folder, load its list with fid=3 and close the menu.
        adapter.getView(1, null, null).performClick();
        assertTrue(FolderManager.visibleFolders.get(1).isSelected());
        assertTrue(shadowOf(activity.mCurrentWebView).getLastLoadedUrl().endsWith("sid=s1&fid=3"));
        assertFalse(activity.mSlidingMenu.isMenuShowing());
    }

    /** Logs in through the login screen and opens the mail screen's menu, as far as the user-info icon. */
    private ImageView loggedInWithMenuOpen(String account) {
        // Registers the account with both backends so that the login and the nickname lookup
        // succeed. The nickname is set to the account itself.
        MailLoginBackend.ACCOUNTS.put(account, MainActivityTest.PASSWORD);
        MailDataBackend.NICKNAMES.put(account, account);
        // The controller is kept so that later steps can drive lifecycle calls such as pause.
        controller = Robolectric.buildActivity(WebViewActivity.class, MainActivityTest.loggedIn(account)).setup();
        activity = controller.get();
        activity.openDrawer();
        ImageView icon = activity.mSlidingMenu.getMenu().findViewById(R.id.user_icon);
        // Waits until the user-info fetch has set the header image.
        Wait.until(() -> icon.getDrawable() != null);
        // The header URL must end in this account's name, so a user left over from an earlier
        // account fails here.
        assertTrue(GlobalVariables.user.getHeaderURL().endsWith("/" + account + ".png"));
        return icon;
    }

    @Test
    public void aSecondAccountAfterALogoutGetsItsOwnFoldersAndUserInfo() throws Exception {
        MailDataBackend.addFolder(MainActivityTest.ACCOUNT, "收件箱", 1, 1, 7, 0);
        MailDataBackend.addFolder(MainActivityTest.ACCOUNT, "工作", 3, 101, 2, 0);
        ImageView icon = loggedInWithMenuOpen(MainActivityTest.ACCOUNT);
        Wait.until(() -> FolderManager.findFolder("工作", FolderManager.displayFolders) != null);
        assertTrue(icon.isShown());
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(7, FolderManager.findFolder("收件箱", FolderManager.displayFolders).getUnreadCount());
        // A web view timeout is expected to log out and clear auto-login before the second account
        // signs in.
        activity.handler.sendEmptyMessage(WebViewActivity.MSG_WEBVIEW_TIMEOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserUtils.isAutoLogin());

        // Reset again so that the second login falls outside the 5 s window after the first
        // user-info query and fetches its own info.
        SlideMenuHelper.queryUserInfoTime = 0;
        loggedInWithMenuOpen("13900139000");
        // No folders were added for the second account, so its inbox shows 0 unread and the first
        // account's custom folder must not carry over.
        assertEquals(0, FolderManager.findFolder("收件箱", FolderManager.displayFolders).getUnreadCount());
        assertNull(FolderManager.findFolder("工作", FolderManager.displayFolders));
        // Pausing is expected to save the folders. The wait lasts until the new account's saved
        // row count reaches the in-memory count, and then no saved row may keep an unread count.
        controller.pause();
        FoldersDao dao = MailLauncherApplication.getInstance().getDaoSession().getFoldersDao();
        Wait.until(() -> dao.queryBuilder().where(FoldersDao.Properties.Account.eq("13900139000")).count()
                == FolderManager.displayFolders.size());
        for (Folders saved : dao.queryBuilder().where(FoldersDao.Properties.Account.eq("13900139000")).list()) {
            assertEquals(saved.getName(), 0, (int) saved.getUnreadCount());
        }
    }

    /** Left of a view inside the menu, in px from the menu's own left edge. */
    private static int leftInMenu(View menu, View view) {
        int left = 0;
        // Sums getLeft up the parent chain until reaching the menu. The view must lie inside the
        // menu, or the walk hits a null parent. Example: an icon at left 8 inside a header at left
        // 12 gives 20.
        for (View v = view; v != menu; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }

    @Test
    public void theOpenMenuLeavesTheIconAndEachFolderRowRoomForItsLeftShift() {
        ImageView icon = loggedInWithMenuOpen(MainActivityTest.ACCOUNT);
        View menu = activity.mSlidingMenu.getMenu();
        ListView list = menu.findViewById(R.id.listview_file_folder);
        Wait.until(() -> list.getChildCount() > 2 && icon.getWidth() > 0);

        // Every measured left must leave at least Configuration.XOFFSET px of room for the shift.
        assertTrue(leftInMenu(menu, icon) >= Configuration.XOFFSET);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.img_folder_icon) != null) {
                rows++;
                assertTrue(leftInMenu(menu, row.findViewById(R.id.img_folder_icon)) >= Configuration.XOFFSET);
                assertTrue(leftInMenu(menu, row.findViewById(R.id.txt_folder_name)) >= Configuration.XOFFSET);
            }
        }
        assertTrue(rows > 0);
    }

    private static double luminance(int color) {
        double l = 0;
        // WCAG relative luminance: each channel is linearised and then weighted, so pure white
        // gives 0.2126 + 0.7152 + 0.0722 = 1.0 and black gives 0.
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** WCAG contrast of two colours */
    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // Ranges from 1 for identical colours to 21 for black on white: (1 + 0.05) / (0 + 0.05).
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /** The pixel drawn at a view's offset (dx, dy) in the menu's bitmap. */
    private static int pixel(Bitmap drawn, View menu, View view, int dx, int dy) {
        int[] origin = new int[2];
        int[] at = new int[2];
        menu.getLocationInWindow(origin);
        view.getLocationInWindow(at);
        // Positions are taken relative to the menu because the bitmap was drawn from the menu's
        // top-left corner. dx and dy must stay inside the bitmap, or getPixel throws.
        return drawn.getPixel(at[0] - origin[0] + dx, at[1] - origin[1] + dy);
    }

    /** The pixel in a view that stands out most from the given background: its text's ink. */
    private static int ink(Bitmap drawn, View menu, View view, int background) {
        // Starts from the background itself, at contrast 1, so a view with nothing drawn returns
        // the background.
        int best = background;
        for (int x = 0; x < view.getWidth(); x++) {
            for (int y = 0; y < view.getHeight(); y++) {
                int p = pixel(drawn, menu, view, x, y);
                // The strict comparison keeps the first pixel found when contrasts tie.
                best = contrast(p, background) > contrast(best, background) ? p : best;
            }
        }
        return best;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSkinDrawsTheSelectedFolderAndMoreReadablyInTheMenu() {
        loggedInWithMenuOpen(MainActivityTest.ACCOUNT);
        View menu = activity.mSlidingMenu.getMenu();
        ListView list = menu.findViewById(R.id.listview_file_folder);
        TextView more = menu.findViewById(R.id.text_manage);
        String inbox = "http://html5.mail.10086.cn/html/mailList.html?sid=" + UserSession.getSid();
        // Every skin runs the same checks, with the skin name as the assertion message.
        for (String skin : new String[]{"CoolBlack", "Pale", "Roseo", "RedDot", "IronMan", "Blue"}) {
            CookieManager.getInstance().setCookie(inbox, "html5SkinPath" + UserSession.getUid() + "=" + skin);
            // a later cookie, so the skin's value ends at a ';' as MailWebViewClient reads it
            CookieManager.getInstance().setCookie(inbox, "page=" + skin);
            // Starting and finishing the inbox page with the skin cookie set is expected to
            // restyle the menu for that skin.
            activity.mailWebViewClient.onPageStarted(activity.mCurrentWebView, inbox, null);
            activity.mailWebViewClient.onPageFinished(activity.mCurrentWebView, inbox);
            activity.openDrawer();
            // Waits for layout, so the rows and the manage text have sizes before the menu is
            // drawn.
            Wait.until(() -> list.getChildCount() > 3 && more.getWidth() > 0);
            // Draws the menu into an ARGB_8888 bitmap so pixel colours can be read. The method's
            // NATIVE graphics mode makes this drawing real.
            Bitmap drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
            menu.draw(new Canvas(drawn));

            View selected = null;
            View other = null;
            // The row with the inbox name is taken as the selected one. other ends up as the last
            // of the remaining folder rows.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.txt_folder_name);
                if (name != null && "收件箱".contentEquals(name.getText())) {
                    selected = list.getChildAt(i);
                } else if (name != null) {
                    other = list.getChildAt(i);
                }
            }
            // Offset (2, 2) samples the background near each row's top-left corner.
            int selectedBg = pixel(drawn, menu, selected, 2, 2);
            int otherBg = pixel(drawn, menu, other, 2, 2);
            View icon = selected.findViewById(R.id.img_folder_icon);
            int selectedInk = ink(drawn, menu, selected.findViewById(R.id.txt_folder_name), selectedBg);
            int otherInk = ink(drawn, menu, other.findViewById(R.id.txt_folder_name), otherBg);
            // Thresholds: text at least 3:1 against its row, the icon centre at least 1.5:1, and
            // the selected row told apart from the others by background or by text at 1.2:1.
            assertTrue(skin, contrast(selectedInk, selectedBg) >= 3);
            assertTrue(skin, contrast(pixel(drawn, menu, icon, icon.getWidth() / 2, icon.getHeight() / 2), selectedBg) >= 1.5);
            assertTrue(skin, contrast(selectedBg, otherBg) >= 1.2 || contrast(selectedInk, otherInk) >= 1.2);

            // The manage text colour must be the colour MailWebViewClient set for this skin.
            assertEquals(skin, MailWebViewClient.skinTextColor, more.getCurrentTextColor());
            // The corner pixel at (0, 0) stands for the manage text's background.
            int moreBg = pixel(drawn, menu, more, 0, 0);
            assertTrue(skin, contrast(ink(drawn, menu, more, moreBg), moreBg) >= 3);
        }
    }

    @Test
    public void aPageFinishedWithoutRmkeyLogsOutButANewWindowsPageWithoutCookieDoesNot() {
        // Session cookie without RMKEY.
        UserSession.setCookie("Os_SSo_Sid=s1; Path=/;");
        start();
        // Clears every cookie, so the new window's page finishes with none at all.
        CookieManager.getInstance().removeAllCookies(null);
        String compose = "http://html5.mail.10086.cn/html/compose.html";
        activity.openNewWindow(compose);
        WebViewClient client = shadowOf(activity.mCurrentWebView).getWebViewClient();
        client.onPageStarted(activity.mCurrentWebView, compose, null);
        client.onPageFinished(activity.mCurrentWebView, compose);
        // A page in a new window that has no cookie must not end the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();

        String inbox = "http://html5.mail.10086.cn/html/mailList.html?sid=s1";
        // Only Os_SSo_Sid is set, with no RMKEY, so finishing the main page is expected to log out
        // and finish the activity.
        CookieManager.getInstance().setCookie(inbox, "Os_SSo_Sid=s1");
        activity.mailWebViewClient.onPageStarted(activity.mCurrentWebView, inbox, null);
        activity.mailWebViewClient.onPageFinished(activity.mCurrentWebView, inbox);

        assertTrue(activity.isFinishing());
        assertFalse(UserUtils.isAutoLogin());
    }

    @Test
    public void pageBridgeOpensANewWindowAndCleansTheWebView() {
        start();
        JavaWebFace face = (JavaWebFace) shadowOf(activity.mCurrentWebView).getJavascriptInterface("JavaWebFace");
        String cookieUrl = "http://html5.mail.10086.cn/";
        // The RMKEY from setUp's session cookie must already be in CookieManager after start.
        assertTrue(CookieManager.getInstance().getCookie(cookieUrl).contains("RMKEY=rm1"));

        face.openNewWindow("http://html5.mail.10086.cn/html/compose.html");
        // Idling runs the work the bridge posted to the main thread, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("newWindow", activity.mCurrentWebView.getTag());
        assertEquals("http://html5.mail.10086.cn/html/compose.html", shadowOf(activity.mCurrentWebView).getLastLoadedUrl());

        face.cleanWebView();
        shadowOf(Looper.getMainLooper()).idle();
        // cleanWebView is expected to remove the cookies for this URL.
        assertNull(CookieManager.getInstance().getCookie(cookieUrl));
    }

    @Test
    public void manageRowOpensFolderManagementAndItsResultRefreshesTheMenu() {
        start();
        int before = adapter().getCount();
        activity.mSlidingMenu.getMenu().findViewById(R.id.rlyt_manage).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 55555 is the request code that folder management must be started with.
        assertEquals(55555, started.requestCode);
        assertEquals(FoldersManageActivity.class.getName(), started.intent.getComponent().getClassName());

        // Hides one visible folder as the manage screen would, so the refresh on RESULT_OK drops
        // one row.
        FolderManager.findFolder("已发送", FolderManager.displayFolders).setShow(false);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(before - 1, adapter().getCount());
    }
}
