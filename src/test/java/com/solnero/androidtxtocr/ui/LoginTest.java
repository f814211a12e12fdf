/*
 * Robolectric tests of SMS login, phone binding on PayResultActivity, and that screen's service
 * and back handling. requestCodes copies the image captcha the activity fetched, requests an SMS
 * and waits until the test backend holds a code for the phone, which submit then types. Time moves
 * only through idle, which advances the main looper's virtual clock, and that clock drives both
 * the resend countdown and the fast-click guard.
 */
package com.solnero.androidtxtocr.ui;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solnero.androidtxtocr.*;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.services.CountTimerService;
import com.solnero.androidtxtocr.ui.activity.*;
import com.solnero.androidtxtocr.util.StrUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login and the SMS countdown, phone binding. In this package to read the captcha code the app received. */
public class LoginTest extends AppTestBase {

    private BaseLoginActivity activity;

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's virtual clock forward and runs the tasks due within that
        // span; zero runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private PayResultActivity payResult() {
        return Robolectric.buildActivity(PayResultActivity.class).setup().get();
    }

    private void requestCodes(String phone) throws Exception {
        waitFor(() -> activity.imgVerificationCode != null);
        view(R.id.et_img_code).setText(activity.imgVerificationCode);
        click(R.id.btn_get_verification_code);
        waitFor(() -> server.smsCode(phone) != null);
    }

    /** Types the SMS code and taps the button a second later (fast clicks are ignored). */
    private void submit(String smsCode, int button) {
        view(R.id.et_verification_code).setText(smsCode);
        idle(1);
        click(button);
    }

    @Test
    public void loginWithResendCountdown() throws Exception {
        ActivityController<MainActivityNew> main = Robolectric.buildActivity(MainActivityNew.class).setup();
        main.get().findViewById(R.id.loginAction).performClick();
        activity = next(main.get(), LoginActivity.class);
        String phone = "13700000051";
        view(R.id.et_phone).setText(phone);
        requestCodes(phone);
        // The started CountTimerService does not run by itself; building it from the sent intent
        // and delivering a start command makes the 60-second countdown checked next begin.
        Robolectric.buildService(CountTimerService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        idle(0);
        TextView resend = view(R.id.btn_get_verification_code);
        assertEquals("重新发送(60s)", resend.getText().toString());
        assertFalse(resend.isClickable());
        submit(server.smsCode(phone), R.id.btn_login);
        waitFor(PROFILE::isLogin);
        assertTrue(activity.isFinishing());
        // Sixty virtual seconds run the countdown out, restoring the button text and clickability
        // even though the login screen is finishing.
        idle(60);
        assertEquals("获取验证码", resend.getText().toString());
        assertTrue(resend.isClickable());
        // After a pause and resume, the main screen shows the logged-in phone.
        assertEquals(phone, ((TextView) main.pause().resume().get().findViewById(R.id.my_loginName)).getText().toString());
    }

    @Test
    public void bindChecksCodes() throws Exception {
        // The fast-click guard's last time outlives the previous test's virtual clock.
        ReflectionHelpers.setStaticField(StrUtil.class, "lastClickTime", -1000L);
        activity = payResult();
        shadowOf(activity).grantPermissions("android.permission.READ_PHONE_STATE");
        String phone = "13700000052";
        view(R.id.phoneNum).setText(phone);
        // Before any captcha is typed, confirming fails at once with the empty-image-code toast,
        // without waiting on the backend.
        click(R.id.comfrimButton);
        assertEquals("图片验证码不能为空", ShadowToast.getTextOfLatestToast());
        requestCodes(phone);
        // A wrong SMS code is rejected by the backend, and the binding does not happen.
        submit("000000", R.id.comfrimButton);
        waitFor(() -> ShadowToast.showedToast("短信验证码错误"));
        submit(server.smsCode(phone), R.id.comfrimButton);
        waitFor(() -> dialog() instanceof AlertDialog);
        assertEquals("手机号绑定成功", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Binding stores both the bound flag and the phone as the login number.
        assertTrue(PROFILE.isBindMobile());
        assertEquals(phone, PROFILE.getLoginMobileNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceLinksAndTitleBackClosesWhileBackAsksFirst() {
        activity = payResult();
        click(R.id.tv_right);
        assertTrue(dialog().isShowing());
        click(R.id.tv_service_weichat);
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        // The title back arrow finishes at once, while system back only shows a confirm dialog
        // whose positive button finishes.
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
        activity = payResult();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
