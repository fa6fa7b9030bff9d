/*
 * Drives the app's start under Robolectric against a Backend that is started before each test and
 * stopped after it. The first-start test accepts the agreement dialogs and compares the token
 * AccountManager keeps with the backend's record for that user id. It then walks from the welcome
 * screen to the main screen. Later tests run it as their first step and build on the account and
 * config state it leaves behind. Robolectric records started intents without launching them, so
 * each next screen is taken from the started intents and built by hand.
 */
package com.mivivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.ad.StartupSplashAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.main.gettutorial.GetTutorialDialog;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * The start: agreement, device login and config through the backend, the splash ad, and the main
 * screen with its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new instance for each test. The login count in aSecondStartReusesTheStoredToken relies on
     * this backend having seen only this test's requests.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstStartLogsInLoadsTheConfigAndReachesTheMainScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Accepting the agreement makes a second dialog the latest one, and its btn_know lets the
        // start continue. Both dialogs are taken from ShadowDialog in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();

        AdSplashActivity ad = Screens.open(AdSplashActivity.class);
        // Looks up the backend's record for the id the app stored, so the token type and access
        // token the app keeps can be compared with what the backend issued.
        Backend.User user = backend.user(AccountManager.getId());
        assertEquals(user.tokenType, AccountManager.getTokenType());
        assertEquals(user.accessToken, AccountManager.getAuth());
        // By the time the ad screen is open, a valid config must already be loaded.
        assertTrue(ConfigInfo.getInstance().isValidConfigItem());

        WelcomeActivity welcome = Screens.open(WelcomeActivity.class);
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        MainActivity main = Screens.open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Four pages, one per tab. Clicking a tab label must move the pager to that page's
        // constant.
        assertEquals(4, pager.getAdapter().getCount());
        main.findViewById(R.id.tv_mine).performClick();
        assertEquals(MainActivity.PAGE_MINE, pager.getCurrentItem());
        main.findViewById(R.id.tv_dub).performClick();
        assertEquals(MainActivity.PAGE_DUB, pager.getCurrentItem());
    }

    @Test
    public void aSecondStartReusesTheStoredToken() {
        // Runs the whole first start, so a token is stored and the backend has seen one login.
        firstStartLogsInLoadsTheConfigAndReachesTheMainScreen();
        String token = AccountManager.getAuth();
        // No dialog is clicked on this second start: the agreement was accepted on the first one,
        // and the phone-state permission is already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.nextStarted();
        assertEquals(token, AccountManager.getAuth());
        // Still one login request in total, so the second start reused the stored token instead of
        // logging in again.
        assertEquals(1, Collections.frequency(backend.requests, "app-server.example/User/login"));
    }

    @Test
    public void aSplashWithoutAnAdGoesOnOnce() {
        // Starts from a second start, so the account and config are already in place.
        aSecondStartReusesTheStoredToken();
        // The config names a network that this version has no request for: no ad comes.
        backend.setAdConfig(4);
        Robolectric.buildActivity(SplashActivity.class).setup();
        splash();
        // After 8 simulated seconds the splash has started exactly one next screen, and no second
        // one is queued behind it.
        idle(8);
        Screens.nextStarted();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // In audit mode the splash shows no ad and leaves at once.
        backend.setAuditMode(1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<StartupSplashAdActivity> splash = splash();
        Screens.nextStarted();
        // The splash is torn down right after it starts its next screen. Idling afterwards shows
        // that no pending timer starts another screen.
        splash.pause().stop().destroy();
        idle(8);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper for these seconds, a tenth of a second at a time, as time would. */
    private static void idle(int seconds) {
        // Ten steps of 100 ms per second; idle(8), for example, runs 80 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ActivityController<StartupSplashAdActivity> splash() {
        // Takes the next intent the app started, checks that it targets StartupSplashAdActivity,
        // and builds that activity from it.
        Intent intent = Screens.nextStarted();
        assertEquals(StartupSplashAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartupSplashAdActivity.class, intent).setup();
    }

    @Test
    public void withoutNetworkTheStartGoesStraightToTheMainScreen() {
        // The backend is stopped and the active network cleared, so the start runs with no
        // connection at all.
        backend.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        // With no network, the next screen after the agreement must be MainActivity.
        Screens.open(MainActivity.class);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        // Set before the first start, so the start sees a version newer than the app's.
        backend.setLatestVersion("9.0.0");
        firstStartLogsInLoadsTheConfigAndReachesTheMainScreen();
        // The update dialog can come after the main screen is open, so the test waits for it
        // instead of asserting at once.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
