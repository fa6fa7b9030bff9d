/*
 * Robolectric tests of sending a saved voice to another app from two entry points: the send row in
 * MineVoiceActivity, and ShareAppVoiceDialog with its ApplicationListActivity. The @Before method
 * writes hello.wav into the favorites folder. It also installs two ordinary apps and one app
 * flagged as a system app, each with a launcher activity, and fetches user info for a user who is
 * no VIP. Tests find app tiles by label in the share dialogs' ViewPager grids, check the one-app
 * limit through toasts and confirm with rcb_dialog_down. They then check the launched package and
 * the AutoSendService start intent, and run the service against fake recording configurations to
 * see when the voice plays.
 */
package com.mivivel.business.mine.minevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.main.MainActivity;
import com.mivivel.dialog.ShareAppVoiceDialog;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sending a saved voice to another app: the share row, the apps added to it, and the service that
 * plays the voice when that app records.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Path of hello.wav, compared with the sources played and with the service's filepath extra.
     */
    private String voice;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each prepared source is recorded and given a 3000 ms duration with no preparation
            // delay.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        File file = new File(AudioFileManager.getFavoriteFilePath(), "hello.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        voice = file.getPath();
        install("org.example.chat", "Chat", 0);
        install("org.example.talk", "Talk", 0);
        // The system flag marks the app that both app lists must leave out.
        install("org.example.system", "Settings", ApplicationInfo.FLAG_SYSTEM);
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** An app with a launcher screen. */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the name the tiles and list items are matched on.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        // A MAIN/LAUNCHER filter on a .Main activity makes queries for launcher activities return
        // the app and gives it a launch target.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    private MineVoiceActivity openMyVoices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.lv_mine_one) != null);
        ((ListView) main.findViewById(R.id.lv_mine_one)).performItemClick(null, 2, 2);
        MineVoiceActivity screen = Screens.open(MineVoiceActivity.class);
        ListView list = screen.findViewById(R.id.lv_mine_voice);
        // One row is expected, the hello.wav written in setUp.
        Screens.waitUntil(() -> list.getChildCount() == 1);
        return screen;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /** The tile of a share dialog's grid with that label. */
    private static View tile(Dialog dialog, int pager, String label) {
        ViewPager pages = dialog.findViewById(pager);
        // Waits until the first page has tiles; only page 0 is searched, so the label must be on
        // the first page.
        Screens.waitUntil(() -> pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 0);
        ViewGroup grid = (ViewGroup) pages.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_added_application_name);
            if (name.getText().toString().equals(label)) {
                return grid.getChildAt(i);
            }
        }
        // A missing tile fails the test with its label in the message.
        throw new AssertionError("no tile " + label);
    }

    /** The chosen app starts recording from that source. */
    private void record(int source) {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Reports one active recording with the given source for the chat package, with true so
        // that registered recording callbacks are notified.
        audio.setActiveRecordingConfigurations(Collections.singletonList(
                audio.createActiveRecordingConfiguration(1, source, "org.example.chat")), true);
        // Idling the main looper delivers the posted callback before the test checks what was
        // played.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> labels(Dialog dialog, int pager) {
        // Reads only page 0 of the grid, like tile.
        ViewGroup grid = (ViewGroup) ((ViewPager) dialog.findViewById(pager)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_added_application_name)).getText().toString());
        }
        return labels;
    }

    @Test
    public void anAppAddedToTheShareRowGetsTheVoiceAndPlaysItWhenItRecords() throws Exception {
        MineVoiceActivity screen = openMyVoices();
        ListView list = screen.findViewById(R.id.lv_mine_voice);
        list.getChildAt(0).findViewById(R.id.ib_send).performClick();
        // The send button must reveal rl_sendnew, which holds the row of app icons.
        Screens.waitUntil(() -> list.getChildAt(0).findViewById(R.id.rl_sendnew).getVisibility() == View.VISIBLE);
        RecyclerView row = list.getChildAt(0).findViewById(R.id.recycler_view);
        // Three icons at first; the one at index 2 opens the app picker.
        Screens.waitUntil(() -> row.getChildCount() == 3);

        // "more" lists QQ, WeChat and the installed apps but the system's.
        row.getChildAt(2).findViewById(R.id.icon_image_rec).performClick();
        Dialog apps = ShadowDialog.getLatestDialog();
        // The first call also waits for the picker's grid to be filled.
        tile(apps, R.id.myview_pager, "Chat");
        assertTrue(labels(apps, R.id.myview_pager).contains("Talk"));
        assertFalse(labels(apps, R.id.myview_pager).contains("Settings"));
        tile(apps, R.id.myview_pager, "Chat").performClick();
        // Choosing an app closes the picker and adds the app to the row, giving four icons.
        assertFalse(apps.isShowing());
        Screens.waitUntil(() -> row.getChildCount() == 4);

        // A user who is no VIP adds no second app.
        row.getChildAt(3).findViewById(R.id.icon_image_rec).performClick();
        assertEquals(screen.getString(R.string.toast_add_limit_tips), toast());
        // No new dialog opens: the latest one is still the earlier picker.
        assertEquals(apps, ShadowDialog.getLatestDialog());

        // The row takes taps at least a second apart.
        Thread.sleep(1100);
        // Clears activities started earlier, so the next one read is the app launch.
        shadowOf(app).clearNextStartedActivities();
        // After the add, index 2 holds Chat and the picker button has moved to index 3.
        row.getChildAt(2).findViewById(R.id.icon_image_rec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.chat", launch.getComponent().getPackageName());
        // Exactly one activity and one service start are expected from the confirm.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), send.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // The service plays the voice when the app starts recording from the microphone, once.
        Robolectric.buildService(AutoSendService.class, send).create().startCommand(0, 1);
        played.clear();
        // A VOICE_CALL recording must not play the voice; only the microphone source does.
        record(MediaRecorder.AudioSource.VOICE_CALL);
        assertTrue(played.isEmpty());
        record(MediaRecorder.AudioSource.MIC);
        assertEquals(Collections.singletonList(DataSource.toDataSource(voice)), played);
        // A second microphone recording must not play it again.
        record(MediaRecorder.AudioSource.MIC);
        assertEquals(1, played.size());
    }

    /**
     * Searches adapter items rather than views; -1 means no item has that label.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ApplicationListItem) list.getAdapter().getItem(i)).getName().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theAppListAddsOneAppToTheSendDialogForAUserWhoIsNoVip() {
        // The send dialog as the voice changer opens it for a voice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new ShareAppVoiceDialog(main, voice).show();
        Dialog send = ShadowDialog.getLatestDialog();
        // Tapping the more tile closes the send dialog and opens the app list.
        tile(send, R.id.view_pager, main.getString(R.string.application_for_more_name)).performClick();
        assertFalse(send.isShowing());
        ApplicationListActivity appList = Screens.open(ApplicationListActivity.class);

        ListView list = appList.findViewById(R.id.lv_application_list);
        assertTrue(position(list, "Talk") >= 0);
        assertEquals(-1, position(list, "Settings"));
        // Only the position varies between clicks; the id is always 0.
        list.performItemClick(null, position(list, "Chat"), 0);
        // The first add succeeds, the same app again says it is already added, and a second app
        // hits the limit.
        assertEquals(main.getString(R.string.toast_app_add_success), toast());
        list.performItemClick(null, position(list, "Chat"), 0);
        assertEquals(main.getString(R.string.toast_app_already_add), toast());
        list.performItemClick(null, position(list, "Talk"), 0);
        assertEquals(main.getString(R.string.toast_add_limit_tips), toast());

        // Going back must bring the send dialog back into view.
        appList.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        tile(again, R.id.view_pager, "Chat");
        // The dialog now shows four tiles, Chat among them.
        assertEquals(4, labels(again, R.id.view_pager).size());
        tile(again, R.id.view_pager, main.getString(R.string.application_for_more_name)).performClick();
        // With one app already added, the more tile only shows the limit toast and the dialog
        // stays open.
        assertEquals(main.getString(R.string.toast_add_limit_tips), toast());
        assertTrue(again.isShowing());

        shadowOf(app).clearNextStartedActivities();
        tile(again, R.id.view_pager, "Chat").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        assertEquals("org.example.chat", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), service.getComponent().getClassName());
        // The service gets the voice's path under the filepath extra.
        assertEquals(voice, service.getStringExtra("filepath"));
    }
}
