package cn.evledex.maillauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.webview.WebViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mail139.launcher.R;
import standin.MailDataBackend;
import standin.MailLoginBackend;
import standin.StandInRule;
import standin.Wait;

/**
 * Starts the app under Robolectric (the Android host here) with the stand-ins up, logs in on the
 * login screen with a stand-in account and prints where it lands. Not part of the test suite: run it
 * with mvn test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    @Test
    public void start() throws Exception {
        MailLoginBackend.ACCOUNTS.put("13800138000", "demo-pw");
        MailDataBackend.addFolder("13800138000", "收件箱", 1, 1, 2, 0);
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started: " + login.getClass().getSimpleName());
        ((EditText) login.findViewById(R.id.edt_account)).setText("13800138000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("demo-pw");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        WebViewActivity mail = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView page = (WebView) mail.findViewById(R.id.webview);
        System.out.println("landed on: " + mail.getClass().getSimpleName() + " loading " + shadowOf(page).getLastLoadedUrl());
    }
}
