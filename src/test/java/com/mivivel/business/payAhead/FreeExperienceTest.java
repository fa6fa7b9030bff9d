/*
 * Records a tone through FreeExperienceActivity and plays the recording back through both preset
 * voice effects, capturing each playback in a list. The first pair of clicks records, and the
 * first playback is matched to the single WAV recording file. Each preset click then turns that
 * recording into a file named from the recording plus the preset's tempo and pitch, and plays it.
 * The test measures the pitch and length of each result against what the presets should give.
 */
package com.mivivel.business.payAhead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.business.audio.AudioFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The free experience: a recorded tone played through the two preset effects.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeExperienceTest {

    @Test
    public void theRecordingPlaysThroughBothPresets() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app clears these folders when the screen closes; earlier tests' screens stay open.
        AudioFileManager.clearRecodeFile();
        AudioFileManager.clearProcessFile();
        List<DataSource> played = new ArrayList<>();
        Sound.listen(played);
        Sound.microphone(200);
        FreeExperienceActivity screen = Robolectric.buildActivity(FreeExperienceActivity.class).setup().get();

        screen.findViewById(R.id.iv_record_status).performClick();
        Sound.speak(1.5);
        screen.findViewById(R.id.iv_record_status).performClick();
        // The recording is played once it stops, so one captured source marks the end of the
        // recording.
        Screens.waitUntil(() -> played.size() == 1);
        // The folders were cleared above, so the only .wav file here is this recording; cutting
        // the last four characters, .wav, leaves its name.
        String recording = new File(AudioFileManager.getRecodeDir()).list((dir, name) -> name.endsWith(".wav"))[0];
        String name = recording.substring(0, recording.length() - 4);
        assertEquals(Sound.file(AudioFileManager.getRecodeFilePathWithExtension(name)), played.get(0));

        RecyclerView presets = screen.findViewById(R.id.rv_free);
        // Both preset rows must be laid out before they can be clicked.
        Screens.waitUntil(() -> presets.getChildCount() == 2);
        // Young woman: tempo 45, pitch 75; literary man: tempo 40, pitch 20.
        String young = AudioFileManager.getProcessedFilePath(name + "45_75", screen.getString(R.string.voice_effect_title_young_women));
        presets.getChildAt(0).findViewById(R.id.iv_voice_effects_icon).performClick();
        Screens.waitUntil(() -> played.size() == 2);
        assertEquals(Sound.file(young), played.get(1));
        short[] higher = Sound.samples(young);
        // The pitch is expected to move up (75 − 50)/50 = 0.5 octave, so 200 × 2^0.5 ≈ 282.8,
        // within 6; the length grows by (50 − 45)/50, so 1.5 × 2^0.1 ≈ 1.608 s.
        assertEquals(200 * Math.pow(2, 25 / 50.0), Sound.pitch(higher), 6);
        assertEquals(1.5 * Math.pow(2, 5 / 50.0), Sound.seconds(higher), 0.02);

        String man = AudioFileManager.getProcessedFilePath(name + "40_20", screen.getString(R.string.voice_effect_title_literary_man));
        presets.getChildAt(1).findViewById(R.id.iv_voice_effects_icon).performClick();
        Screens.waitUntil(() -> played.size() == 3);
        assertEquals(Sound.file(man), played.get(2));
        short[] lower = Sound.samples(man);
        // Pitch 20 gives (20 − 50)/50 = −0.6 octave, so 200 × 2^−0.6 ≈ 132.0, within 4; tempo 40
        // stretches 1.5 by 2^0.2 to about 1.723 s.
        assertEquals(200 * Math.pow(2, -30 / 50.0), Sound.pitch(lower), 4);
        assertEquals(1.5 * Math.pow(2, 10 / 50.0), Sound.seconds(lower), 0.02);
    }
}
