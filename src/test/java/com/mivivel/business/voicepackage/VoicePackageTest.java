/*
 * Covers the voice-package tab, its anchor detail screens and the favourites screen under
 * Robolectric, against a Backend that is started before each test and stopped after it. Setup
 * signs in, loads the config into ConfigInfo and gives every MediaPlayer an audio session. It also
 * deletes the cached download of voice 101, so the first play must download it, and registers that
 * path with ShadowMediaPlayer so the shadow player can play it. Helpers open tab 1 and the first
 * anchor and read row texts and icon resource ids. Most tests first make the user VIP by moving
 * the backend's vipEnd forward and signing in again.
 */
package com.mivivel.business.voicepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.voicepackage.anchor.VoicePackageAnchorUnlockedAdActivity;
import com.mivivel.business.voicepackage.detail.VoicePackDetailActivity;
import com.mivivel.business.voicepackage.detail.VoicePackageInfringeActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.InfringeDialog;
import com.mivivel.dialog.NeedVipDialog;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Voice packages from tab 1 (browse, play, like, favourite, report, unlock) and the favourites
 * screen from home grid item 3, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePackageTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        signIn();
        // A one-element array lets the anonymous callback set a flag that the waitUntil lambda can
        // read.
        boolean[] done = new boolean[1];
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
                done[0] = true;
            }

            // A failed fetch is ignored here and leaves done false.
            @Override
            public void onFailed(Exception e) {
            }
        });
        Screens.waitUntil(() -> done[0]);
        // Android gives every player an audio session; the app's players look at it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setAudioSessionId(1));
        // The download cache can outlive a test; each starts without the first voice downloaded.
        String firstVoice = AudioFileManager.getDownloadFilePath(101);
        new File(firstVoice).delete();
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so a shadow player
        // given this path prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(firstVoice), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void signIn() {
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    private void becomeVip() {
        // vipEnd is in epoch seconds, set one day from now. The app sees the change only after
        // signIn fetches the user info again.
        backend.user(AccountManager.getId()).vipEnd = System.currentTimeMillis() / 1000 + 86400;
        signIn();
    }

    /** Tab 1 of a new main screen, once its first category's anchors are listed. */
    private static ActivityController<MainActivity> openTabOne() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicks the voice-package tab, then waits until the anchor list exists and has rows,
        // since it is filled only after the tab's data arrives.
        main.get().findViewById(R.id.tv_voice_package).performClick();
        Screens.waitUntil(() -> anchors(main.get()) != null && anchors(main.get()).getChildCount() > 0);
        return main;
    }

    private static RecyclerView anchors(MainActivity main) {
        return main.findViewById(R.id.lrv_anchor);
    }

    private static VoicePackDetailActivity openFirstAnchor(MainActivity main) {
        // Opens the first anchor's detail and waits until both of its voices are bound before any
        // row is read.
        anchors(main).getChildAt(0).performClick();
        VoicePackDetailActivity detail = Screens.open(VoicePackDetailActivity.class);
        Screens.waitUntil(() -> voices(detail).getChildCount() == 2);
        return detail;
    }

    private static RecyclerView voices(VoicePackDetailActivity detail) {
        return detail.findViewById(R.id.lrv_detail);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shownIcon(ImageView view) {
        // Robolectric's shadow records the resource a drawable was made from; comparing these ids
        // tells the play icon from the stop icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int leftIcon(TextView view) {
        // Index 0 of getCompoundDrawables is the left drawable.
        Drawable left = view.getCompoundDrawables()[0];
        return shadowOf(left).getCreatedFromResId();
    }

    @Test
    public void tabOneListsTheCategoriesAndAnchorsAndAVoicePlaysAfterItsDownload() {
        becomeVip();
        MainActivity main = openTabOne().get();
        TabLayout tabs = main.findViewById(R.id.package_pager_tabs);
        // Two categories, Funny then Games, and two anchors under the first, as the backend serves
        // them.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Funny", tabs.getTabAt(0).getText().toString());
        assertEquals("Games", tabs.getTabAt(1).getText().toString());
        Screens.waitUntil(() -> anchors(main).getChildCount() == 2);
        assertEquals("Grumpy uncle", text(anchors(main).getChildAt(0), R.id.tv_title));
        assertEquals("2 voices", text(anchors(main).getChildAt(0), R.id.tv_content_count));

        VoicePackDetailActivity detail = openFirstAnchor(main);
        View row = voices(detail).getChildAt(0);
        assertEquals("Who ate my lunch?", text(row, R.id.tv_package_voice_title));
        assertEquals("0:02", text(row, R.id.tv_package_voice_duration));
        // Playing the first voice downloads 101.mp3 before the icon turns to stop, and the file
        // then stays in the download cache.
        row.findViewById(R.id.ib_play).performClick();
        Screens.waitUntil(() -> shownIcon(voices(detail).getChildAt(0).findViewById(R.id.ib_play))
                == R.drawable.ic_voice_package_detail_stop);
        assertTrue(backend.requests.contains("voice.example/audio/101.mp3"));
        assertTrue(new File(AudioFileManager.getDownloadCache(), "101.mp3").length() > 0);
    }

    @Test
    public void tabOneLeftBeforeItsCategoriesArriveOrMadeAgainStillWorks() {
        // The category reply is held back, so the tab can be destroyed while its request is still
        // out.
        CountDownLatch categories = backend.hold("/voice/category");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_voice_package).performClick();
        Screens.waitUntil(() -> backend.requests.contains("api.example/voice/category"));
        // The screen is destroyed before the reply arrives. Counting the latch down then lets the
        // reply reach a screen that is gone, and a second of real time passes for its callback to
        // run.
        main.pause().stop().destroy();
        categories.countDown();
        long end = System.currentTimeMillis() + 1000;
        Screens.waitUntil(() -> System.currentTimeMillis() > end);

        // Made again by the system from its saved state, the tab lists its anchors again.
        Bundle state = new Bundle();
        // A tab that has anchors saves its state and is destroyed. A new MainActivity built from
        // that Bundle must list anchors again once the tab is clicked.
        openTabOne().pause().saveInstanceState(state).stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        again.findViewById(R.id.tv_voice_package).performClick();
        Screens.waitUntil(() -> anchors(again) != null && anchors(again).getChildCount() > 0);
    }

    @Test
    public void withTheBackendGoneADownloadSaysSoAndAVoiceListStaysEmpty() {
        becomeVip();
        MainActivity main = openTabOne().get();
        VoicePackDetailActivity detail = openFirstAnchor(main);
        // The backend's address stays set but nothing answers there any more.
        String address = backend.url();
        // The address is read before stop() and written back to Backend.PROPERTY after it, so the
        // app's requests keep going to an address where nothing answers.
        backend.stop();
        System.setProperty(Backend.PROPERTY, address);
        voices(detail).getChildAt(0).findViewById(R.id.ib_play).performClick();
        // The toast text is read from the app's own toast layout.
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null
                && "Download error".equals(text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_text)));
        // The icon must stay on play, since nothing was downloaded.
        assertEquals(R.drawable.ic_voice_package_detail_play,
                shownIcon(voices(detail).getChildAt(0).findViewById(R.id.ib_play)));

        anchors(main).getChildAt(0).performClick();
        VoicePackDetailActivity empty = Screens.open(VoicePackDetailActivity.class);
        // A fixed second lets the voice request fail; the new detail's list must then hold no
        // items.
        long end = System.currentTimeMillis() + 1000;
        Screens.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, voices(empty).getAdapter().getItemCount());
    }

    @Test
    public void aLockedAnchorOpensForANonVipOnlyAfterItsAdIsWatched() {
        ActivityController<MainActivity> main = openTabOne();
        Screens.waitUntil(() -> anchors(main.get()).getChildCount() == 2);
        // Without VIP, the first anchor shows its lock overlay.
        assertEquals(View.VISIBLE, anchors(main.get()).getChildAt(0).findViewById(R.id.rl_anchor_lock).getVisibility());

        anchors(main.get()).getChildAt(0).performClick();
        // Clicking a locked anchor shows NeedVipDialog and starts no screen.
        // peekNextStartedActivity checks this without taking the intent off the queue.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NeedVipDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The dialog's ad button: the second one on the first step, the first one after.
        dialog.findViewById(NeedVipDialog.step == 1 ? R.id.tv_dialog_button2 : R.id.rl_dialog_button1).performClick();
        // Paused while the ad screen is in front and resumed after it finishes, as the app would
        // be.
        main.pause();
        Intent adIntent = Screens.nextStarted();
        VoicePackageAnchorUnlockedAdActivity ad = Robolectric.buildActivity(
                VoicePackageAnchorUnlockedAdActivity.class, adIntent).setup().get();
        Screens.waitUntil(ad::isFinishing);
        main.resume();
        // Waits until the adapter's pending updates are applied before the lock overlays are read.
        Screens.waitUntil(() -> !anchors(main.get()).hasPendingAdapterUpdates());
        // Only the anchor the ad was watched for is unlocked; the second keeps its lock.
        assertEquals(View.GONE, anchors(main.get()).getChildAt(0).findViewById(R.id.rl_anchor_lock).getVisibility());
        assertEquals(View.VISIBLE, anchors(main.get()).getChildAt(1).findViewById(R.id.rl_anchor_lock).getVisibility());

        // The still-locked second anchor gives a new dialog and no screen, while the first now
        // opens straight to its detail.
        anchors(main.get()).getChildAt(1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        openFirstAnchor(main.get());
    }

    @Test
    public void aLikeReachesTheBackendAndShowsOnTheAnchor() {
        becomeVip();
        MainActivity main = openTabOne().get();
        VoicePackDetailActivity detail = openFirstAnchor(main);
        TextView like = detail.findViewById(R.id.tv_appreciate);
        // The left icon's resource id shows the like state: plain before the click, highlighted
        // after it, with a /user/behavior request sent.
        assertEquals(R.drawable.ic_voice_package_detail_appreciate, leftIcon(like));

        like.performClick();
        Screens.waitUntil(() -> leftIcon(like) == R.drawable.ic_voice_package_detail_appreciate_hightlight);
        assertTrue(backend.requests.contains("api.example/user/behavior"));
        // Reopening the anchor builds a new detail screen, which must show the like again.
        VoicePackDetailActivity again = openFirstAnchor(main);
        Screens.waitUntil(() -> leftIcon(again.findViewById(R.id.tv_appreciate))
                == R.drawable.ic_voice_package_detail_appreciate_hightlight);
    }

    @Test
    public void favouritesShowFromHomePlayAndCanBeRemovedAndStayAfterARestart() {
        becomeVip();
        VoicePackDetailActivity detail = openFirstAnchor(openTabOne().get());
        // Favourites both the anchor and its first voice before the detail is finished.
        detail.findViewById(R.id.tv_favorite).performClick();
        assertEquals("Favourited", ((TextView) detail.findViewById(R.id.tv_favorite)).getText().toString());
        voices(detail).getChildAt(0).findViewById(R.id.ib_favorite).performClick();
        detail.finish();

        // A restart: a new main screen reads the favourites back.
        ActivityController<FavoriteActivity> favorites = openFavorites();
        ListView packages = favorites.get().findViewById(R.id.lv_favorite_package);
        assertEquals(1, packages.getAdapter().getCount());
        assertEquals("Grumpy uncle", text(packages.getChildAt(0), R.id.tv_voice_package_name));
        // One package and one voice are counted on the favourites screen.
        assertEquals("Voices: 1", text(favorites.get().findViewById(R.id.rl_favorite_voice), R.id.tv_favorite_detail_size));

        favorites.get().findViewById(R.id.rl_favorite_voice).performClick();
        ActivityController<PackageVoiceActivity> voicesScreen = Robolectric.buildActivity(PackageVoiceActivity.class,
                Screens.nextStarted()).setup();
        ListView list = voicesScreen.get().findViewById(R.id.lv_package_voice);
        // populateItems makes Robolectric's shadow create the rows, so getChildAt works without a
        // real layout pass.
        shadowOf(list).populateItems();
        assertEquals("Who ate my lunch?", text(list.getChildAt(0), R.id.tv_package_voice_title));
        list.getChildAt(0).findViewById(R.id.ib_play).performClick();
        Screens.waitUntil(() -> shownIcon(list.getChildAt(0).findViewById(R.id.ib_play))
                == R.drawable.ic_voice_package_detail_stop);
        // Unfavourites the voice. The favourites screen shows the new count of 0 only after it
        // resumes.
        list.getChildAt(0).findViewById(R.id.ib_favorite).performClick();
        voicesScreen.pause().stop().destroy();

        favorites.pause().resume();
        assertEquals("Voices: 0", text(favorites.get().findViewById(R.id.rl_favorite_voice), R.id.tv_favorite_detail_size));
        // Opens the package from favourites and unfavourites the anchor there, so the package list
        // is empty once favourites resumes.
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        favorites.pause();
        VoicePackDetailActivity anchor = Screens.open(VoicePackDetailActivity.class);
        Screens.waitUntil(() -> voices(anchor).getChildCount() == 2);
        anchor.findViewById(R.id.tv_favorite).performClick();
        favorites.resume();
        assertEquals(0, ((ListView) favorites.get().findViewById(R.id.lv_favorite_package)).getAdapter().getCount());
    }

    /** Home grid item 3 of a new main screen. */
    private static ActivityController<FavoriteActivity> openFavorites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        // Scans the attached tiles for the title home_tab_title_04 and clicks the one that
        // matches; if none matches, nothing is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.tv_home_tab_title).equals(main.getString(R.string.home_tab_title_04))) {
                grid.getChildAt(i).findViewById(R.id.rl_home_tab).performClick();
            }
        }
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class,
                Screens.nextStarted()).setup();
        shadowOf((ListView) favorites.get().findViewById(R.id.lv_favorite_package)).populateItems();
        return favorites;
    }

    @Test
    public void aReportWithTextReachesTheBackendAndAnEmptyOneIsRefused() {
        becomeVip();
        VoicePackDetailActivity detail = openFirstAnchor(openTabOne().get());
        detail.findViewById(R.id.iv_infringe_button).performClick();
        VoicePackageInfringeActivity report = Screens.open(VoicePackageInfringeActivity.class);

        // Submitting with an empty field shows InfringeDialog with its prompt, and no
        // /user/Question request is sent.
        report.findViewById(R.id.rcb_submit_infringe).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof InfringeDialog);
        assertEquals("请输入你要反馈的内容...", ((TextView) refused.findViewById(R.id.dialog_tips_info)).getText().toString());
        refused.findViewById(R.id.rcb_dialog_infringe_button).performClick();
        assertFalse(backend.requests.contains("api.example/user/Question"));

        ((EditText) report.findViewById(R.id.et_infringe)).append("The second voice is copied from my video");
        report.findViewById(R.id.rcb_submit_infringe).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != refused);
        assertEquals("The second voice is copied from my video", backend.questions.get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_infringe_button).performClick();
        assertTrue(report.isFinishing());
    }
}
