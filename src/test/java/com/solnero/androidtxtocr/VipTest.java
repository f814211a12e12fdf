/*
 * Robolectric tests of buying VIP: plan and pay-way marks, the login gate, Alipay results set
 * through the static PayTask switch, and WeChat pay, which needs the WeChat package, loads the
 * order's h5pay page and then polls the backend. logIn must run before any activity is built,
 * since it seeds PROFILE with the login flag, a phone and the server time from which assertPaid
 * computes the expected expiry. openVip or next must set vip before tap, marks or payOnWeChatPage
 * use it.
 */
package com.solnero.androidtxtocr;

import android.content.pm.PackageInfo;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.ui.activity.*;

import java.time.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static com.solnero.androidtxtocr.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VIP plans, pay ways, and what Alipay and WeChat payments end in. */
public class VipTest extends AppTestBase {

    /**
     * Epoch seconds; assertPaid reads it back from PROFILE through Instant.ofEpochSecond and adds
     * the bought months.
     */
    private static final long SERVER_TIME = 1700000000;
    private VIPActivity vip;
    private ActivityController<WeChatWebPay> wechatPage;

    private void logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        PROFILE.putLogin(true);
        PROFILE.putNumber("13800138000");
        PROFILE.putSystemTime(String.valueOf(SERVER_TIME));
    }

    private void openVip() {
        logIn();
        vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
    }

    private void tap(int id) {
        vip.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Which of the three plans' and two pay ways' marks show, e.g. "10010". */
    private String marks() {
        String shown = "";
        for (int id : new int[]{setSelectView1, setSelectView2, setSelectView3, paySelected1, paySelected2}) {
            // isShown needs the view and every parent visible; the id order fixes each digit, so
            // the default "10010" marks plan 1 and the pay way alyView1 selects.
            shown += vip.findViewById(id).isShown() ? 1 : 0;
        }
        return shown;
    }

    private void payOnWeChatPage() throws Exception {
        tap(payButton);
        waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        wechatPage = Robolectric.buildActivity(WeChatWebPay.class, shadowOf(vip).getNextStartedActivity()).setup();
        WebView web = (WebView) shadowOf(wechatPage.get()).getContentView();
        assertEquals("http://127.0.0.1:8765/h5pay?orderid=" + server.lastOrderId(), shadowOf(web).getLastLoadedUrl());
    }

    private void assertPaid(int months) throws Exception {
        // Formats as yyyy-MM-dd HH:mm in the device zone, e.g. months 1 gives SERVER_TIME's date
        // and minute one month on; waitFor then needs PROFILE to hold exactly that string.
        String expiry = String.format("%tF %<tR", Instant.ofEpochSecond(Long.parseLong(PROFILE.getSystemTime())).atZone(ZoneId.systemDefault()).plusMonths(months));
        waitFor(() -> expiry.equals(PROFILE.getVIPTime()));
        assertTrue(PROFILE.isAuth());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(vip::isFinishing);
        next(vip, PayResultActivity.class);
    }

    @After
    public void unpaid() {
        // The answer is a static flag, so without this reset a paid test would make the next
        // test's Alipay pay succeed.
        PayTask.answerPaidForTest(false);
    }

    @Test
    public void choicesLoginAndUnpaidAlipay() throws Exception {
        logIn();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        main.findViewById(open_vip).performClick();
        vip = next(main, VIPActivity.class);
        assertEquals("10010", marks());
        tap(setOutView3);
        tap(weChatView1);
        assertEquals("00101", marks());
        tap(setOutView2);
        tap(alyView1);
        assertEquals("01010", marks());
        PROFILE.putLogin(false);
        tap(payButton);
        next(vip, LoginActivity.class);
        PROFILE.putLogin(true);
        tap(payButton);
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        assertFalse(PROFILE.isAuth());
    }

    @Test
    public void vipBoughtAfterExpiryCountsFromServerTime() throws Exception {
        PayTask.answerPaidForTest(true);
        logIn();
        PROFILE.putAuth(true);
        // An expiry already in the past: once MainActivityNew clears auth, the one-month plan must
        // count from SERVER_TIME, not from this date.
        PROFILE.putVIPTime("2020-01-01 00:00");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        waitFor(() -> !PROFILE.isAuth());
        main.findViewById(open_vip).performClick();
        vip = next(main, VIPActivity.class);
        tap(setOutView3);
        tap(payButton);
        assertPaid(1);
    }

    @Test
    public void weChatNeedsTheAppThenChecksTwentyTimes() throws Exception {
        openVip();
        tap(weChatView1);
        tap(payButton);
        waitFor(() -> ShadowToast.showedToast("尚未安装微信！"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(vip.getPackageManager()).installPackage(wechat);
        payOnWeChatPage();
        // With the 20 checks noted below, 19 whole seconds from closing to the failure toast fits
        // a first check at once and then 19 one-second gaps; the backend answers unpaid each time.
        long closed = SystemClock.uptimeMillis();
        wechatPage.destroy();
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        // 20 checks, a second apart
        assertEquals(19, (SystemClock.uptimeMillis() - closed) / 1000);
        payOnWeChatPage();
        // Marked paid before the page closes, so the first check sees it; plan 1 is still
        // selected, hence 36 months.
        server.markPaid(server.lastOrderId());
        wechatPage.destroy();
        assertPaid(36);
    }

    @Test
    public void alipayPaidExtendsVipByEachPlan() throws Exception {
        PayTask.answerPaidForTest(true);
        // Plan view, then expected total months: logIn resets the server time each round but the
        // expiry accumulates, so buys of 1, 12 and 36 months give 1, 13 and 49.
        int[] planAndMonths = {setOutView3, 1, setOutView2, 1 + 12, setOutView1, 1 + 12 + 36};
        for (int i = 0; i < planAndMonths.length; i += 2) {
            openVip();
            tap(planAndMonths[i]);
            tap(payButton);
            assertPaid(planAndMonths[i + 1]);
        }
    }
}
