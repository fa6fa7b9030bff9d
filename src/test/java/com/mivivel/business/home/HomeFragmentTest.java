package com.mivivel.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.SynthesizeActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.dialog.ApplyFloatWindowPermissionDialog;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Home tab: its grid, banner and tutorials, the stamps page, and the real-time launcher with
 * the clones it runs in the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Backend backend;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The app's start up to its config, then the main screen on the Home tab. */
    private void openHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Screens.nextStarted();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
    }

    private String startedScreen() {
        Intent intent = Screens.nextStarted();
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachGridEntryBannerPageAndTutorialOpensItsScreen() {
        openHome();
        ViewPager pager = main.findViewById(R.id.vp_main);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        Screens.waitUntil(() -> grid.getChildCount() == 8);
        Object[] screens = {VoiceEffectsActivity.class, MainActivity.PAGE_VOICE_PACKAGE, SynthesizeActivity.class,
                MainActivity.PAGE_DUB, FloatViewSettingActivity.class, FavoriteActivity.class,
                PurchaseVipActivity.class, StampsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            pager.setCurrentItem(MainActivity.PAGE_HOME);
            grid.getChildAt(i).findViewById(R.id.rl_home_tab).performClick();
            if (screens[i] instanceof Class) {
                assertEquals(((Class<?>) screens[i]).getName(), startedScreen());
            } else {
                assertEquals(screens[i], pager.getCurrentItem());
            }
        }

        pager.setCurrentItem(MainActivity.PAGE_HOME);
        Banner<?, ?> banner = main.findViewById(R.id.home_banner);
        assertEquals(4, banner.getRealCount());
        Object[] pages = {UsingTutorialActivity.class, ApplyFloatWindowPermissionDialog.class, StampsActivity.class,
                MainActivity.PAGE_DUB};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(MainActivity.PAGE_HOME);
            banner.setCurrentItem(i + 1, false);
            RecyclerView bannerPages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            int position = banner.getCurrentItem();
            Screens.waitUntil(() -> bannerPages.findViewHolderForAdapterPosition(position) != null);
            bannerPages.findViewHolderForAdapterPosition(position).itemView.performClick();
            if (pages[i] == ApplyFloatWindowPermissionDialog.class) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyFloatWindowPermissionDialog);
            } else if (pages[i] instanceof Class) {
                assertEquals(((Class<?>) pages[i]).getName(), startedScreen());
            } else {
                assertEquals(pages[i], pager.getCurrentItem());
            }
        }

        pager.setCurrentItem(MainActivity.PAGE_HOME);
        main.findViewById(R.id.btn_use_tutorial).performClick();
        assertEquals(ChangeVoiceTutorialActivity.class.getName(), startedScreen());
        main.findViewById(R.id.btn_video_show).performClick();
        Intent video = Screens.nextStarted();
        assertEquals(VideoTutorialActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://web.example/tutorial.mp4", video.getStringExtra("url"));
    }
}
