/*
 * Exercises the account calls of BusinessUtils against a local backend and checks what each one
 * reports through its callback interface. A class rule starts the servers once for the whole
 * class, and setUp resets UmcBackend and adds one account before each test. Each call is given a
 * callback proxy from the shared Calls recorder, and calls.next() then waits for that callback and
 * yields its method name followed by its arguments. The assertions compare those arguments as
 * text, with the success flag first, the result code second and the message third, so the argument
 * order is part of what is tested.
 */
package mail139.umcsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.evledex.automail.utils.SdkUtils;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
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

import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;
import standin.StandIn;
import standin.StandInRule;
import standin.UmcBackend;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilsTest {
    /**
     * Being a static class rule, the servers are started once before the first test and stopped
     * after the last one, not around every test.
     */
    @ClassRule
    public static final StandInRule STAND_IN = new StandInRule();

    static final String PHONE = "13800138000";
    /**
     * JUnit makes a new instance for each test, so each test gets its own recorder and a callback
     * left unread in one test never reaches the next.
     */
    final Calls calls = new Calls();
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset comes before addAccount so it cannot wipe the account added here. The account
        // for PHONE with password pw1 is what the login, artifact, password, QR and token tests
        // rely on.
        UmcBackend.reset();
        UmcBackend.addAccount(PHONE, "pw1");
    }

    /**
     * Drops element 0, the callback method name, and prints the arguments. For example, a recorded
     * call {name, true, "000", ""} prints as [true, 000, ], and null arguments print as null.
     */
    private static String args(Object[] call) {
        return Arrays.toString(Arrays.copyOfRange(call, 1, call.length));
    }

    /**
     * Fails the test unless the result code is 000, quoting all the arguments in the failure
     * message. It returns the recorded element at index 5 (the fifth argument), which the other
     * tests pass on as the login token.
     */
    private String login(String phone, String password) throws Exception {
        BusinessUtils.login(app, phone, password, calls.of(CallbackLogin.class));
        Object[] call = calls.next();
        assertEquals(args(call), "000", call[2]);
        return (String) call[5];
    }

    @Test
    public void getUserInfoAnswersTheAccountOr104() throws Exception {
        // An existing account answers with success, an empty message, and then the user id,
        // nickname and mail address the backend forms from the phone number. An unknown number
        // gives code 104 and null fields.
        BusinessUtils.getUserInfo(app, PHONE, calls.of(CallbackUserInfo.class));
        assertEquals("[true, 000, , u" + PHONE + ", nick" + PHONE + ", " + PHONE + "@139.example]", args(calls.next()));
        BusinessUtils.getUserInfo(app, "13900000000", calls.of(CallbackUserInfo.class));
        assertEquals("[false, 104, 帐号不存在, null, null, null]", args(calls.next()));
    }

    @Test
    public void smsCodeThenRegisterThenLogin() throws Exception {
        String phone = "13900000001";
        BusinessUtils.sendSmsCode(app, phone, 1, calls.of(CallbackSMSCode.class));
        assertEquals("[true, 000, ]", args(calls.next()));
        // The code is taken from the backend's SMS_CODES map so the next calls can use it.
        String code = UmcBackend.SMS_CODES.get(phone);

        // A code with an extra leading character must be rejected with 105 before the real code is
        // accepted.
        BusinessUtils.checkSmsCode(app, phone, "x" + code, calls.of(CallbackCheckSMSCode.class));
        assertEquals("[false, 105, 验证码错误]", args(calls.next()));
        BusinessUtils.checkSmsCode(app, phone, code, calls.of(CallbackCheckSMSCode.class));
        assertEquals("[true, 000, ]", args(calls.next()));
        // Registration reuses the code after the check has accepted it, so this test requires that
        // checking a code does not use it up. On success the callback carries the new user id.
        BusinessUtils.register(app, phone, code, "secret", calls.of(CallbackRegister.class));
        assertEquals("[true, 000, , u" + phone + "]", args(calls.next()));

        // For the new account, a wrong password gives 103 with null fields, and the right one must
        // give a token longer than ten characters.
        BusinessUtils.login(app, phone, "wrong", calls.of(CallbackLogin.class));
        assertEquals("[false, 103, 密码错误, null, null]", args(calls.next()));
        assertTrue(login(phone, "secret").length() > 10);
    }

    @Test
    public void artifactNeedsTheAccountsToken() throws Exception {
        String token = login(PHONE, "pw1");
        BusinessUtils.getArtifact(app, PHONE, token, calls.of(CallbackGetArtifact.class));
        Object[] call = calls.next();
        assertEquals("000", call[2]);
        // A token the backend did not issue gives 106 and a null artifact.
        BusinessUtils.getArtifact(app, PHONE, "stale", calls.of(CallbackGetArtifact.class));
        assertEquals("[false, 106, token 无效, null]", args(calls.next()));
    }

    @Test
    public void modifyPasswordChecksTheOldOne() throws Exception {
        // A wrong old password gives 103 and leaves pw1 in place. The right one then changes the
        // password, and the helper's login with pw2 must succeed.
        BusinessUtils.modifyPassword(app, PHONE, "nope", "pw2", calls.of(CallbackModifyPassword.class));
        assertEquals("[false, 103, 密码错误]", args(calls.next()));
        BusinessUtils.modifyPassword(app, PHONE, "pw1", "pw2", calls.of(CallbackModifyPassword.class));
        assertEquals("[true, 000, ]", args(calls.next()));
        login(PHONE, "pw2");
    }

    @Test
    public void qrCodeIsVerifiedThenConfirmedOnce() throws Exception {
        // The code must be known to the backend before verifyQrCode can accept it.
        UmcBackend.QR_CODES.add("qr1");
        String token = login(PHONE, "pw1");
        BusinessUtils.verifyQrCode(app, PHONE, "m1", "qr1", calls.of(CallbackQrCodeVertify.class));
        assertEquals("[true, 000, ]", args(calls.next()));
        BusinessUtils.confirmQrCode(app, PHONE, token, "qr1", true, calls.of(CallbackQrCodeConfirm.class));
        assertEquals("[true, 000, ]", args(calls.next()));
        // Confirming the same code again with the same token gives 107, so a code is good for one
        // confirmation only.
        BusinessUtils.confirmQrCode(app, PHONE, token, "qr1", true, calls.of(CallbackQrCodeConfirm.class));
        assertEquals("[false, 107, 二维码无效]", args(calls.next()));
    }

    @Test
    public void pubKeyThenKsIsKeptWithItsTime() throws Exception {
        // Unlike the other calls, getPubKey is an instance method. Its callback values at indexes
        // 5 and 4 feed getKs below, in that swapped order.
        new BusinessUtils().getPubKey(app, PHONE, "2", "999", calls.of(CallbackGetPubKey.class));
        Object[] key = calls.next();
        assertEquals("000", key[2]);

        BusinessUtils.getKs(app, PHONE, (String) key[5], (String) key[4], "f1", "dev1", calls.of(CallbackGetKs.class));
        Object[] ks = calls.next();
        assertEquals("000", ks[2]);
        // The value at index 5 of the getKs callback must equal what SdkUtils.getKsTimeStamp reads
        // for the app, so a successful getKs has to store its time where SdkUtils finds it.
        assertEquals(ks[5], SdkUtils.getKsTimeStamp(app));
        // Replacing the first key argument with any other value gives 102.
        BusinessUtils.getKs(app, PHONE, "other", (String) key[4], "f1", "dev1", calls.of(CallbackGetKs.class));
        assertEquals("102", calls.next()[2]);
    }

    @Test
    public void pubKeyWithAMissingFieldAnswers801() throws Exception {
        // With the servers stopped, the request cannot be answered, and the callback must report
        // 801 with all five data fields null.
        StandIn.stop();
        try {
            new BusinessUtils().getPubKey(app, PHONE, "2", "999", calls.of(CallbackGetPubKey.class));
            assertEquals("[false, 801, 网络初始化异常, null, null, null, null, null]", args(calls.next()));
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void verifyTokenAnswersTheUserOfAGoodToken() throws Exception {
        String token = login(PHONE, "pw1");
        // A token from login is accepted for the phone it was issued to and answers with that
        // account's user id. The same token for another number gives 106.
        BusinessUtils.verifyToken(app, PHONE, "2", token, "v1", "1", calls.of(CallbackVerifyToken.class));
        assertEquals("[true, 000, , u" + PHONE + "]", args(calls.next()));
        BusinessUtils.verifyToken(app, "13900000000", "2", token, "v1", "1", calls.of(CallbackVerifyToken.class));
        assertEquals("106", calls.next()[2]);
    }
}
