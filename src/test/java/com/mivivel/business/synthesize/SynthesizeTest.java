/*
 * Exercises the text-to-speech screens under Robolectric. Before each test a new Backend is
 * started and the recording and processed-audio folders are emptied. Every data source the app
 * plays is collected into played through Sound.listen. The user info and then the config are
 * fetched, and the config is stored in ConfigInfo before any screen opens. Tests find the
 * synthesized WAV by matching the first newly played data source against the files in the
 * recording directory. They measure audio through Sound's sample and duration helpers.
 */
package com.mivivel.business.synthesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.backend.Backend;
import com.mivivel.base.BaseItem;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.NeedVipDialog;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Text to speech (Home grid item 4) with the Baidu TTS stand-in and the config's speech keys:
 * the text checks, the speakers, an effect, saving, and the speakers that need VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthesizeTest {

    private Backend backend;
    /**
     * Filled by Sound.listen in play order. speak and spoken index into it with a count taken
     * before a screen starts, so only files played afterwards are matched.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        // The synthesizer writes its PCM to the app's external Download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Emptied so that the recording folder holds only this test's synthesized files: spoken
        // scans them, and aLockedSpeakerAsksForVip counts them.
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        Sound.listen(played);
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
        // The same flag is reused for the config wait, so it must be reset here or that wait would
        // pass at once.
        done[0] = false;
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // The config's data is parsed into a ConfigItem and stored in ConfigInfo, so its
                // speech keys are in place before any screen opens.
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
                done[0] = true;
            }

            // A failed fetch leaves done false, so the wait below never sees it set.
            @Override
            public void onFailed(Exception e) {
            }
        });
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aTypedTextIsSpokenChangedAndSavedToMyVoices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        // findViewHolderForAdapterPosition returns null until the grid has laid out that position,
        // so the test waits for it before clicking.
        Screens.waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_home_tab).performClick();
        SynthesizeActivity input = Screens.open(SynthesizeActivity.class);
        ((EditText) input.findViewById(R.id.et_edit)).setText("你好");
        input.findViewById(R.id.rcb_synthesize).performClick();
        SynthesizeEffectActivity screen = Screens.open(SynthesizeEffectActivity.class);

        // spoken(0) is the first file played since setup, which is the synthesis of the typed
        // text.
        String shortVoice = spoken(0);
        short[] shortSamples = Sound.samples(shortVoice);
        // A longer text must give more than twice as many samples as the two-character one.
        String longVoice = speak("你好，今天的天气真好");
        assertTrue(Sound.samples(longVoice).length > 2 * shortSamples.length);

        // Tempo 100 makes the voice twice as fast.
        ShowValueSeekBar bar = screen.findViewById(R.id.sb_voice_effects_advanced_tempo);
        // Child 1 of the ShowValueSeekBar is its SeekBar. Calling onStopTrackingTouch applies the
        // new progress as a finished drag would.
        SeekBar seekBar = (SeekBar) bar.getChildAt(1);
        seekBar.setProgress(100);
        bar.onStopTrackingTouch(seekBar);
        // The processed file is named after the source without .wav, followed by 100_50, under the
        // ordinary female voice title; a source abc.wav, for example, gives abc100_50.
        String faster = AudioFileManager.getProcessedFilePath(
                new File(shortVoice).getName().replace(".wav", "") + "100_50", screen.getString(R.string.voice_effect_title_ordinary_female_voice));
        Screens.waitUntil(() -> played.contains(Sound.file(faster)));
        // Twice as fast means half the length: a 2.0 s source must come out at 1.0 s, within 0.01
        // s.
        assertEquals(Sound.seconds(shortSamples) / 2, Sound.seconds(Sound.samples(faster)), 0.01);

        screen.findViewById(R.id.rcb_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveEffectNameDialog);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("hello");
        dialog.findViewById(R.id.tv_yes).performClick();
        // Confirming a name closes the dialog, and the voice is saved with .wav added, as the list
        // below shows with hello.wav.
        assertFalse(dialog.isShowing());

        MineVoiceActivity mine = Robolectric.buildActivity(MineVoiceActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_mine_voice);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello.wav", ((MineVoiceItem) list.getAdapter().getItem(0)).getFileName());
        // An equal sample count shows that the saved copy is the sped-up file, not the original.
        assertEquals(Sound.samples(faster).length, Sound.samples(AudioFileManager.getFavoriteFilePath("hello.wav")).length);
    }

    @Test
    public void anEmptyTextIsRefusedAndA61stCharacterIsCutOff() {
        SynthesizeActivity screen = Robolectric.buildActivity(SynthesizeActivity.class).setup().get();
        EditText edit = screen.findViewById(R.id.et_edit);
        StringBuilder sixty = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // Adding i to '一' gives 60 consecutive distinct characters, which fill the field. The
            // 61st character appended must be dropped, and a toast must be shown.
            sixty.append((char) ('一' + i));
        }
        edit.setText(sixty);
        edit.setSelection(60);
        edit.append("多");
        assertEquals(sixty.toString(), edit.getText().toString());
        assertEquals("输入超过长度限制", lastToast());

        screen.findViewById(R.id.tv_clean).performClick();
        // With the field cleared, synthesizing must only show a toast and start no screen.
        screen.findViewById(R.id.rcb_synthesize).performClick();
        assertEquals("请输入合成文字", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLockedSpeakerAsksForVip() throws Exception {
        SynthesizeEffectActivity screen = Robolectric.buildActivity(SynthesizeEffectActivity.class,
                new Intent().putExtra("syn", "你好")).setup().get();
        // Waits for the first synthesis, so one file exists before the locked speaker is picked.
        spoken(0);
        pick(screen.findViewById(R.id.rv_synthesize), screen.getString(R.string.voice_effect_title_emotional_male_voice));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);
        // Still one file in the recording folder, so picking the locked speaker synthesized
        // nothing new.
        assertEquals(1, new File(AudioFileManager.getRecodeDir()).list().length);

        // Turned away, the speaker heard before stays the one saved.
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.rcb_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.et_name)).setText("kept");
        save.findViewById(R.id.tv_yes).performClick();
        // A non-empty saved file shows that the earlier speaker's audio was kept and saved.
        assertTrue(new File(AudioFileManager.getFavoriteFilePath("kept.wav")).length() > 0);
    }

    /**
     * Opens the speaker screen for this text and returns the WAV it plays first.
     */
    private String speak(String text) {
        // Counts the files played so far, so the new screen's first file is found by its index.
        int before = played.size();
        Robolectric.buildActivity(SynthesizeEffectActivity.class, new Intent().putExtra("syn", text)).setup();
        return spoken(before);
    }

    /**
     * The synthesized WAV the app plays after the given number of files played.
     */
    private String spoken(int before) {
        // Waits for a play past before, then compares that data source with Sound.file of each
        // path in the recording folder.
        Screens.waitUntil(() -> played.size() > before);
        for (File file : new File(AudioFileManager.getRecodeDir()).listFiles()) {
            if (played.get(before).equals(Sound.file(file.getPath()))) {
                return file.getPath();
            }
        }
        throw new AssertionError("played no synthesized file");
    }

    private static void pick(RecyclerView grid, String title) {
        // Only attached children are scanned, so the test waits until every adapter item has a
        // child view; otherwise a tile could be missed.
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

    private static String lastToast() {
        // Toasts carry the app's own layout, so the message is read from its tv_toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
