/*
 * Robolectric tests that drive the account screens through their real views against the backend
 * the base class starts: registration with an SMS code, login, password reset, the agreement pages
 * and the third-party buttons. Each test clicks views, waits for toasts or preference values
 * written once replies arrive, and checks the screen and the shared preferences file. All tests
 * share one backend, so the reset test puts the old password back.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.solnelin.internbird.activity.ForgetPwdActivity;
import com.solnelin.internbird.activity.LocalActivity;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.RegisterActivity;
import com.solnelin.internbird.activity.ResetPWDActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class AccountTest extends BackendTestCase {
    /**
     * The action the app broadcasts on login; tests search every broadcast the application has
     * sent for it.
     */
    private static final String LOGIN_ACTION = "com.tutou.internbird.activity.LOGIN_ACTION";

    private static boolean loginBroadcastSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> LOGIN_ACTION.equals(i.getAction()));
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = open(login, R.id.tv_lRegister, RegisterActivity.class);
        String phone = "13900000002";
        register.findViewById(R.id.btn_rCode).performClick();
        // The toast is checked without waiting, so an empty phone number is rejected before any
        // request is made.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_rPhone, phone);
        type(register, R.id.et_rPwd, "secret_1");
        // No code has been recorded for this phone yet, so the click below is what sends one.
        assertNull(backend.codeSentTo(phone));
        register.findViewById(R.id.btn_rCode).performClick();
        waitForToast("验证码下发成功");
        // One simulated second after the send, the button shows a countdown reading 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s重新发送", ((Button) register.findViewById(R.id.btn_rCode)).getText().toString());
        String code = backend.codeSentTo(phone);

        // Picks a code that is sure to differ from the real one, whatever the backend generated.
        type(register, R.id.et_rCode, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_rRegister).performClick();
        waitForToast("验证码错误");
        assertNull(backend.userByPhone(phone));

        type(register, R.id.et_rCode, code);
        register.findViewById(R.id.btn_rRegister).performClick();
        // The is_login flag is written only when the registration reply is handled, so it marks
        // the end of the wait.
        waitFor(() -> prefs().getBoolean("is_login", false));
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(backend.userByPhone(phone).getLongValue("uid"), prefs().getLong("uid", 0));
        assertFalse(prefs().getString("auth_token", "").isEmpty());
        assertEquals(phone, prefs().getString("user_name", ""));
        assertFalse(prefs().contains("password"));
        assertTrue(loginBroadcastSent());
        assertTrue(register.isFinishing());
    }

    @Test
    public void loginSetsAccountAndReturnsResult4() throws Exception {
        // A wrong password leaves the login screen open and is_login unset.
        LoginActivity wrong = login("13800000001", "wrong_pw1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertFalse(prefs().getBoolean("is_login", false));

        LoginActivity login = login("13800000001", "intern_01");
        assertTrue(login.isFinishing());
        // Result code 4 is returned to the caller on success, and 10001 is this account's uid in
        // the backend's data.
        assertEquals(4, shadowOf(login).getResultCode());
        assertEquals(10001, prefs().getLong("uid", 0));
        assertFalse(prefs().contains("password"));
        assertTrue(loginBroadcastSent());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPwdActivity forget = open(login, R.id.tv_lForgetPwd, ForgetPwdActivity.class);
        type(forget, R.id.et_fpAccount, "13800000001");
        forget.findViewById(R.id.btn_fpCode).performClick();
        waitForToast("验证码下发成功");
        type(forget, R.id.et_fpCode, backend.codeSentTo("13800000001"));
        // open passes the intent through a Parcel, so the reset screen gets only what survives
        // parcelling.
        ResetPWDActivity reset = open(forget, R.id.btn_fpNext, ResetPWDActivity.class);
        type(reset, R.id.et_rpSetting, "renewed_2");
        type(reset, R.id.et_rpConfirm, "renewed_2");
        reset.findViewById(R.id.btn_rpOver).performClick();
        waitForToast("密码重置成功，请重新登录");
        assertTrue(reset.isFinishing());

        // The old password now fails and the new one works, so the reset reached the backend.
        assertFalse(login("13800000001", "intern_01").isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login("13800000001", "renewed_2").isFinishing());
        // Puts the original password back on the shared backend so later tests can still log in
        // with it.
        backend.userByPhone("13800000001").put("password", "intern_01");
    }

    @Test
    public void agreementLinksOpenTheirTexts() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] links = {R.id.tv_rHide, R.id.tv_rProtocol};
        String[] titles = {"隐私政策", "用户协议"};
        for (int i = 0; i < links.length; i++) {
            LocalActivity page = open(register, links[i], LocalActivity.class);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_cTitle)).getText().toString());
            // The WebView loaded an asset URL; stripping the asset prefix opens the same file,
            // which must contain an h3 heading equal to the title.
            String url = shadowOf((WebView) page.findViewById(R.id.wv_local)).getLastLoadedUrl();
            try (InputStream in = page.getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + titles[i] + "</h3>"));
            }
        }
    }

    @Test
    public void thirdPartyButtonsSayTheClientIsMissing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] buttons = {R.id.iv_qq, R.id.iv_sina, R.id.iv_weixin};
        String[] toasts = {"您还未安装QQ", "您还未安装新浪微博", "您还未安装微信"};
        for (int i = 0; i < buttons.length; i++) {
            // Robolectric's package manager has no client apps installed, so each button only
            // toasts that its client is missing.
            register.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
