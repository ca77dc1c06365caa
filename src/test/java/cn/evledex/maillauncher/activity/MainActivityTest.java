package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.data.CaptchaLoader;
import cn.evledex.maillauncher.data.LoginManager;
import cn.evledex.maillauncher.data.UserSession;
import cn.evledex.maillauncher.ui.MsgPasswordDialog;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mail139.launcher.R;
import standin.CaptchaBackend;
import standin.DispatchBackend;
import standin.MailLoginBackend;
import standin.StandInRule;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * As a ClassRule it is applied once around the whole class, not around each test.
     */
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "mail-pw";

    @Before
    public void setUp() {
        MailLoginBackend.reset();
        // The account is registered again after the reset, so every test can log in with ACCOUNT
        // and PASSWORD.
        MailLoginBackend.ACCOUNTS.put(ACCOUNT, PASSWORD);
        UserUtils.saveIsAutoLogin(false);
        UserSession.setSid(null);
        CaptchaBackend.withoutCookie = false;
    }

    /** Types the account and password, taps login and waits for the answer. */
    static void login(MainActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        TextView error = activity.findViewById(R.id.txt_error);
        // The error text is cleared first, so an old message cannot end the wait below before this
        // attempt has answered.
        error.setText("");
        activity.findViewById(R.id.btn_login).performClick();
        // The wait ends on whichever comes first, an error message or a started activity, so the
        // same helper serves both failing and succeeding logins.
        Wait.until(() -> error.length() > 0 || shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** Logs in through the login screen; returns the intent it opened. */
    public static Intent loggedIn(String account) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(activity, account, PASSWORD);
        // getNextStartedActivity also removes the intent from the shadow's queue, and gives null
        // if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String error(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_error)).getText().toString();
    }

    @Test
    public void rightPasswordOpensTheMailWithTheSession() {
        Intent next = loggedIn(ACCOUNT);

        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.getSid().length() > 0);
        // A successful login is expected to keep the mail cookie, with an RMKEY entry, in the
        // static loginCookie.
        assertTrue(MainActivity.loginCookie.contains("RMKEY="));
        assertEquals(ACCOUNT, UserUtils.getLoginAccount());
        assertTrue(UserUtils.isAutoLogin());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheirMessages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(activity, ACCOUNT, "wrong");
        assertEquals(LoginManager.errorMessages.get("1"), error(activity));
        login(activity, "13900000000", PASSWORD);
        assertEquals(LoginManager.errorMessages.get("2"), error(activity));
        // Neither failure may open the mail screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void shortAddressLoginSucceedsOrGivesTheCodeAndItsMessage() {
        List<String> heard = new ArrayList<>();
        LoginCallback callback = new LoginCallback() {
            public void onSuccess(String result) {
                heard.add("ok");
            }

            public void onError(String errorCode, String errorMessage) {
                heard.add(errorCode + " " + errorMessage);
            }
        };
        // Each row holds an account, a password and the string the callback should add: ok on
        // success, otherwise the code, a space and the message.
        String[][] tries = {{ACCOUNT, PASSWORD, "ok"}, {ACCOUNT, "wrong", "1 " + LoginManager.errorMessages.get("1")},
                {"13900000000", PASSWORD, "2 " + LoginManager.errorMessages.get("2")}};
        for (int i = 0; i < tries.length; i++) {
            LoginManager.create(callback).setShortAddr("http://y.10086.cn/s/Ab12").login(tries[i][0], tries[i][1]);
            // The lambda cannot capture the loop variable i, so its next value is copied here. The
            // wait ends once the callback has reported for this try.
            int count = i + 1;
            Wait.until(() -> heard.size() == count);
            assertEquals(tries[i][2], heard.get(i));
        }
        assertTrue(UserSession.getSid().length() > 0);
    }

    @Test
    public void emptyOrOverlongFieldsShowTheFormsOwnMessageAndSendNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A lone space counts as an empty account (code 100), an empty password gives 101, and a
        // 31-character password gives 102.
        login(activity, " ", PASSWORD);
        assertEquals(LoginManager.errorMessages.get("100"), error(activity));
        login(activity, ACCOUNT, "");
        assertEquals(LoginManager.errorMessages.get("101"), error(activity));
        login(activity, ACCOUNT, "x".repeat(31));
        assertEquals(LoginManager.errorMessages.get("102"), error(activity));
        // A login count of zero shows that all three attempts were refused before anything reached
        // the backend.
        assertEquals(0, MailLoginBackend.logins);
    }

    @Test
    public void captchaAfterRepeatedFailuresLogsInWithTheShownCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // FAILURES_BEFORE_CAPTCHA wrong attempts make even the right password answer with code 11
        // and open the captcha dialog.
        for (int i = 0; i < MailLoginBackend.FAILURES_BEFORE_CAPTCHA; i++) {
            login(activity, ACCOUNT, "wrong");
        }
        login(activity, ACCOUNT, PASSWORD);
        assertEquals(LoginManager.errorMessages.get("11"), error(activity));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MsgPasswordDialog);
        ImageView image = dialog.findViewById(R.id.img_valifycodepic);
        Wait.until(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
        ((EditText) dialog.findViewById(R.id.edt_msgvalifycode)).setText(CaptchaBackend.lastCode());
        dialog.findViewById(R.id.btn_affirmButton).performClick();

        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captchaImageWithoutACookieIsStillShown() {
        CaptchaBackend.withoutCookie = true;
        // A copy-on-write list keeps reads from the polling test thread consistent if the callback
        // runs on another thread.
        List<String> got = new CopyOnWriteArrayList<>();
        CaptchaLoader.create(new CaptchaLoader.CaptchaCallback() {
            public void onSuccess(String agentId, Bitmap bitmap) {
                got.add(agentId + " " + bitmap.getWidth());
            }

            public void onError(String errorMsg) {
                got.add("error " + errorMsg);
            }
        }).startLoading();
        Wait.until(() -> !got.isEmpty());
        // Without a cookie the image is still delivered, with a null agent id and the 80-pixel
        // width.
        assertEquals("[null 80]", got.toString());
    }

    @Test
    public void savedAutoLoginLogsInWithoutTyping() {
        UserUtils.saveUser(ACCOUNT, PASSWORD);
        UserUtils.saveIsAutoLogin(true);

        // Building the activity alone must start the login from the saved account and password.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLoginAfterTheUpdateRemovedThePasswordShowsTheForm() {
        UserUtils.saveUser(ACCOUNT, PASSWORD);
        UserUtils.removePassword();
        UserUtils.saveIsAutoLogin(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With the password removed, auto-login is expected to stop at the form: the account is
        // filled in, no dialog is shown and no request reaches the backend.
        assertEquals(ACCOUNT, ((EditText) activity.findViewById(R.id.edt_account)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, MailLoginBackend.logins);
    }

    @Test
    public void dispatchHandsTheLoginUrlOrMinusOne() {
        List<String> heard = new ArrayList<>();
        LoginCallback callback = new LoginCallback() {
            public void onSuccess(String result) {
                heard.add(result);
            }

            public void onError(String errorCode, String errorMessage) {
                heard.add(errorCode);
            }
        };
        LoginManager.fetchLoginPage(callback);
        Wait.until(() -> heard.size() == 1);
        assertEquals(DispatchBackend.LOGIN_URL, heard.get(0));

        UserUtils.saveUser("13700000000", PASSWORD);
        LoginManager.fetchAccountInfo(callback);
        Wait.until(() -> heard.size() == 2);
        assertEquals("-1", heard.get(1));
        DispatchBackend.ACCOUNTS.add("13700000000");
        LoginManager.fetchAccountInfo(callback);
        Wait.until(() -> heard.size() == 3);
        assertEquals(DispatchBackend.LOGIN_URL, heard.get(2));
    }
}
