/*
 * Drives the voice changer screen through Robolectric against a local backend, with a 200 tone on
 * the microphone. Each test records through the record button, clicks effect or background tiles
 * by title or drags the tempo and pitch bars, then waits on the played list before measuring files
 * with Sound. Processed files are named from initialFileName plus the tempo and pitch values, such
 * as "80_99". Saving tests check the favorites folder and the preset names offered on a later
 * visit.
 */
package com.mivivel.business.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.backend.Backend;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.dialog.SaveEffectNameDialog;
import com.mivivel.net.NetWork;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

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
import java.util.ArrayList;
import java.util.List;

/**
 * The voice changer (Home grid item 0): a tone recorded through the microphone, changed by the
 * effects and the tempo and pitch bars, mixed with a background, saved to "My voices", and
 * custom presets kept for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEffectsTest {

    private Backend backend;
    /**
     * Holds every source the app plays, in order, and tests wait on its size or contents before
     * reading files.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app clears these folders when the screen closes; earlier tests' screens stay open.
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        Sound.listen(played);
        // Every recording in these tests is a 200 tone, which is the base for the pitch checks.
        Sound.microphone(200);
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aRecordedVoiceGetsHigherAndShorterWithAnEffectAndPlays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        // Tiles are bound only after layout, so the click waits for the holder at position 0.
        Screens.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_home_tab).performClick();
        // Item 0 starts the voice changer, and Screens.open returns that new activity.
        VoiceEffectsActivity screen = Screens.open(VoiceEffectsActivity.class);

        String recording = record(screen, 1.5);
        short[] voice = Sound.samples(recording);
        // The recording lasts the 1.5 s asked for, has pitch 200, and was played as soon as
        // recording stopped.
        assertEquals(1.5, Sound.seconds(voice), 0.001);
        assertEquals(200, Sound.pitch(voice), 2);
        assertEquals(Sound.file(recording), last(played));

        // 搞笑: pitch 99 and tempo 80.
        String funny = screen.getString(R.string.voice_effect_title_funny);
        pick(screen.findViewById(R.id.effects_male), funny);
        // The name carries tempo first, then pitch, so tempo 80 and pitch 99 give "80_99".
        String changed = AudioFileManager.getProcessedFilePath(screen.initialFileName + "80_99", funny);
        Screens.waitUntil(() -> played.contains(Sound.file(changed)));
        short[] effect = Sound.samples(changed);
        // Pitch 99 is 49 steps above the neutral 50, with 50 steps per octave, so 200 × 2^(49/50)
        // ≈ 395 Hz. Tempo 80 is 30 steps up, so 1.5 s / 2^(30/50) ≈ 0.99 s.
        assertEquals(200 * Math.pow(2, 49 / 50.0), Sound.pitch(effect), 8);
        assertEquals(1.5 / Math.pow(2, 30 / 50.0), Sound.seconds(effect), 0.02);
        // The wave icon is visible while the effect plays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_play_sound_wave).getVisibility());
    }

    @Test
    public void theBarsChangeTempoAndPitchApartAndTheOriginalIsTheRecordingItself() throws Exception {
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        String recording = record(screen, 1);

        pick(screen.findViewById(R.id.effects_male), screen.getString(R.string.voice_effect_title_original));
        // The second play is the original: the first came when recording stopped, and the original
        // effect replays the recording file itself.
        Screens.waitUntil(() -> played.size() == 2);
        assertEquals(Sound.file(recording), last(played));

        // Tempo 100 with pitch still at 50 gives the file "100_50": 1 s / 2^(50/50) = 0.5 s, and
        // the pitch stays at 200.
        drag(screen, R.id.sb_voice_effects_advanced_tempo, 100);
        String faster = AudioFileManager.getProcessedFilePath(screen.initialFileName + "100_50",
                screen.getString(R.string.voice_effect_title_original));
        Screens.waitUntil(() -> played.contains(Sound.file(faster)));
        short[] fast = Sound.samples(faster);
        assertEquals(0.5, Sound.seconds(fast), 0.01);
        assertEquals(200, Sound.pitch(fast), 4);

        // Dropping pitch to 0 keeps the earlier tempo, giving "100_0": 200 × 2^(-50/50) = 100 Hz
        // at the same 0.5 s.
        drag(screen, R.id.sb_voice_effects_advanced_pitch, 0);
        String lower = AudioFileManager.getProcessedFilePath(screen.initialFileName + "100_0",
                screen.getString(R.string.voice_effect_title_original));
        Screens.waitUntil(() -> played.contains(Sound.file(lower)));
        short[] low = Sound.samples(lower);
        assertEquals(0.5, Sound.seconds(low), 0.01);
        assertEquals(100, Sound.pitch(low), 3);
    }

    @Test
    public void savingWithABackgroundPutsTheMixInMyVoicesUnderAFreshName() throws Exception {
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        // Saving before any recording only shows a toast.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.voice_effects_toast_first_do), lastToast());

        String recording = record(screen, 2.5);
        // 跑车启动 is a 2 s WAV, so the test can read it as the app mixes it (looped under the voice).
        pick(screen.findViewById(R.id.background_grid), screen.getString(R.string.voice_background_title_sports_car));
        Screens.waitUntil(() -> played.size() == 2);

        // A name made only of spaces is refused like an empty one: the dialog stays open and the
        // favorites folder stays empty.
        Dialog dialog = saveAs(screen, "   ");
        assertEquals(screen.getString(R.string.toast_length_equls_zero), lastToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, new File(AudioFileManager.getFavoriteFilePath()).list().length);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("car");
        dialog.findViewById(R.id.tv_yes).performClick();
        assertFalse(dialog.isShowing());

        short[] voice = Sound.samples(recording);
        short[] background = Sound.samples(screen.getAssets().open("跑车启动.wav"));
        short[] mix = Sound.samples(AudioFileManager.getFavoriteFilePath("car.wav"));
        // The mix keeps the voice's length and adds the background at half volume. The background
        // is shorter than the 2.5 s voice, so it wraps: sample background.length + 3 of the mix
        // uses background[3].
        assertEquals(voice.length, mix.length);
        for (int i = 0; i < mix.length; i++) {
            assertEquals(voice[i] + background[i % background.length] * 0.5, mix[i], 1);
        }

        // A second save as "car" is refused with a toast and writes nothing, so the folder still
        // holds one file. The dialog is then dismissed.
        dialog = saveAs(screen, "car");
        assertEquals(screen.getString(R.string.toast_rename_same_name), lastToast());
        assertEquals(1, new File(AudioFileManager.getFavoriteFilePath()).list().length);
        dialog.findViewById(R.id.tv_no).performClick();

        // 下雨 is an MP3 of noise, about 1440 loud.
        pick(screen.findViewById(R.id.background_grid), screen.getString(R.string.voice_background_title_rain));
        Screens.waitUntil(() -> played.size() == 3);
        saveAs(screen, "rain");
        mix = Sound.samples(AudioFileManager.getFavoriteFilePath("rain.wav"));
        assertEquals(voice.length, mix.length);
        // The rain is added at half volume, so the root mean square of mix minus voice should be
        // about 1440 / 2 = 720, within 150.
        double noise = 0;
        for (int i = 0; i < mix.length; i++) {
            noise += Math.pow(mix[i] - voice[i], 2);
        }
        assertEquals(720, Math.sqrt(noise / mix.length), 150);

        // Both saves appear in My voices, with rain.wav, the later one, at position 0.
        MineVoiceActivity mine = Robolectric.buildActivity(MineVoiceActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_mine_voice);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("rain.wav", ((MineVoiceItem) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void aSavedPresetIsListedOnTheNextVisit() {
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        // Without a recording the bars change the default voice.
        drag(screen, R.id.sb_voice_effects_advanced_tempo, 70);
        Screens.waitUntil(() -> played.size() == 1);
        String original = screen.getString(R.string.voice_effect_title_original);
        Dialog dialog = openPresetDialog(screen);
        // The first preset is offered as the effect's title plus "1", and confirming saves it.
        assertEquals(original + "1", name(dialog, R.id.et_dialog_save_adjustment_edit));
        dialog.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();

        VoiceEffectsActivity next = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        // A fresh screen offers "2" because "1" is taken, and typing the taken name back is
        // refused with a toast.
        dialog = openPresetDialog(next);
        assertEquals(original + "2", name(dialog, R.id.et_dialog_save_adjustment_edit));
        ((EditText) dialog.findViewById(R.id.et_dialog_save_adjustment_edit)).setText(original + "1");
        dialog.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        assertEquals(next.getString(R.string.voice_effects_toast_has_name), lastToast());

        RecyclerView male = next.findViewById(R.id.effects_male);
        // The saved preset becomes the last tile of the male grid. Picking it restores tempo 70
        // and pitch 50, the value that was never moved.
        pick(male, original + "1");
        assertEquals(original + "1", name(male.getChildAt(male.getChildCount() - 1), R.id.tv_voice_effects_title));
        assertEquals(70, ((ShowValueSeekBar) next.findViewById(R.id.sb_voice_effects_advanced_tempo)).getSeekBarValue());
        assertEquals(50, ((ShowValueSeekBar) next.findViewById(R.id.sb_voice_effects_advanced_pitch)).getSeekBarValue());
    }

    @Test
    public void theRobotEffectIsSavedAsAPresetUnderItsDefaultName() {
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        RecyclerView male = screen.findViewById(R.id.effects_male);
        String robot = screen.getString(R.string.voice_effect_title_robot);
        pick(male, robot);
        Screens.waitUntil(() -> played.size() == 1);

        // The preset is named after the selected effect, and picking it back restores tempo 30 and
        // pitch 80.
        Dialog dialog = openPresetDialog(screen);
        assertEquals(robot + "1", name(dialog, R.id.et_dialog_save_adjustment_edit));
        dialog.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        assertFalse(dialog.isShowing());

        pick(male, robot + "1");
        assertEquals(30, ((ShowValueSeekBar) screen.findViewById(R.id.sb_voice_effects_advanced_tempo)).getSeekBarValue());
        assertEquals(80, ((ShowValueSeekBar) screen.findViewById(R.id.sb_voice_effects_advanced_pitch)).getSeekBarValue());
    }

    /**
     * Clicks the preset save button and checks that the latest dialog is the preset dialog.
     */
    private static Dialog openPresetDialog(VoiceEffectsActivity screen) {
        screen.findViewById(R.id.tv_voice_effects_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveAdjustmentEffectDialog);
        return dialog;
    }

    private static String name(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String name(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Recording stops on the second click after the given seconds of tone. initialFileName is null
     * until the file is saved, so waiting on it yields a readable path.
     */
    private static String record(VoiceEffectsActivity screen, double seconds) {
        TextView button = screen.findViewById(R.id.bcb_effects_record);
        button.performClick();
        Sound.speak(seconds);
        button.performClick();
        Screens.waitUntil(() -> screen.initialFileName != null);
        return AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName);
    }

    /**
     * Clicks the tile of that title in an effect grid.
     */
    private static void pick(RecyclerView grid, String title) {
        // getChildAt covers only attached rows, so the search waits until each adapter item has a
        // view. An unknown title fails the test.
        Screens.waitUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.tv_voice_effects_title)).getText().toString())) {
                tile.findViewById(R.id.rl_item).performClick();
                return;
            }
        }
        fail("no tile " + title);
    }

    /**
     * Moves a bar of the advanced panel and lets go of it.
     */
    private static void drag(VoiceEffectsActivity screen, int id, int value) {
        ShowValueSeekBar bar = screen.findViewById(id);
        // The real SeekBar is child 1 of the ShowValueSeekBar. setProgress does not call
        // onStopTrackingTouch, so the release is called by hand, which lets the bar's change take
        // effect.
        SeekBar seekBar = (SeekBar) bar.getChildAt(1);
        seekBar.setProgress(value);
        bar.onStopTrackingTouch(seekBar);
    }

    private static Dialog saveAs(VoiceEffectsActivity screen, String name) {
        screen.findViewById(R.id.btn_save).performClick();
        // Waits for a showing save-name dialog, because the latest dialog may still be an earlier,
        // closed one.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SaveEffectNameDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_yes).performClick();
        // Returns the dialog so callers can check whether it stayed open after a refused name.
        return dialog;
    }

    private static String lastToast() {
        return name(ShadowToast.getLatestToast().getView(), R.id.tv_toast_text);
    }

    /**
     * Throws on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
