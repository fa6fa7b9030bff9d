/*
 * Robolectric tests that drive the floating voice-change window from start to finish. Each test
 * starts a Backend and walks the app's first start through to MainActivity. It then taps the views
 * that FloatService has added to the WindowManager. setUp fakes the microphone with a sine
 * generator and collects every ShadowMediaPlayer the app creates, so playing() can match a started
 * player to a file on disk and recording() can wait for the recorder's WAV. window(), row(),
 * clickItem() and steps() find views in the shadow window manager or in adapters, waiting through
 * Screens.waitUntil for rows built later. FloatService is reached through getInstance(), so
 * tearDown dismisses its window before stopping the backend.
 */
package com.mivivel.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewBackgroundActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewEffectsActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.dialog.ApplyFloatWindowPermissionDialog;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The float window: its switch, its panel's record-and-play and its settings. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test gets its own server state.
     */
    private Backend backend;
    private Application app;
    /** Every media player the app made. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // The app keeps its cache path in a static, so it outlives one test's sandbox files.
        AudioFileManager.clearRecodeFile();
        // Emptying both the recording and the processed directories is what lets recording()
        // expect exactly one WAV and keeps playing() from matching a file that another test left
        // behind.
        AudioFileManager.clearProcessFile();
        // The listener fires once for each player the app creates, so players only grows during a
        // test; playing() and the countdown test scan all of it, started or not.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports a 1000 ms duration with no preparation delay, so any path the
        // app hands a player prepares without real decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A 440 Hz tone, delivered 20 ms at a time as a 16 kHz microphone would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across calls, so the sine's phase carries on from one read to the
            // next instead of restarting at each chunk.
            private int n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A request for more than 320 samples, say 1024, gets only 320, and the recorder
                // has to read again for the rest.
                size = Math.min(size, 320);
                for (int i = 0; i < size; i++, n++) {
                    // An amplitude of 8000 stays well inside the short range of plus or minus
                    // 32767, so the cast never wraps.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000));
                }
                try {
                    // Sleeping size / 16000 seconds, which is 20 ms for 320 samples, keeps the
                    // fake microphone from delivering audio faster than a real one, so the panel's
                    // timer and the WAV length grow at a real pace.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that a recording thread stopped during the
                    // sleep still sees the interrupt after this read returns.
                    Thread.currentThread().interrupt();
                }
                // The count returned is the number of samples actually written, which is never
                // more than 320.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // The float window is dismissed before the backend goes, so the next test starts with no
        // overlay views in the window manager.
        FloatService.getInstance().dismissFloatWindow();
        backend.stop();
    }

    /**
     * Microphone and storage are always granted; overlay alone decides whether the system reports
     * that the app may draw over other apps.
     */
    private void grant(boolean overlay) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** Runs the start from the launcher to the main screen, as StartTest does. */
    private MainActivity start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first launch shows two dialogs in turn, and each must be dismissed through its own
        // button before the next appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Screens.open(AdSplashActivity.class);
        Screens.open(WelcomeActivity.class).findViewById(R.id.btn_welcome_start).performClick();
        MainActivity main = Screens.open(MainActivity.class);
        // The main screen attaches its fragments after setup, so returning earlier would let
        // callers look for tab views that are not inflated yet.
        Screens.waitUntil(() -> main.getSupportFragmentManager().getFragments().size() >= 2);
        return main;
    }

    /**
     * Scans every view the app has added to the WindowManager through Robolectric's shadow and
     * returns the first one of the given class. It returns null when none is attached, which tests
     * use to check that a window was removed.
     */
    private static <T extends View> T window(Class<T> type) {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(manager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Children exist only after layout, so this waits for them; position is a child index on
     * screen, which equals the adapter position only while the list sits at its top.
     */
    private static View row(ListView list, int position) {
        Screens.waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        Screens.waitUntil(() -> list.getChildCount() > position);
        // The position is also passed as the row id, so an adapter whose ids are its positions
        // sees the same call a real tap would make.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The icon opens the panel, recording runs until the timer reaches one second, and then it is
     * stopped; the panel is returned so callers can step its buttons or play what was recorded.
     */
    private FloatOriginalOperationView openPanelAndRecord() {
        window(FloatView.class).findViewById(R.id.ib_float_main_image_button).performClick();
        FloatOriginalOperationView panel = window(FloatOriginalOperationView.class);
        panel.findViewById(R.id.rl_float_start_record).performClick();
        TextView time = panel.findViewById(R.id.tv_float_voice_time);
        Screens.waitUntil(() -> time.getText().toString().endsWith("01"));
        panel.findViewById(R.id.rl_float_stop_record).performClick();
        return panel;
    }

    /** The file in dir that a media player is playing, or null. */
    private File playing(String dir) {
        // Only players in the STARTED state count, so a player that was prepared but never
        // started, or one already stopped, does not match any file.
        for (File file : new File(dir).listFiles()) {
            for (ShadowMediaPlayer player : players) {
                if (player.getState() == ShadowMediaPlayer.State.STARTED
                        && player.getDataSource().equals(DataSource.toDataSource(file.getPath()))) {
                    return file;
                }
            }
        }
        return null;
    }

    /** The recording's WAV, once the recorder has written it. */
    private static File recording() {
        // setUp emptied this directory, so the wait ends once the recorder has written its single
        // WAV; any other count keeps it waiting.
        File dir = new File(AudioFileManager.getRecodeDir());
        Screens.waitUntil(() -> dir.list((d, name) -> name.endsWith(".wav")).length == 1);
        return dir.listFiles((d, name) -> name.endsWith(".wav"))[0];
    }

    /** The titles a panel button steps through, from its "none" title round. */
    private List<String> steps(FloatOriginalOperationView panel, int button, int none) {
        // Clicks until the button shows the none title, then goes round once more, collecting
        // every title until none comes back. For a cycle of none, A, B, none it returns [A, B],
        // and the button is left on none.
        TextView view = panel.findViewById(button);
        String original = app.getString(none);
        while (!view.getText().toString().equals(original)) {
            view.performClick();
        }
        List<String> titles = new ArrayList<>();
        for (view.performClick(); !view.getText().toString().equals(original); view.performClick()) {
            titles.add(view.getText().toString());
        }
        return titles;
    }

    private List<String> panelEffects(FloatOriginalOperationView panel) {
        // The effect button's none title is the default_selected string, so the list holds only
        // the effects added to the panel.
        return steps(panel, R.id.tv_float_effect_change, R.string.default_selected);
    }

    @Test
    public void theSwitchInMineAddsAndRemovesTheFloatIcon() {
        grant(true);
        MainActivity main = start();
        // The Mine tab's first list row holds the switch that adds and removes the float window.
        main.findViewById(R.id.tv_mine).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.lv_mine_one) != null);
        View floatSwitch = row(main.findViewById(R.id.lv_mine_one), 0).findViewById(R.id.ib_mine_list_switch_button);

        floatSwitch.performClick();
        // Each tap toggles the switch: the first tap attaches the icon window and the second
        // removes it.
        assertNotNull(window(FloatView.class));
        floatSwitch.performClick();
        assertNull(window(FloatView.class));

        // Closing the panel removes both windows and turns the switch off.
        floatSwitch.performClick();
        window(FloatView.class).findViewById(R.id.ib_float_main_image_button).performClick();
        window(FloatOriginalOperationView.class).findViewById(R.id.tv_float_close).performClick();
        assertNull(window(FloatView.class));
        assertNull(window(FloatOriginalOperationView.class));
        // The switch state is read from the adapter's item, not the view, so the check covers the
        // model the list binds from.
        assertFalse(MineFragment.adapterOne.getItem(0).isSwitchOn());
    }

    @Test
    public void thePanelPlaysTheRecordingWithTheChosenEffectAfterTheSetDelay() throws Exception {
        grant(true);
        start();
        FloatViewSettingActivity settings = Robolectric.buildActivity(FloatViewSettingActivity.class).setup().get();
        ListView settingList = settings.findViewById(R.id.lv_float_setting);
        // Setting row 1 opens the delay dialog, and its 3-second option is what the elapsed-time
        // check below relies on. Row 2 opens the effects screen, where grid item 5 is chosen. Row
        // 0 then turns the window on.
        clickItem(settingList, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delay_duration_3).performClick();
        clickItem(settingList, 2);
        FloatViewEffectsActivity effects = Screens.open(FloatViewEffectsActivity.class);
        String child = app.getString(R.string.voice_effect_title_child);
        clickItem(effects.findViewById(R.id.gv_float_view_setting_effect), 5);
        row(settingList, 0).findViewById(R.id.ib_mine_list_switch_button).performClick();

        window(FloatView.class).findViewById(R.id.ib_float_main_image_button).performClick();
        FloatOriginalOperationView panel = window(FloatOriginalOperationView.class);
        panel.findViewById(R.id.rl_float_start_record).performClick();
        TextView time = panel.findViewById(R.id.tv_float_voice_time);
        // Two seconds are recorded here, so the processed file has enough audio to compare its
        // length with.
        Screens.waitUntil(() -> time.getText().toString().endsWith("02"));
        panel.findViewById(R.id.rl_float_stop_record).performClick();
        TextView effect = panel.findViewById(R.id.tv_float_effect_change);
        // Steps the effect button round until the child effect is selected; this only ends if
        // choosing item 5 put that effect in the panel.
        while (!effect.getText().toString().equals(child)) {
            effect.performClick();
        }
        // The WAV is taken before play so that its size is known and no file written by playback
        // can be confused with it.
        File recording = recording();

        panel.findViewById(R.id.rl_float_play_record).performClick();
        // Timing starts at the tap, so the check below proves the chosen 3-second countdown ran
        // before anything played.
        long tapped = SystemClock.uptimeMillis();
        // A one-element array lets the lambda hand back the file it found, because a lambda cannot
        // assign a local variable.
        File[] played = new File[1];
        // Searching the processed directory means what plays is the changed voice, not the raw
        // recording.
        Screens.waitUntil(() -> (played[0] = playing(AudioFileManager.getProcessDir())) != null);
        assertTrue(SystemClock.uptimeMillis() - tapped >= 3000);
        // Tempo 45 slows the voice down, so the changed voice is longer than the recording.
        assertTrue(played[0].length() > recording.length());

        // The delay is kept: a settings screen opened later shows it.
        FloatViewSettingActivity again = Robolectric.buildActivity(FloatViewSettingActivity.class).setup().get();
        // Row 1's description is read from a new settings screen, so the value must come from
        // stored settings, not from the first screen's state.
        TextView delay = row(again.findViewById(R.id.lv_float_setting), 1).findViewById(R.id.tv_mine_list_description);
        assertEquals(app.getString(R.string.float_view_delay_duration, 3), delay.getText().toString());
    }

    @Test
    public void effectsAndBackgroundsChosenInTheSettingsComeAndGoInThePanel() {
        grant(true);
        start();
        String child = app.getString(R.string.voice_effect_title_child);
        FloatViewEffectsActivity effects = Robolectric.buildActivity(FloatViewEffectsActivity.class).setup().get();
        // Effect item 5 and background item 3 are chosen in their settings screens before the
        // window exists, and the panel must then offer them.
        clickItem(effects.findViewById(R.id.gv_float_view_setting_effect), 5);
        FloatViewBackgroundActivity backgrounds = Robolectric.buildActivity(FloatViewBackgroundActivity.class).setup().get();
        clickItem(backgrounds.findViewById(R.id.gv_float_view_setting_background), 3);
        // The window is added directly through FloatService, without the switch in Mine.
        FloatService.getInstance().addFloatWindow(app);
        FloatOriginalOperationView panel = openPanelAndRecord();
        assertTrue(panelEffects(panel).contains(child));
        assertTrue(steps(panel, R.id.tv_float_background_effect_change, R.string.float_origin_background)
                .contains(app.getString(R.string.voice_background_title_gale)));
        // The panel is left through tv_float_expand before the effect is chosen again and the
        // panel is reopened.
        panel.findViewById(R.id.tv_float_expand).performClick();

        effects = Robolectric.buildActivity(FloatViewEffectsActivity.class).setup().get();
        // Choosing item 5 a second time takes the child effect away, so the reopened panel no
        // longer steps through it.
        clickItem(effects.findViewById(R.id.gv_float_view_setting_effect), 5);
        panel = openPanelAndRecord();
        assertFalse(panelEffects(panel).contains(child));

        // A locked effect asks for VIP and stays out of the panel.
        clickItem(effects.findViewById(R.id.gv_float_view_setting_effect), 3);
        // The latest dialog is the VIP prompt, and the locked effect is not added to what the
        // panel steps through.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);
        assertFalse(panelEffects(panel).contains(app.getString(R.string.voice_effect_title_young_men)));
    }

    @Test
    public void aFavouriteOrderIsListedOnceHoweverOftenTheFavouritesOpen() {
        grant(true);
        start();
        FavoriteManager.addOrderItemToFavorite(new ApplyOrderItem(7, 1, "Pirate", new ArrayList<>()));
        FloatService.getInstance().addFloatWindow(app);
        window(FloatView.class).findViewById(R.id.ib_float_main_image_button).performClick();
        FloatOriginalOperationView panel = window(FloatOriginalOperationView.class);
        ListView favourites = panel.findViewById(R.id.lv_float_window);
        // Opening and leaving the favourites twice checks that reopening the list does not add the
        // same order again; the count must stay 1 both times.
        for (int visit = 0; visit < 2; visit++) {
            panel.findViewById(R.id.tv_float_favorite).performClick();
            assertEquals(1, favourites.getAdapter().getCount());
            panel.findViewById(R.id.iv_float_back).performClick();
        }
    }

    @Test
    public void withoutItsPermissionsTheSwitchAsksForThemAndAddsNothing() {
        // Nothing is granted here, so the first start already offers the float-window permission
        // dialog.
        MainActivity main = start();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ApplyFloatWindowPermissionDialog));
        main.findViewById(R.id.tv_mine).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.lv_mine_one) != null);
        View floatSwitch = row(main.findViewById(R.id.lv_mine_one), 0).findViewById(R.id.ib_mine_list_switch_button);

        // The switch then asks for the overlay in the system settings, through AndPermission;
        // its single request thread may still wait on an earlier test's request, so that screen
        // is not checked here.
        floatSwitch.performClick();
        assertNull(window(FloatView.class));
        assertFalse(MineFragment.adapterOne.getItem(0).isSwitchOn());

        // With the overlay but no microphone, it says so.
        ShadowSettings.setCanDrawOverlays(true);
        floatSwitch.performClick();
        // The latest toast may still be null at first, and its text sits in the custom layout's
        // tv_toast_text, so both are checked before the text is compared.
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null && app.getString(R.string.toast_permission_need_tips)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString()));
        assertNull(window(FloatView.class));
        assertFalse(MineFragment.adapterOne.getItem(0).isSwitchOn());
    }

    @Test
    public void aVoiceFromMyVoicesPlaysAfterTheDefaultDelay() throws Exception {
        grant(true);
        start();
        File voice = new File(AudioFileManager.getFavoriteFilePath(), "hello.wav");
        // The asset WAV is copied into the favourites directory so that My Voices has a file to
        // list and play.
        Files.copy(FileUtil.getAssetsCacheFile(app, "def_voice.wav").toPath(), voice.toPath());
        FloatService.getInstance().addFloatWindow(app);
        window(FloatView.class).findViewById(R.id.ib_float_main_image_button).performClick();
        FloatOriginalOperationView panel = window(FloatOriginalOperationView.class);
        panel.findViewById(R.id.tv_float_mine_voice).performClick();
        clickItem(panel.findViewById(R.id.lv_float_window), 0);
        long tapped = SystemClock.uptimeMillis();

        Screens.waitUntil(() -> playing(AudioFileManager.getFavoriteFilePath()) != null);
        // No delay was chosen in this test, so the default countdown must have held playback back
        // for at least two seconds.
        assertTrue(SystemClock.uptimeMillis() - tapped >= 2000);
    }

    @Test
    public void goingBackDuringTheCountdownPlaysNothing() {
        grant(true);
        start();
        FloatService.getInstance().addFloatWindow(app);
        FloatOriginalOperationView panel = openPanelAndRecord();
        // The WAV must exist before play is tapped, or there would be nothing to count down for.
        recording();
        panel.findViewById(R.id.rl_float_play_record).performClick();
        // Back is tapped straight after play, inside the countdown.
        panel.findViewById(R.id.tv_float_back).performClick();
        long tapped = SystemClock.uptimeMillis();
        // Waiting more than 3000 ms outlasts the two-second default delay, so any playback still
        // scheduled would have started by now.
        Screens.waitUntil(() -> SystemClock.uptimeMillis() - tapped > 3000);
        assertTrue(players.stream().noneMatch(player -> player.getState() == ShadowMediaPlayer.State.STARTED));
    }
}
