/*
 * Tests the login and token flows of BusinessUtils under Robolectric. A shadowed TelephonyManager
 * reports a ready SIM with a fixed IMSI, and UmcBackend holds one account keyed by that IMSI.
 * Callbacks come from Calls.of, and calls.next returns the next recorded call as an array of the
 * method name followed by its arguments, which tests compare by index or as a whole string.
 * token() fetches a type-2 token first for the tests that need a logged-in state.
 */
package mail139.umcsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.Calls;
import standin.StandInRule;
import standin.UmcBackend;

@RunWith(RobolectricTestRunner.class)
public class BusinessFlowsTest {
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    static final String IMSI = "460001234567890";
    final Calls calls = new Calls();
    Application app;
    TelephonyManager tm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so that the IMSI can be read and the SMS sent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        UmcBackend.reset();
        // The backend is reset first so that earlier changes, such as a changed password, are gone
        // before the account is added.
        UmcBackend.addAccount(IMSI, IMSI);
    }

    private String token() throws Exception {
        BusinessUtils.getAuthTokenByType(app, "2", calls.of(CallbackGetAuthToken.class));
        Object[] call = calls.next();
        // Index 2 holds the result code, with 000 on success; index 4 holds the token.
        assertEquals(Arrays.toString(call), "000", call[2]);
        return (String) call[4];
    }

    @Test
    public void freeLoginNeedsAnImsi() throws Exception {
        shadowOf(tm).setSubscriberId(null);
        BusinessUtils.freeLogin(app, calls.of(CallbackFreeLogin.class));
        assertEquals("[onError, error]", Arrays.toString(calls.next()));
    }

    @Test
    public void freeLoginWithAFreshTokenSucceedsAtOnce() throws Exception {
        token();
        BusinessUtils.freeLogin(app, calls.of(CallbackFreeLogin.class));
        assertEquals("[onSuccess, true, 000, , " + IMSI + "]", Arrays.toString(calls.next()));
        // With a fresh token, no SMS may have been sent.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void freeLoginWithoutATokenSendsTheSmsAndHearsItsResult() throws Exception {
        BusinessUtils.freeLogin(app, calls.of(CallbackFreeLogin.class));

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The text is UMC followed by the IMSI.
        assertEquals("UMC" + IMSI, sms.getText());
        // Fires the sent PendingIntent with RESULT_OK, as the platform does after sending, then
        // idles so the receiver runs.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onSuccess, true, 000, , " + IMSI + "]", Arrays.toString(calls.next()));

        // After unregistering, no receiver may remain for the sent_sms_action broadcast.
        BusinessUtils.unregisterReceivers(app);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("sent_sms_action")).isEmpty());
    }

    @Test
    public void freeLoginWithoutASimCardGives805() throws Exception {
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        BusinessUtils.freeLogin(app, calls.of(CallbackFreeLogin.class));
        assertEquals("[onError, 805]", Arrays.toString(calls.next()));
    }

    @Test
    public void authTokenChainKeepsTheImsiTokenAndTheAccount() throws Exception {
        BusinessUtils.getAuthToken(app, calls.of(CallbackGetAuthToken.class));
        Object[] call = calls.next();
        assertEquals("000", call[2]);
        // The token is stored in prefs under KEY_IMSI plus the IMSI.
        assertEquals(call[4], PrefsStore.getInstance().getString(app, "KEY_IMSI" + IMSI));
        assertEquals(IMSI, SsoAccountManager.getInstance(app).getCurrentAccount().getAccount());

        // Changing the stored password makes the next token request fail with 103.
        UmcBackend.ACCOUNTS.get(IMSI).put("password", "changed");
        BusinessUtils.getAuthTokenByType(app, "2", calls.of(CallbackGetAuthToken.class));
        assertEquals("103", calls.next()[2]);

        // An empty IMSI gives 809, and a login with an empty account and password gives 807.
        shadowOf(tm).setSubscriberId("");
        BusinessUtils.getAuthTokenByType(app, "2", calls.of(CallbackGetAuthToken.class));
        assertEquals("809", calls.next()[2]);
        BusinessUtils.loginWithAuthType(app, "", "", "2", "1", calls.of(CallbackGetAuthToken.class));
        assertEquals("807", calls.next()[2]);
    }

    @Test
    public void userDataNeedsNetworkAndACurrentAccount() throws Exception {
        BusinessUtils.getUserData(app, "r1", calls.of(CallbackGetAccountUserData.class));
        // Before any token there is no current account, which gives 802.
        assertEquals("802", calls.next()[2]);

        String token = token();
        BusinessUtils.getUserData(app, "r1", calls.of(CallbackGetAccountUserData.class));
        assertEquals("[onCallback, true, 000, , r1, u" + IMSI + ", " + IMSI + ", " + token + ", nick" + IMSI + ", "
                + IMSI + "@139.example, null, null]", Arrays.toString(calls.next()));

        // With no active network the result is 801, even though an account is current.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BusinessUtils.getUserData(app, "r1", calls.of(CallbackGetAccountUserData.class));
        assertEquals("801", calls.next()[2]);
    }
}
