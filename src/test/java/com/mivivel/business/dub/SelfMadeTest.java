/*
 * Drives the self-made voice package screens under Robolectric against a Backend that is started
 * before each test and stopped after it, and checks both what the Backend stores and what the
 * screens show. Each test opens MainActivity's Dub tab, goes into SelfMadeActivity and works it
 * through taps, lines recorded on DubEffectActivity, and dialogs found through ShadowDialog. The
 * helpers share two pieces of state. The static lastTap time spaces every tap made through tap,
 * and the played list, handed to Sound.listen, grows when a recording plays, which lets recordLine
 * wait for its recording. logIn runs before each test so that the permissions, the sound hooks and
 * the user's info are in place before any screen opens.
 */
package com.mivivel.business.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.dialog.ChooseItemDialog;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.SaveNameDialog;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Self-made voice packages from the Dub tab: recorded lines, drafts, the upload to the stand-in,
 * the screen's checks and deleting an uploaded voice.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfMadeTest {

    /**
     * Time in milliseconds of the last tap made through tap. Because it is static, it carries over
     * between tests in this class, so the first tap of a test may still wait.
     */
    private static long lastTap;
    private Backend backend;
    /**
     * Handed to Sound.listen in logIn. recordLine notes its size before recording and waits until
     * it is larger, which tells it that the new recording has played.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        // Started anew for each test and stopped in stopBackend. The assertions on
        // selfMadePackages and requests therefore only see what this test did.
        backend = Backend.start();
        // Recording writes and reads files, so audio and storage permissions are granted first and
        // the screens go straight on without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Sound.listen(played);
        Sound.microphone(300);
        // A one-element array lets the lambda set the flag. The wait ensures AccountManager holds
        // the signed-in user before any screen opens, since the uploaded package's userId is
        // compared with AccountManager.getId.
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aPackageIsKeptAsADraftUploadedAndARefusedLineDeleted() throws Exception {
        MainActivity main = openDubTab();
        // rl_self_made_vp opens a new, empty SelfMadeActivity.
        main.findViewById(R.id.rl_self_made_vp).performClick();
        SelfMadeActivity screen = Screens.open(SelfMadeActivity.class);
        ((EditText) screen.findViewById(R.id.et_self_made_name)).setText("Pirate");
        pickCover(screen);
        // Five lines, the minimum the screen demands before it allows an upload, as the
        // tips_dialog_must_5 refusal in the next test shows.
        for (int i = 1; i <= 5; i++) {
            recordLine(screen, "Ahoy" + i);
        }
        // The title bar's right button leaves the screen. The package then comes back as a draft
        // in tab 0 of a newly built MainActivity.
        screen.findViewById(R.id.common_right_button).performClick();

        MainActivity restarted = openDubTab();
        RecyclerView drafts = list(restarted, 0);
        Screens.waitUntil(() -> drafts.getChildCount() == 1);
        assertEquals("Pirate", text(drafts.getChildAt(0), R.id.tv_item_self_made_vp_name));
        drafts.getChildAt(0).performClick();
        SelfMadeActivity draft = Screens.open(SelfMadeActivity.class);
        RecyclerView lines = draft.findViewById(R.id.rv_self_made);
        Screens.waitUntil(() -> lines.getAdapter().getItemCount() == 5);
        // Row 4 may be off screen, and only bound rows have a view holder, so the list scrolls to
        // it and waits before its title is read.
        lines.scrollToPosition(4);
        Screens.waitUntil(() -> lines.findViewHolderForAdapterPosition(4) != null);
        assertEquals("Ahoy5", text(lines.findViewHolderForAdapterPosition(4).itemView, R.id.tv_item_self_made_title));

        // Uses tap rather than performClick, because the upload button takes a click too soon
        // after an earlier one as the same tap.
        tap(draft.findViewById(R.id.tv_self_made_upload));
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChooseItemDialog);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((Spinner) categories.findViewById(R.id.sp_choose)).setSelection(1);
        categories.findViewById(R.id.tv_choose_upload).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoTipsDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(draft.getString(R.string.selfmade_upload_sucess_tips_content), text(done, R.id.tv_dialog_tips_content));
        // The category dialog must have been dismissed, not merely covered by the success dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ChooseItemDialog && shown.isShowing());
        }
        done.findViewById(R.id.tv_dialog_tips_btn).performClick();
        // Confirming the success tip finishes the screen.
        assertTrue(draft.isFinishing());

        assertEquals(1, backend.selfMadePackages.size());
        Backend.SelfMadePackage pack = backend.selfMadePackages.get(0);
        assertEquals(AccountManager.getId(), pack.userId);
        assertEquals("Pirate", pack.title);
        assertEquals(2, pack.categoryId);
        assertTrue(pack.cover.length > 0);
        assertEquals(5, pack.voices.size());
        // Titles keep their recording order. Each file decodes to one second within 0.1 s,
        // matching the one second of tone Sound.speak(1) fed in.
        for (int i = 0; i < 5; i++) {
            assertEquals("Ahoy" + (i + 1), pack.voices.get(i).title);
            assertEquals(1, seconds(pack.voices.get(i).file), 0.1);
        }

        MainActivity later = openDubTab();
        RecyclerView uploaded = list(later, 1);
        Screens.waitUntil(() -> uploaded.getChildCount() == 1);
        assertEquals("Pirate", text(uploaded.getChildAt(0), R.id.tv_item_self_made_vp_name));
        // After the upload the package appears only under the uploaded tab, and the drafts tab is
        // empty.
        assertEquals(0, list(later, 0).getChildCount());
        // Scrolled to its end the list asks for a next page, which is empty; pulled down then,
        // it lists the first page again.
        int pages = pageRequests();
        // Calls the scroll callback with SCROLL_STATE_IDLE, as the end of a scroll would. With the
        // single row showing, the list is at its end and asks for the next page, so the count
        // grows by exactly one.
        uploaded.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Screens.waitUntil(() -> pageRequests() == pages + 1);
        // The drag is sent again on every poll until the refresh is counted. Each pass sends a
        // down at y 10, a move to y 300 (a 290 px pull) and an up.
        Screens.waitUntil(() -> {
            long now = SystemClock.uptimeMillis();
            uploaded.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            uploaded.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
            uploaded.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
            return pageRequests() == pages + 2;
        });
        // The refreshed first page must be shown and its row 0 bound before that row is clicked
        // below.
        Screens.waitUntil(() -> uploaded.isShown() && uploaded.findViewHolderForAdapterPosition(0) != null);

        // The reviewers refuse line 3; its maker deletes it.
        backend.refuseVoice(pack.voices.get(2).id);
        // The uploaded package opens in SelfMadeActivity with each line's review status.
        uploaded.getChildAt(0).performClick();
        SelfMadeActivity opened = Screens.open(SelfMadeActivity.class);
        RecyclerView openedLines = opened.findViewById(R.id.rv_self_made);
        Screens.waitUntil(() -> openedLines.findViewHolderForAdapterPosition(2) != null);
        View refused = openedLines.findViewHolderForAdapterPosition(2).itemView;
        // The refused line, index 2 (Ahoy3), shows the delete status. A line that was not refused,
        // index 1, keeps its delete button hidden.
        assertEquals(opened.getString(R.string.status_delete), text(refused, R.id.tv_item_self_made_status));
        assertEquals(View.GONE, openedLines.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ib_item_self_made_delete).getVisibility());
        refused.findViewById(R.id.ib_item_self_made_delete).performClick();
        // Deleting asks for a double confirm, which is the latest dialog after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        Screens.waitUntil(() -> openedLines.getAdapter().getItemCount() == 4);
        // The Backend's own list shrank as well, so the delete reached it and not just the
        // adapter.
        assertEquals(4, pack.voices.size());
        assertFalse(pack.voices.stream().anyMatch(voice -> voice.title.equals("Ahoy3")));
        // A line added to the uploaded package then is uploaded into it.
        recordLine(opened, "Ahoy6");
        // Uploading an already uploaded package adds only the new line. The wait requires both the
        // fifth entry and its file before the title is checked.
        tap(opened.findViewById(R.id.tv_self_made_upload));
        Screens.waitUntil(() -> pack.voices.size() == 5 && pack.voices.get(4).file != null);
        assertEquals("Ahoy6", pack.voices.get(4).title);
    }

    @Test
    public void aPackageWithoutNameOrCoverFewerThanFiveLinesOrALineNotRecordedIsRefused() throws Exception {
        MainActivity main = openDubTab();
        main.findViewById(R.id.rl_self_made_vp).performClick();
        SelfMadeActivity screen = Screens.open(SelfMadeActivity.class);
        // With nothing filled in, the name check comes first.
        assertRefused(screen, screen.getString(R.string.selfmade_name_info_null));
        // Leaving an empty screen through the right button only shows the toast_data_no_full
        // toast.
        screen.findViewById(R.id.common_right_button).performClick();
        assertEquals(screen.getString(R.string.toast_data_no_full), toast());
        ((EditText) screen.findViewById(R.id.et_self_made_name)).setText("Pirate");
        // A name alone still gets the same refusal, so the name_info_null message also covers a
        // missing cover.
        assertRefused(screen, screen.getString(R.string.selfmade_name_info_null));
        pickCover(screen);
        // With a name and a cover but no lines, the five-line minimum is what is refused.
        assertRefused(screen, screen.getString(R.string.tips_dialog_must_5));

        // An order's lines to dub again come in with the screen (exitType 2); the fourth has no
        // recording yet.
        ArrayList<MadeVoiceItem> lines = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            MadeVoiceItem line = new MadeVoiceItem("Line" + i);
            line.id = i;
            line.sourceUrl = i == 4 ? null : AudioFileManager.getSelfMadeFilePath("line" + i + ".mp3");
            lines.add(line);
        }
        // EXIT_RESULT is the exitType this redub mode is opened with, and the lines travel as JSON
        // in the items extra.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), SelfMadeActivity.class)
                .putExtra("exitType", SelfMadeActivity.EXIT_RESULT).putExtra("items", GsonUtils.toJson(lines));
        SelfMadeActivity redub = Robolectric.buildActivity(SelfMadeActivity.class, order).setup().get();
        ((EditText) redub.findViewById(R.id.et_self_made_name)).setText("Order");
        pickCover(redub);
        // The refusal names the unrecorded line with the number 4, which is both its id and its
        // 1-based position.
        assertRefused(redub, String.format(redub.getString(R.string.infodialog_no_voice_tips), 4));
        // None of the refusals above sent a package creation request.
        assertFalse(backend.requests.contains("api.voiceapp.example/voice/homemade/create"));
    }

    @Test
    public void aLineNamedLikeAnotherMustBeRenamed() {
        MainActivity main = openDubTab();
        main.findViewById(R.id.rl_self_made_vp).performClick();
        SelfMadeActivity screen = Screens.open(SelfMadeActivity.class);
        recordLine(screen, "Ahoy");
        // Recording a second line under a title already in the list prompts a rename.
        recordLine(screen, "Ahoy");
        assertEquals(screen.getString(R.string.toast_rename), toast());
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof SaveNameDialog && rename.isShowing());
        // Cancelling the rename only shows the toast_rename_must_rename toast.
        rename.findViewById(R.id.tv_dialog_savename_cancel).performClick();
        assertEquals(screen.getString(R.string.toast_rename_must_rename), toast());
        // Confirming the unchanged duplicate title toasts toast_rename again and leaves the dialog
        // open.
        rename.findViewById(R.id.tv_dialog_savename_confirm).performClick();
        assertEquals(screen.getString(R.string.toast_rename), toast());
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.et_dialog_savename_content)).setText("Avast");
        rename.findViewById(R.id.tv_dialog_savename_confirm).performClick();
        assertFalse(rename.isShowing());
        RecyclerView lines = screen.findViewById(R.id.rv_self_made);
        // The renamed line is the second row, index 1, and its text may be bound only after the
        // rename, hence the wait.
        Screens.waitUntil(() -> lines.findViewHolderForAdapterPosition(1) != null
                && "Avast".equals(text(lines.findViewHolderForAdapterPosition(1).itemView, R.id.tv_item_self_made_title)));
    }

    /**
     * Taps upload, expects a showing InfoTipsDialog whose text is why, and closes it so the next
     * attempt starts with no tip open.
     */
    private static void assertRefused(SelfMadeActivity screen, String why) {
        tap(screen.findViewById(R.id.tv_self_made_upload));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoTipsDialog && dialog.isShowing());
        assertEquals(why, text(dialog, R.id.tv_dialog_tips_content));
        dialog.findViewById(R.id.tv_dialog_tips_btn).performClick();
    }

    private static String toast() {
        // Reads the text view inside the app's custom toast layout rather than the toast's plain
        // text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The length of an MP3, decoded. */
    private static double seconds(byte[] mp3) throws Exception {
        // Decodes every MP3 frame with JLayer and divides the samples per channel by the sample
        // rate. For example, 44100 samples per channel at 44100 Hz gives 1.0. With no frames, rate
        // stays 0 and the result is NaN.
        Bitstream in = new Bitstream(new ByteArrayInputStream(mp3));
        Decoder decoder = new Decoder();
        long samples = 0;
        int rate = 0;
        for (Header frame = in.readFrame(); frame != null; frame = in.readFrame()) {
            SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(frame, in);
            // getBufferLength is the interleaved length over all channels, so dividing by the
            // channel count gives samples per channel.
            samples += buffer.getBufferLength() / buffer.getChannelCount();
            rate = buffer.getSampleFrequency();
            // closeFrame ends the current frame so that readFrame can move on to the next.
            in.closeFrame();
        }
        return samples / (double) rate;
    }

    /**
     * Taps a button of the dub screens, which take taps less than half a second apart as one.
     */
    private static void tap(View button) {
        // Waits until 600 ms after the last tap, which is more than the half second within which
        // taps are merged. For example, a last tap at 1000 and now at 1200 sleeps 400 ms.
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of tapping too soon.
                throw new AssertionError(e);
            }
        }
        button.performClick();
        // Taken after the click, so time spent in the click handler does not shorten the next gap.
        lastTap = System.currentTimeMillis();
    }

    private MainActivity openDubTab() {
        // Builds a new MainActivity on each call. The Dub tab's views appear after the click, so
        // the method waits for rl_self_made_vp.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_dub).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.rl_self_made_vp) != null);
        return main;
    }

    /** How often the uploaded packages were asked for, a page each time. */
    private int pageRequests() {
        // Counts the requests while holding the backend's monitor, since the list is read while
        // the app's calls may still be arriving.
        synchronized (backend) {
            return (int) backend.requests.stream()
                    .filter("api.voiceapp.example/voice/homemade/voicepackage"::equals).count();
        }
    }

    /** The list of the drafts (0) or uploaded packages (1) tab. */
    private static RecyclerView list(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.self_made_viewpager);
        // Waits until the pager has a child at the tab's index, then takes the list from that
        // child.
        pager.setCurrentItem(tab);
        Screens.waitUntil(() -> pager.getChildCount() > tab);
        return (RecyclerView) pager.getChildAt(tab).findViewById(R.id.lrv_self_made_anchor);
    }

    /** Picks a picture in the album and crops it, as the system's album and crop screens would. */
    private static void pickCover(SelfMadeActivity screen) throws Exception {
        // The first started activity is the album pick. Its result makes the screen start a crop,
        // whose output file is written before success is reported.
        tap(screen.findViewById(R.id.iv_self_made_add));
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 30x30 PNG in the cache directory is the picture the album returns.
        File picture = new File(screen.getCacheDir(), "album.png");
        writePicture(picture);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen would write to the EXTRA_OUTPUT Uri, so the picture is written there
        // before RESULT_OK is returned.
        writePicture(new File(output.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private static void writePicture(File file) throws Exception {
        // The crop output's folder may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Records a second of the tone as a new line, named title. The app names a recording by the
     * second it starts in; the taps' spacing keeps the recordings apart.
     */
    private void recordLine(SelfMadeActivity screen, String title) {
        // Starts DubEffectActivity with the intent the screen asked for, records, waits for
        // playback, names the line, and then hands the result back with receiveResult, since
        // Robolectric does not deliver results between activities by itself.
        tap(screen.findViewById(R.id.ib_self_made_add_voice));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        DubEffectActivity dub = Robolectric.buildActivity(DubEffectActivity.class, started.intent).setup().get();
        TextView record = dub.findViewById(R.id.bcb_effects_record);
        // The size before recording, so that the wait below sees only this recording's playback.
        int heard = played.size();
        // The record button toggles. The first tap starts recording, Sound.speak(1) feeds a second
        // of tone, and the second tap stops. tap keeps at least 600 ms between the two taps.
        tap(record);
        Sound.speak(1);
        tap(record);
        // The screen plays the recording once it is ready.
        Screens.waitUntil(() -> played.size() > heard);
        tap(dub.findViewById(R.id.tv_complete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveNameDialog);
        ((EditText) dialog.findViewById(R.id.et_dialog_savename_content)).setText(title);
        // Confirming the name finishes the dub screen, and its result code and intent then go to
        // the self-made screen.
        dialog.findViewById(R.id.tv_dialog_savename_confirm).performClick();
        Screens.waitUntil(dub::isFinishing);
        ShadowActivity result = shadowOf(dub);
        shadowOf(screen).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }
}
