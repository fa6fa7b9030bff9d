/*
 * Robolectric tests of MineVoiceActivity, reached through position 2 of the Mine tab's first list,
 * over WAV files written into AudioFileManager's favorite folder. The media info provider records
 * every data source the player is given and reports 65 seconds for each one, so tests can check
 * the duration label and which file was played. The @Before method starts the backend and fetches
 * user info. Tests write their files with save before open, so the screen lists them when it is
 * created, then act on row views and the latest dialog and check the folder, the toasts and the
 * backend's stored uploads.
 */
package com.mivivel.business.mine.minevoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My voices: the saved voices listed, played, deleted and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MineVoiceActivityTest {

    private Backend backend;
    /**
     * Filled by the media info provider, in the order in which sources are prepared.
     */
    private final List<DataSource> played = new ArrayList<>();
    private MineVoiceActivity screen;
    private ListView list;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        // Every source gets a 65000 ms duration and is recorded; 65000 ms is 1 minute 5 seconds,
        // shown as 01:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The second argument is the preparation delay, zero so playback starts without
            // waiting.
            return new ShadowMediaPlayer.MediaInfo(65000, 0);
        });
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.lv_mine_one) != null);
        ((ListView) main.findViewById(R.id.lv_mine_one)).performItemClick(null, 2, 2);
        screen = Screens.open(MineVoiceActivity.class);
        list = screen.findViewById(R.id.lv_mine_voice);
    }

    private void openWithTwoVoices() throws Exception {
        // Modification times of 1,000,000 and 2,000,000 ms make bye.wav the newer file, so it must
        // be listed first.
        save("hello.wav", 1_000_000);
        save("bye.wav", 2_000_000);
        open();
        // row() reads laid-out child views, not adapter items, so the test waits until both rows
        // exist.
        Screens.waitUntil(() -> list.getChildCount() == 2);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void save(String name, long time) throws Exception {
        File file = new File(AudioFileManager.getFavoriteFilePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        // Sets the time that newest-first ordering is checked against.
        file.setLastModified(time);
    }

    private View row(int position) {
        // Child index equals list position here, since the list holds at most two rows and all of
        // them are laid out.
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void withNoSavedVoiceSaysSo() {
        open();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(screen.getString(R.string.mine_voice_no_data_text), text(screen.findViewById(R.id.layout_no_data), R.id.tv_no_data_text));
    }

    @Test
    public void listsTheSavedVoicesNewestFirstAndPlaysOne() throws Exception {
        openWithTwoVoices();
        assertEquals("bye.wav", text(row(0), R.id.tv_mine_voice_filename));
        assertEquals("hello.wav", text(row(1), R.id.tv_mine_voice_filename));
        // The 65000 ms from the provider must be formatted as 01:05 through mine_voice_duration.
        assertEquals(screen.getString(R.string.mine_voice_duration, "01:05"), text(row(1), R.id.tv_mine_voice_duration));

        row(1).findViewById(R.id.ib_play).performClick();
        String path = AudioFileManager.getFavoriteFilePath() + "/hello.wav";
        // The last source given to the player must be hello.wav's full path in the favorite
        // folder.
        assertEquals(DataSource.toDataSource(path), played.get(played.size() - 1));
        ImageView button = row(1).findViewById(R.id.ib_play);
        // While the voice plays, the play button shows the stop drawable, checked by the resource
        // it was created from.
        Screens.waitUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_voice_package_detail_stop);
    }

    @Test
    public void aDeletedVoiceLeavesTheFolderAndTheList() throws Exception {
        openWithTwoVoices();
        row(0).findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mine_voice_done).performClick();

        Screens.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("hello.wav", text(row(0), R.id.tv_mine_voice_filename));
        // Only hello.wav must remain in the folder, so a delete removes the file as well as its
        // row.
        assertEquals(Arrays.asList("hello.wav"), Arrays.asList(new File(AudioFileManager.getFavoriteFilePath()).list()));
    }

    @Test
    public void anUploadSendsTheNameCategoryAndDescription() throws Exception {
        openWithTwoVoices();
        row(1).findViewById(R.id.ib_upload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Morning");
        // Without a category or a picture the upload is not sent.
        dialog.findViewById(R.id.ib_upload).performClick();
        assertEquals(screen.getString(R.string.toast_input_finish), toast());
        dialog.findViewById(R.id.tv_category).performClick();
        // The category choices open in a popup window, reached through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView categories = popup.getContentView().findViewById(R.id.lv_category);
        // Picks category position 1; the backend must receive its name under cn.
        categories.performItemClick(null, 1, 1);

        dialog.findViewById(R.id.iv_add_picture).performClick();
        // The picture button must start a pick activity for a result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers bytes for the content uri, so the screen can read the chosen picture through
        // the content resolver.
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Returns the picture uri as if the user had picked it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        dialog.findViewById(R.id.ib_upload).performClick();

        // A successful upload closes the dialog and shows toast_upload_success.
        Screens.waitUntil(() -> !dialog.isShowing());
        assertEquals(screen.getString(R.string.toast_upload_success), toast());
        List<JSONObject> uploads = backend.user(AccountManager.getId()).uploads;
        assertEquals(1, uploads.size());
        // The backend stores the upload under short keys: vn holds the voice file name, cn the
        // category and pn the entered name.
        assertEquals("hello.wav", uploads.get(0).getString("vn"));
        assertEquals("\u7537\u58f0\u65e5\u5e38", uploads.get(0).getString("cn"));
        assertEquals("Morning", uploads.get(0).getString("pn"));
    }
}
