/*
 * Exercises the music-fate feed fragment inside a bare FragmentActivity. A backend is started
 * before each test and stopped after it, and the user info is fetched first so the account has an
 * id. openFeed adds the fragment and waits until its three voices are loaded and the first item is
 * bound; item() then reaches an item's views so the test can click them. loadFeed reads the feed
 * again through a new presenter, so the assertions see what the backend stored and not the
 * fragment's copy. pickImage answers the image picker with a generated PNG, and Sound supplies the
 * microphone that the recording screen uses.
 */
package com.mivivel.business.musicfate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.backend.Backend;
import com.mivivel.base.IView;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.musicfate.detailbean.MusicFatePresenter;
import com.mivivel.business.musicfate.detailbean.bean.MusicFateBean;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.business.musicfate.fateMine.EditPersonalInfoActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.ReportSuccessDialog;
import com.mivivel.dialog.SendGiftDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.NetWorkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The music-fate feed (J19), hosted by a plain activity since no screen of the app hosts it: the
 * stand-in's voices with their users, a like and a gift (which first need a filled-in profile), a
 * report, and posting a recorded voice that the feed then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFateTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        // Recording and storage permissions are granted up front, so screens that record or save
        // files do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Playback goes to a list that no test reads, and the microphone is set up before any
        // screen opens it.
        Sound.listen(new ArrayList<DataSource>());
        Sound.microphone(300);
        boolean[] done = {false};
        // Fetching the user info fills AccountManager, whose id the tests later compare with the
        // backend's records.
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theFeedListsTheNewestVoicesWithTheirUsersAndAfterASwipeTheSexFilterNarrowsIt() {
        MusicFateFragment feed = openFeed();
        // The first two items come back in the backend's order, each joined with its user's name,
        // and neither has been liked yet.
        assertEquals("Rainy day, sleepy voice", feed.mAdapter.getItem(0).content);
        assertEquals("Xiaoyu", feed.mAdapter.getItem(0).userInfoBean.userName);
        assertEquals("Ah Jie", feed.mAdapter.getItem(1).userInfoBean.userName);
        assertFalse(feed.mAdapter.getItem(0).isAppreciate);
        // The swipe asks for the next page, which is empty; once it is in, the feed may ask again.
        feed.dsvMusicFate.smoothScrollToPosition(1);
        // Both conditions are needed: the swipe has landed on item 1, and the empty page it
        // requested has come in, so the feed accepts the filter's reload.
        Screens.waitUntil(() -> feed.dsvMusicFate.getCurrentItem() == 1 && feed.canRequest);

        feed.ivMore.performClick();
        feed.popupWindow.getContentView().findViewById(R.id.ll_set).performClick();
        // The settings screen is built from the intent the feed started, and its result intent is
        // handed back to the feed's host as if the screen had returned it.
        Intent settings = Screens.nextStarted();
        MusicFateSetActivity set = Robolectric.buildActivity(MusicFateSetActivity.class, settings).setup().get();
        set.findViewById(R.id.rb_sex_male).performClick();
        shadowOf(feed.getActivity()).receiveResult(settings, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        // With the male filter, only one of the three voices remains, and it belongs to Ah Jie.
        Screens.waitUntil(() -> feed.mAdapter.getItemCount() == 1);
        assertEquals("Ah Jie", feed.mAdapter.getItem(0).userInfoBean.userName);
    }

    @Test
    public void aLikeAndAGiftAskForAProfileWithAnAvatarFirstThenReachTheStandIn() throws Exception {
        MusicFateFragment feed = openFeed();
        // Without a filled-in profile that has an avatar, the like opens the profile editor
        // instead of reaching the backend.
        item(feed, 0).findViewById(R.id.iv_appreciate).performClick();
        EditPersonalInfoActivity edit = Screens.open(EditPersonalInfoActivity.class);
        edit.findViewById(R.id.iv_edit_avatar).performClick();
        pickImage(edit);
        // Waits until the picked image has become the account's avatar before the rest of the
        // profile is filled in.
        Screens.waitUntil(() -> !AccountManager.getAvatar().isEmpty());
        ((EditText) edit.findViewById(R.id.et_nick_name)).setText("Lin");
        edit.findViewById(R.id.rb_female).performClick();
        ((EditText) edit.findViewById(R.id.et_birthday)).setText("2000-05-01");
        ((EditText) edit.findViewById(R.id.et_constellation)).setText("Taurus");
        edit.findViewById(R.id.btn_save_info).performClick();
        Screens.waitUntil(edit::isFinishing);

        // With the profile saved, the same click now likes the voice and raises its count from 0
        // to 1.
        item(feed, 0).findViewById(R.id.iv_appreciate).performClick();
        Screens.waitUntil(() -> feed.mAdapter.getItem(0).isAppreciate);
        assertEquals(1, feed.mAdapter.getItem(0).loveNum);
        assertEquals("Lin", AccountManager.getUserName());
        // A fresh load shows that the backend stored the like, not only the adapter.
        MusicFateBean liked = loadFeed().get(0);
        assertTrue(liked.isAppreciate);
        assertEquals(1, liked.loveNum);

        item(feed, 0).findViewById(R.id.iv_music_fate_gift).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SendGiftDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_gift_btn).performClick();
        // One child in the gift container means the sent gift was shown on the feed.
        Screens.waitUntil(() -> feed.mGiftShowContainer.getChildCount() == 1);
        List<UserInfoBean> receiver = new ArrayList<>();
        // Reads the receiving user back from the backend; its count of received gifts has become
        // 1.
        feed.mPresenter.requestUserInfo(20000001, new TaskCallback<List<UserInfoBean>>() {
            @Override
            public void onSuccess(List<UserInfoBean> users) {
                receiver.addAll(users);
            }

            @Override
            public void onFailed(Exception exception) {
            }
        });
        Screens.waitUntil(() -> !receiver.isEmpty());
        assertEquals(1, receiver.get(0).receiveGifts);
    }

    @Test
    public void aReportNeedsItsReason() {
        MusicFateFragment feed = openFeed();
        item(feed, 0).findViewById(R.id.ll_report).performClick();
        MusicFateReportActivity report = Screens.open(MusicFateReportActivity.class);
        // Submitting with no reason is refused with the failure toast; the wait covers a toast
        // that is posted later.
        report.findViewById(R.id.btn_report_submit).performClick();
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(report.getString(R.string.music_fate_report_failed), lastToast());

        ((EditText) report.findViewById(R.id.et_report_content)).setText("Not a voice, only noise");
        report.findViewById(R.id.btn_report_submit).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReportSuccessDialog);
        // Only the reason text reaches the backend's question list, exactly once.
        assertEquals(List.of("Not a voice, only noise"), backend.questions);
        // The report screen closes itself after the success dialog.
        Screens.waitUntil(report::isFinishing);
    }

    @Test
    public void aPostedVoiceIsRecordedTurnedIntoMp3UploadedAndListedFirst() throws Exception {
        // The recording screen is started from a bare host activity and then taken from the intent
        // that was started.
        AddRecordVoiceActivity.startActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        AddRecordVoiceActivity screen = Screens.open(AddRecordVoiceActivity.class);
        ((EditText) screen.findViewById(R.id.et_input_text_for_voice)).setText("Hello from the test");
        screen.findViewById(R.id.iv_add_img).performClick();
        pickImage(screen);
        // Waits for the picked image path; with a cover alone the upload button stays disabled
        // until a voice is recorded.
        Screens.waitUntil(() -> !screen.mCurImgPath.isEmpty());
        assertFalse(screen.mUploadBtn.isEnabled());

        // The same button starts and stops the recording, with 1.5 of the tone spoken between the
        // two clicks.
        screen.findViewById(R.id.iv_center_operate_img).performClick();
        Sound.speak(1.5);
        screen.findViewById(R.id.iv_center_operate_img).performClick();
        // Waits until the recording file has grown past 44 bytes, and only then checks that the
        // upload button is enabled.
        Screens.waitUntil(() -> new File(screen.currentAudioFile).length() > 44);
        assertTrue(screen.mUploadBtn.isEnabled());
        screen.mUploadBtn.performClick();
        Screens.waitUntil(screen::isFinishing);

        // The posted voice comes first in a fresh load and carries the typed text and the
        // account's id.
        MusicFateBean posted = loadFeed().get(0);
        assertEquals("Hello from the test", posted.content);
        assertEquals(AccountManager.getId(), String.valueOf(posted.userId));
        // Fetches the posted audio from the backend over HTTP; its bytes must equal the local MP3
        // file, so the upload sent the converted file.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(NetWorkUtil.toBackend(posted.audios))
                .build()).execute().body().bytes();
        assertTrue(screen.mUploadAudioFile.endsWith(".mp3"));
        assertArrayEquals(Files.readAllBytes(new File(screen.mUploadAudioFile).toPath()), served);
        assertFalse(posted.coverImg.isEmpty());
    }

    private static MusicFateFragment openFeed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicFateFragment feed = new MusicFateFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // Both conditions matter: three voices must be loaded, and position 0 must have a bound
        // holder so that item(feed, 0) finds a view.
        Screens.waitUntil(() -> feed.mAdapter.getItemCount() == 3
                && feed.dsvMusicFate.findViewHolderForAdapterPosition(0) != null);
        return feed;
    }

    private static android.view.View item(MusicFateFragment feed, int position) {
        RecyclerView.ViewHolder holder = feed.dsvMusicFate.findViewHolderForAdapterPosition(position);
        // The holder is null for a position that is not laid out, so callers use only positions
        // that openFeed waited for.
        return holder.itemView;
    }

    /** The feed as a fresh presenter loads it. */
    private static List<MusicFateBean> loadFeed() {
        List<MusicFateBean> feed = new ArrayList<>();
        // The message's IView receives the loaded list in handleMessage, where the untyped obj is
        // cast to the bean list.
        new MusicFatePresenter().requestFateVoices(Message.obtain(new IView() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(@NonNull Message message) {
                feed.addAll((List<MusicFateBean>) message.obj);
            }

            @Override
            public void showMessage(@NonNull String message) {
            }
        }));
        // An empty feed never satisfies this wait, so loadFeed only suits a backend that holds
        // voices.
        Screens.waitUntil(() -> !feed.isEmpty());
        return feed;
    }

    /** Answers the image picker the screen started with a small PNG. */
    private static void pickImage(Activity screen) throws Exception {
        // Takes the picker intent the screen started, so the result can be matched to that
        // request.
        Intent picker = Screens.nextStarted();
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 64 by 64 bitmap is enough for a valid PNG; PNG ignores the quality value of
            // 100.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<BaseMedia> media = new ArrayList<>();
        media.add(new BaseMedia(png.getPath()));
        // The choice comes back in Boxing's selected-media extra, the form in which the screen
        // reads its picker result.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, media));
    }

    private static String lastToast() {
        // Unlike toast() in the VIP test, this has no null check, so call it only after a toast is
        // known to exist.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
