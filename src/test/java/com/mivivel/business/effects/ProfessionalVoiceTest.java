/*
 * Checks the voice changer's professional voices against a local backend. Setup logs in, then
 * fetches the config and stores it in ConfigInfo before any screen is built, because recognition
 * reads its keys from there. Each test records a tone, clicks a male-grid tile by its title, and
 * then polls the played list, the backend's request log or the latest toast.
 */
package com.mivivel.business.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.backend.Backend;
import com.mivivel.base.BaseItem;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The professional voices of the voice changer: a recording is turned into text by the speech API
 * stand-in (with the config's speech keys) and spoken again by the TTS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalVoiceTest {

    private Backend backend;
    /**
     * Sound.listen fills this with every source the app plays, in order, and the tests poll it to
     * learn when processing has finished.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        // The synthesizer writes its PCM to the app's external Download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears recordings left by earlier tests, so initialFileName and the output paths point
        // only to this test's files.
        AudioFileManager.clearRecodeFile();
        Sound.listen(played);
        // A one-element array lets the lambdas and the anonymous callback set the flag, and the
        // flag is reset for the second wait.
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
        done[0] = false;
        // onFailed leaves the flag false, so a failed config request never releases the wait
        // below.
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
                done[0] = true;
            }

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
    public void aRecordingThroughAProfessionalVoiceIsRecognizedAndSpokenAgain() throws Exception {
        Sound.microphone(200);
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        String recording = record(screen);
        pick(screen.findViewById(R.id.effects_male), screen.getString(R.string.voice_effect_title_ordinary_male_voice));
        // The spoken result is stored under the recording's name with "1" appended.
        String spoken = AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName + "1");
        Screens.waitUntil(() -> played.contains(Sound.file(spoken)));
        // Picking one tile sends exactly one token request and one recognition request.
        assertEquals(1, received("openapi.baidu.com/oauth/2.0/token"));
        assertEquals(1, received("vop.baidu.com/server_api"));
        assertTrue(Sound.samples(spoken).length > 0);
        // A length that differs from the recording's shows the output was synthesized anew rather
        // than the recording replayed.
        assertFalse(Sound.samples(spoken).length == Sound.samples(recording).length);
    }

    @Test
    public void silenceThroughAProfessionalVoiceIsReportedAndFreesTheList() {
        // A 0 tone gives the silent recording that this test checks is reported.
        Sound.microphone(0);
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        record(screen);
        RecyclerView male = screen.findViewById(R.id.effects_male);
        pick(male, screen.getString(R.string.voice_effect_title_ordinary_male_voice));
        Screens.waitUntil(() -> "speech quality error.".equals(lastToast()));
        // Picking a second tile after the error shows the list takes clicks again. The wait also
        // needs a second recognition request, because the toast already shows the same text from
        // the first attempt.
        pick(male, screen.getString(R.string.voice_effect_title_sunshine_boy));
        Screens.waitUntil(() -> received("vop.baidu.com/server_api") == 2 && "speech quality error.".equals(lastToast()));
    }

    /**
     * Counts exact matches in the backend's request log, holding the backend's lock while the app
     * may still be sending.
     */
    private long received(String request) {
        synchronized (backend) {
            return backend.requests.stream().filter(request::equals).count();
        }
    }

    /**
     * Two clicks start and stop recording around 1.5 s of microphone sound. initialFileName is set
     * only once the file is saved, so waiting on it gives a readable path.
     */
    private static String record(VoiceEffectsActivity screen) {
        TextView button = screen.findViewById(R.id.bcb_effects_record);
        button.performClick();
        Sound.speak(1.5);
        button.performClick();
        Screens.waitUntil(() -> screen.initialFileName != null);
        return AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName);
    }

    private static void pick(RecyclerView grid, String title) {
        // getChildAt sees only attached rows, so the search waits until every adapter item has a
        // view. A title found nowhere fails the test.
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
     * Reads the text view inside the custom toast layout rather than a plain toast message.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
