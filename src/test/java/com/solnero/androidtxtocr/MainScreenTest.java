/*
 * Robolectric tests of the launch screen and the main activity: tab switching, the sliding menu,
 * the daily server-time check against the shared backend, and the menu's account, VIP, about and
 * service entries. Each test sets PROFILE state before opening the main activity; state changed
 * after that shows only after a pause and resume.
 */
package com.solnero.androidtxtocr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.view.superslidingpanelayout.SuperSlidingPaneLayout;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.ui.activity.AboutUSActivity;
import com.solnero.androidtxtocr.ui.activity.LoginActivity;
import com.solnero.androidtxtocr.ui.activity.MainActivityNew;
import com.solnero.androidtxtocr.ui.activity.VIPActivity;
import com.solnero.androidtxtocr.ui.activity.WelcomeActivity;

import backend.BackendServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, main screen, server time and the menu. */
public class MainScreenTest extends AppTestBase {

    /**
     * Kept so a test can pause, resume or recreate the same activity.
     */
    private ActivityController<MainActivityNew> controller;
    private MainActivityNew main;

    private void openMain() {
        controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Clicks, then runs a second of frames (the menu slides while views draw, which calls computeScroll). */
    private void click(int id) {
        main.findViewById(id).performClick();
        for (int i = 0; i < 50; i++) {
            // 50 steps of 20 ms make one second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.findViewById(R.id.superSlidingPaneLayout).computeScroll();
        }
    }

    /**
     * The same number is expected later as the menu's login label.
     */
    private void logIn() {
        PROFILE.putLogin(true);
        PROFILE.putNumber("13800138000");
    }

    @Test
    public void welcomeShowsVersionThenOpensMainAfterThreeSeconds() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this clock, so the welcome delay moves
        // only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals("版本:V1.0.0", ((TextView) welcome.findViewById(R.id.txt_info_welcome)).getText().toString());
            // At 2900 ms nothing has started; the next 100 ms reach 3000, by which point the main
            // activity must be started and the welcome activity finishing.
            clock.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(welcome).peekNextStartedActivity());
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            next(welcome, MainActivityNew.class);
            assertTrue(welcome.isFinishing());
        } finally {
            // Reset in finally so a failure here does not leave the test clock in place for later
            // tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void tabsFollowTitlesAndMenuButtonTogglesTheMenu() {
        openMain();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // The indicator's first child's first child holds one view per tab title; index 1 is the
        // second tab, which matches pager page 1.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.magic_indicator3)).getChildAt(0)).getChildAt(0);
        assertEquals("识别历史", ((TextView) titles.getChildAt(1)).getText().toString());
        titles.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The menu is 85 percent of the screen width, truncated by the int cast, e.g. 480 pixels
        // gives 408.
        assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels * 0.85f), main.findViewById(R.id.menu).getWidth());
        SuperSlidingPaneLayout pane = main.findViewById(R.id.superSlidingPaneLayout);
        click(R.id.menuButton);
        assertTrue(pane.isOpen());
        click(R.id.menuButton);
        assertFalse(pane.isOpen());
    }

    @Test
    public void newDayStoresServerTimeAndClearsTrials() throws Exception {
        // Two days back in seconds, 172800 fewer, so the app sees a new day once the server
        // answers.
        String old = String.valueOf(System.currentTimeMillis() / 1000 - 86400 * 2);
        PROFILE.putSystemTime(old);
        PROFILE.putrial(true);
        PROFILE.putCemrearial(true);
        openMain();
        // Returns once the app has stored the server's time; the 60 second window allows for the
        // round trip.
        waitFor(() -> !old.equals(PROFILE.getSystemTime()));
        assertTrue(Math.abs(Long.parseLong(PROFILE.getSystemTime()) - System.currentTimeMillis() / 1000) < 60);
        assertFalse(PROFILE.isTrial());
        assertFalse(PROFILE.isTCamreaTrial());
    }

    @Test
    public void sameDayKeepsTrialsAndExpiredVipLosesAuth() throws Exception {
        PROFILE.putSystemTime(String.valueOf(System.currentTimeMillis() / 1000));
        PROFILE.putrial(true);
        PROFILE.putAuth(true);
        // A VIP end in the past makes the app drop auth once the server time arrives, while the
        // same-day time keeps the picture trial set.
        PROFILE.putVIPTime("2020-01-01 00:00");
        openMain();
        waitFor(() -> !PROFILE.isAuth());
        assertTrue(PROFILE.isTrial());
    }

    @Test
    public void startWithoutServerKeepsTimeAndTrials() throws Exception {
        String today = String.valueOf(System.currentTimeMillis() / 1000);
        PROFILE.putSystemTime(today);
        PROFILE.putrial(true);
        PROFILE.putCemrearial(true);
        // Stopping the shared server makes the time request fail; it is restarted in finally
        // because later tests use the same static field.
        server.stop();
        try {
            openMain();
            // About one second of looping with no condition to wait for, since nothing is expected
            // to change.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server = BackendServer.start(8765);
        }
        assertEquals(today, PROFILE.getSystemTime());
        assertTrue(PROFILE.isTrial());
        assertTrue(PROFILE.isTCamreaTrial());
    }

    @Test
    public void menuShowsAccountStateAndLogoutClearsIt() {
        openMain();
        assertEquals("登录", text(R.id.my_loginName));
        assertEquals(View.GONE, main.findViewById(R.id.loginOut).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_vip).getVisibility());
        assertEquals("开通VIP", text(R.id.txt_openvip));

        logIn();
        PROFILE.putAuth(true);
        PROFILE.putVIPTime("2099-01-01 00:00");
        // The pause and resume make the menu reread login and VIP state.
        controller.pause().resume();
        assertEquals("13800138000", text(R.id.my_loginName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginOut).getVisibility());
        assertEquals("VIP续费", text(R.id.txt_openvip));
        assertEquals("(VIP到期：2099-01-01 00:00)", text(R.id.txt_viprenewal));

        // Logs out from the menu, confirms through the dialog's positive button, then idles so the
        // menu refresh runs.
        click(R.id.loginOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PROFILE.isLogin());
        assertFalse(PROFILE.isAuth());
        assertEquals("登录", text(R.id.my_loginName));
        assertEquals(View.GONE, main.findViewById(R.id.loginOut).getVisibility());
        assertEquals("", text(R.id.txt_viprenewal));
    }

    @Test
    public void openVipNeedsLogin() {
        openMain();
        // Without login the button leads to the login screen; once logged in, to the VIP screen.
        click(R.id.open_vip);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        logIn();
        click(R.id.open_vip);
        assertEquals(VIPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsVersionAndRatingOpensMarket() {
        openMain();
        click(R.id.about_us);
        AboutUSActivity about = next(main, AboutUSActivity.class);
        assertEquals("版本:V1.0.0", ((TextView) about.findViewById(R.id.txt_version_about)).getText().toString());
        // The click helper looks views up on main, so this is the main menu's rating entry and the
        // market intent is read from main.
        click(R.id.my_evaluation);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.solnero.androidtxtocr", market.getDataString());
    }

    @Test
    public void customerServiceNeedsNetwork() {
        openMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected info is kept so it can be restored for the second half.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.contact_service);
        assertEquals("网络错误，请检查网络！", ShadowToast.getTextOfLatestToast());
        // With no network only the toast appears and no dialog is created.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(cm).setActiveNetworkInfo(connected);
        click(R.id.contact_service);
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
    }

    @Test
    public void historyFromMenuClosesItAndShowsHistoryTab() {
        openMain();
        click(R.id.menuButton);
        click(R.id.open_history);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem());
        assertFalse(((SuperSlidingPaneLayout) main.findViewById(R.id.superSlidingPaneLayout)).isOpen());
        // The second round checks only that the menu and history entry still work on a recreated
        // activity without throwing.
        main = controller.recreate().get();
        click(R.id.menuButton);
        click(R.id.open_history);
    }
}
