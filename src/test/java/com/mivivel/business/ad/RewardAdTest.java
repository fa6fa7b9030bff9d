package com.mivivel.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.effects.VoiceEffectsAdActivity;
import com.mivivel.business.home.AdFragment;
import com.mivivel.business.home.AdRecycleViewAdapter;
import com.mivivel.business.home.baiduAd.LockScreenAdActivity;
import com.mivivel.business.main.ActiveChangePollAdActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Ads: three reward ads earn free VIP time, an ad unlocks the effect it was watched for, the
 * events on the way are reported; the splash ad on a return from the background, the content feed
 * on the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        DailyFreeVipDialog.step = 1;
        NeedVipDialog.step = 1;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void logIn() {
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    /** Plays the ad screen the app started to its end and hands its result back. */
    private static void watchAd(Activity from, Class<? extends Activity> adScreen) {
        Intent intent = Screens.nextStarted();
        assertEquals(adScreen.getName(), intent.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(adScreen, intent).setup().get();
        Screens.waitUntil(ad::isFinishing);
        shadowOf(from).receiveResult(intent, Activity.RESULT_CANCELED, new Intent());
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        Screens.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The event_data field of each report of this event received, in order. */
    private List<String> reported(String eventId, String field) {
        List<String> values = new ArrayList<>();
        for (Object report : backend.reports.toArray()) {
            JSONObject event = (JSONObject) report;
            if (eventId.equals(event.getString("event_id"))) {
                values.add(event.getJSONObject("event_data").getString(field));
            }
        }
        return values;
    }

    @Test
    public void threeAdsFromTheDailyDialogEarnVip() {
        logIn();
        // The voice-pack tab's first load is still on its way when the VIP state changes.
        CountDownLatch categories = backend.hold("/voice/category");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(DailyFreeVipDialog.class).findViewById(R.id.tv_dialog_button2).performClick();
        watchAd(main, DailyFreeAdActivity.class);
        shown(DailyFreeVipDialog.class).findViewById(R.id.tv_dialog_button1).performClick();
        watchAd(main, DailyFreeAdActivity.class);
        assertFalse(AccountManager.isVip());
        shown(DailyFreeVipDialog.class).findViewById(R.id.tv_dialog_button1).performClick();
        watchAd(main, DailyFreeAdActivity.class);

        shown(TakeVipSuccessDialog.class);
        Screens.waitUntil(AccountManager::isVip);
        assertTrue(backend.user(AccountManager.getId()).vipEnd > System.currentTimeMillis() / 1000);
        assertFalse(AdManager.getInstance().isNeedShowAD());
        main.findViewById(R.id.tv_mine).performClick();
        Button mineVip = main.findViewById(R.id.btn_mine_free_vip);
        Screens.waitUntil(() -> main.getString(R.string.mine_already_vip).contentEquals(mineVip.getText()));
        // Half a second after the third ad the voice-pack tab is asked to refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        categories.countDown();
        ViewPager packages = main.findViewById(R.id.vp_package);
        Screens.waitUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 0);
        // What the app sent, as the stand-in decrypted it: the dialog shown, each ad watched.
        Screens.waitUntil(() -> reported("1001005", "ad_count").size() == 3
                && reported("3002003", "description").size() == 3);
        assertEquals(List.of("1", "2", "3"), reported("1001005", "ad_count"));
        assertEquals(List.of("主页每日会员弹出"), reported("2002001", "description"));
    }

    private static void clickMaleEffect(VoiceEffectsActivity effects, int position) {
        RecyclerView male = effects.findViewById(R.id.effects_male);
        // The grid shares a small test screen with the rest: give it room for every effect.
        male.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        male.layout(0, 0, 1080, 4000);
        male.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item).performClick();
    }

    @Test
    public void aLockedEffectAsksForVipAndAnAdUnlocksTheEffectItWasWatchedFor() {
        logIn();
        VoiceEffectsActivity effects = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        String youngMen = effects.getString(R.string.voice_effect_title_young_men);
        String child = effects.getString(R.string.voice_effect_title_child);

        // A VIP effect: the dialog; its ad is a step towards VIP, it unlocks nothing.
        clickMaleEffect(effects, 4);
        shown(NeedVipDialog.class).findViewById(R.id.tv_dialog_button2).performClick();
        watchAd(effects, VoiceEffectsAdActivity.class);
        assertEquals(2, NeedVipDialog.step);
        assertFalse(AdManager.getInstance().isShowEffectNeedVip(youngMen));
        shown(NeedVipDialog.class).dismiss();

        // A free effect, once heard, asks for an ad that unlocks it alone.
        clickMaleEffect(effects, 6);
        // What the player does when a recording with this effect has played to its end.
        effects.isEffectsNeedAD();
        watchAd(effects, VoiceEffectsAdActivity.class);
        assertTrue(AdManager.getInstance().isShowEffectNeedVip(child));
        assertFalse(AdManager.getInstance().isShowEffectNeedVip(youngMen));
        shown(NeedVipDialog.class);
        effects.isEffectsNeedAD();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aReturnFromTheBackgroundShowsTheSplashAdOnceButNotToAVip() throws Exception {
        logIn();
        // Earlier tests leave their screens started (Robolectric never stops them): count from
        // none, as a new process does.
        Field started = BaseActivity.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        main.pause().stop().restart().resume();
        ActiveChangePollAdActivity splash = Screens.open(ActiveChangePollAdActivity.class);
        Screens.waitUntil(splash::isFinishing);
        main.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        boolean[] vip = {false};
        AdManager.getInstance().requestFreeVip(() -> vip[0] = true);
        Screens.waitUntil(() -> vip[0]);
        main.pause().stop().restart();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theConfigsAdNetworkGivesTheNextSplashAndRewardAds() throws Exception {
        backend.setAdConfig(3);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Screens.nextStarted();

        ActiveChangePollAdActivity splash = Robolectric.buildActivity(ActiveChangePollAdActivity.class).setup().get();
        ViewGroup gdt = splash.findViewById(R.id.rl_gdt);
        assertEquals(View.VISIBLE, gdt.getVisibility());
        Screens.waitUntil(() -> gdt.getChildCount() > 0);
        VoiceEffectsAdActivity reward = Robolectric.buildActivity(VoiceEffectsAdActivity.class).setup().get();
        Field gdtReward = AdPollActivity.class.getDeclaredField("gdtRewardVideoAD");
        gdtReward.setAccessible(true);
        assertNotNull(gdtReward.get(reward));
    }

    @Test
    public void theScreenGoingOffShowsTheContentFeed() {
        SplashActivity.registerReceiver = null; // as in a new process
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Screens.nextStarted();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreenAdActivity lock = Screens.open(LockScreenAdActivity.class);
        ViewPager channels = lock.findViewById(R.id.vp_ad_home);
        assertEquals(12, channels.getAdapter().getCount());
        Screens.waitUntil(() -> !lock.getSupportFragmentManager().getFragments().isEmpty());
        AdFragment first = (AdFragment) lock.getSupportFragmentManager().getFragments().get(0);
        RecyclerView feed = first.findViewById(R.id.rv_ad_floor);
        Screens.waitUntil(() -> feed.getAdapter().getItemCount() >= 10);
        assertEquals("Channel 1022 story 10", story(lock, 0));

        // Scrolled to its end the feed loads its next page; a channel opened then starts at its
        // first page.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        Screens.waitUntil(() -> {
            feed.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return feed.getAdapter().getItemCount() >= 20;
        });
        channels.setCurrentItem(3);
        Screens.waitUntil(() -> story(lock, 3) != null);
        assertEquals("Channel 1043 story 10", story(lock, 3));

        // Made again by the system from its saved state, each page keeps its channel.
        Bundle state = new Bundle();
        ActivityController<LockScreenAdActivity> before = Robolectric.buildActivity(LockScreenAdActivity.class).setup();
        Screens.waitUntil(() -> story(before.get(), 1) != null);
        before.pause().saveInstanceState(state).stop().destroy();
        LockScreenAdActivity again = Robolectric.buildActivity(LockScreenAdActivity.class).setup(state).get();
        Screens.waitUntil(() -> story(again, 1) != null);
        assertEquals("Channel 1001 story 10", story(again, 1));
    }

    /** The first story of the feed on the lock screen's page at position, once it has one. */
    private static String story(LockScreenAdActivity lock, int position) {
        Fragment page = lock.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_ad_home + ":" + position);
        if (page == null) {
            return null;
        }
        try {
            Field feed = AdFragment.class.getDeclaredField("adAdapter");
            feed.setAccessible(true);
            List<IBasicCPUData> stories = ((AdRecycleViewAdapter) feed.get(page)).getDataList();
            return stories.isEmpty() ? null : stories.get(0).getTitle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
