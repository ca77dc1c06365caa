/*
 * Checks helper utilities under Robolectric against independent references. Hash and HMAC output
 * is compared with the JDK's MessageDigest and Mac, and RSA output is decrypted with the matching
 * private key. SIM, network, stored and telephony values are read back through shadowed system
 * services. setUp grants the phone-state permission, clears the TelephonyUtils singleton and gives
 * the shadow TelephonyManager a SIM operator, so each test starts from the same device state.
 */
package cn.evledex.automail.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    Application app;
    TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clearing the static instance field means TelephonyUtils.getInstance cannot hand back an
        // object left over from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(TelephonyUtils.class, "instance", null);
        tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("46000");
    }

    @Test
    public void sha1AndHmacMatchTheJdk() throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("abc".getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %040x pads the 20-byte digest back to its full
        // 40 lowercase hex digits, which sha1Hex must match exactly.
        assertEquals(String.format("%040x", new java.math.BigInteger(1, sha1)), CryptoUtils.sha1Hex("abc"));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
        // The expected value is the standard Base64 of the raw HMAC-SHA256 bytes, keyed with the
        // same secret.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("data".getBytes())),
                SdkUtils.hmacSha256Base64("secret", "data"));
    }

    @Test
    public void rsaBase64DecryptsWithThePrivateKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        String sealed = SdkUtils.encryptRsaBase64(publicKey, "口令123");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with PKCS1 padding and reading the result as UTF-8 must restore the mixed
        // Chinese and digit text, so the plaintext has to be encoded as UTF-8 before encryption.
        assertEquals("口令123", new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
        assertArrayEquals("x".getBytes(), Base64Utils.decode(new String(Base64Utils.encode("x".getBytes()))));
        // Expects 32 lowercase hex characters with no dashes.
        assertTrue(SdkUtils.generateUuid().matches("[0-9a-f]{32}"));
    }

    @Test
    public void hiddenDigestNamesFindNoDigest() {
        assertEquals("", CryptoUtils.hashString("abc"));
        assertNull(HexUtils.digestHex("abc"));
        assertEquals("", DeviceIdUtils.getOrCreateDeviceId(app));
    }

    @Test
    public void simAndLoginTypeFollowOperatorAirplaneModeAndNetwork() {
        // With the SIM operator from setUp and airplane mode off, the expected flag is 0 and the
        // login type is 4. Each later step keeps the state the one before it set.
        assertEquals(0, SdkUtils.getSimFlag(app));
        assertEquals("4", SdkUtils.getLoginType(app));
        Settings.System.putInt(app.getContentResolver(), "airplane_mode_on", 1);
        assertEquals(1, SdkUtils.getSimFlag(app));
        assertEquals("1", SdkUtils.getLoginType(app));
        // Clearing the active network is expected to turn the login type into -1, even though
        // airplane mode is still on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("-1", SdkUtils.getLoginType(app));
        assertEquals(6, NetworkUtils.getNetworkType(app));
    }

    @Test
    public void storedValuesAndTelephony() {
        SdkUtils.saveKsTimeStamp(app, "20261216");
        assertEquals("20261216", SdkUtils.getKsTimeStamp(app));
        // A null subscriber id must come back as an empty string rather than null.
        shadowOf(tm).setSubscriberId(null);
        assertEquals("", TelephonyUtils.getInstance(app).getSubscriberId());
        shadowOf(tm).setLine1Number("13800138000");
        assertEquals("13800138000", TelephonyUtils.getInstance(app).getPhoneNumber());
        assertNull("no getprop on this host", SystemPropUtils.getSystemProperty("ro.build.id"));
    }
}
