/*
 * Runs dub orders end to end under Robolectric against a Backend started for each test: publishing
 * with its checks and WeChat payment attempts, dubbers applying with recorded lines, the buyer
 * hearing, accepting or rejecting them and downloading, and each side's result screens. The one
 * MainActivity built in logIn, opened on its Dub tab, is where every flow starts. signIn switches
 * the signed-in user by resetting AccountManager's tokens and fetching the user info again, so a
 * test can move between the buyer and dubbers between screens. The static lastTap spaces taps made
 * through tap. The played list, given to Sound.listen, tells recordASecond when a recording has
 * been heard. Activity results are handed back with receiveResult after each started screen
 * finishes.
 */
package com.mivivel.business.dub.customized;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.Sound;
import com.mivivel.WeChat;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.dub.DubEffectActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptActivity;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultActivity;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderDetailActivity;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderListActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishSuccessActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.dialog.ChooseItemDialog;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.PayDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ExternalStorageTool;
import com.mivivel.wxapi.WXPayEntryActivity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dub orders from the Dub tab against the backend stand-in, with users of the stand-in taking
 * turns on the device: a buyer publishes an order, dubbers apply to it with recorded lines, the
 * buyer listens, accepts or rejects, and the dubbers see the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class DubOrderTest {

    /**
     * Time in milliseconds of the last tap made through tap. Because it is static, it is shared by
     * every test in this class.
     */
    private static long lastTap;
    private Backend backend;
    /**
     * The user signed in by logIn. signIn(buyer) switches back to them.
     */
    private Backend.User buyer;
    /**
     * Built once per test and reused, so each flow starts from its Dub tab buttons.
     */
    private MainActivity main;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Sound.listen(played);
        Sound.microphone(300);
        // Passing null signs in as a new user, so each test has a buyer of its own.
        buyer = signIn(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_dub).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.rl_want_customized) != null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void anOrderIsCheckedThenPublishedUnpaidAndATakenNameComesBackToBeChanged() throws Exception {
        tap(main.findViewById(R.id.rl_want_customized));
        WantCustomizedActivity mine = Screens.open(WantCustomizedActivity.class);
        tap(mine.findViewById(R.id.tv_want_customized_publish));
        // Publishing an empty form only shows the want_customized_form_null toast.
        assertEquals(mine.getString(R.string.want_customized_form_null), toast());
        PublishCustomizedActivity publish = fillIn(mine, "Pirate", "Ahoy\n\nAvast ye");
        // Requirement and price are still empty after fillIn, so the publish screen refuses with
        // publish_info_null.
        assertRefused(publish, R.string.publish_info_null);
        EditText require = publish.findViewById(R.id.et_publish_require);
        EditText price = publish.findViewById(R.id.et_publish_price);
        require.setText("Gruff and slow");
        price.setText("0");
        // A price of 0 is outside the allowed range.
        assertRefused(publish, R.string.price_not_in_area);
        price.setText("100001");
        // The price field caps its value, so 100001 becomes 100000 as soon as it is entered.
        assertEquals("100000", price.getText().toString());
        price.setText("50");
        // With WeChat not installed, the order is created but stays unpaid.
        payByWeChat(publish);

        assertEquals(1, backend.orders.size());
        Backend.Order order = backend.orders.get(0);
        assertEquals(buyer.id, order.userId);
        assertEquals("Pirate", order.title);
        assertEquals("Gruff and slow", order.content);
        assertEquals("50", order.cost);
        // The blank line between Ahoy and Avast ye is dropped, so the three text lines become two
        // order lines.
        assertEquals(Arrays.asList("Ahoy", "Avast ye"), order.lines.stream().map(line -> line.title).toList());
        assertFalse(order.paid);
        // The payment order request was sent even though paying failed.
        assertTrue(backend.requests.contains("voice-api.example/user/UnifiedOrderVoice"));
        tap(main.findViewById(R.id.rl_want_customized));
        mine = Screens.open(WantCustomizedActivity.class);
        View row = row(mine, R.id.rv_want_customized, 1, 0);
        assertEquals("Pirate", text(row, R.id.tv_item_order_name));
        // An unpaid order shows the pay icon and hides the applications icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_item_order_need_pay).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_item_order_accept_list).getVisibility());
        // Its pay icon asks for a payment order once more and hands it to WeChat.
        Dialog published = ShadowDialog.getLatestDialog();
        // Kept from before the tap, so the assertion can tell that a new dialog, the pay dialog,
        // was shown.
        tap(row.findViewById(R.id.iv_item_order_need_pay));
        assertNotSame(published, ShadowDialog.getLatestDialog());
        payWithWeChat(mine);
        // There are now two payment order requests, one per attempt, and the order is still
        // unpaid.
        assertEquals(2, Collections.frequency(backend.requests, "voice-api.example/user/UnifiedOrderVoice"));
        assertFalse(order.paid);

        // The name is taken: the publish screen hands its requirement and price back, and they
        // come with the form once more under another name.
        PublishCustomizedActivity again = fillIn(mine, "Pirate", "Arr");
        ((EditText) again.findViewById(R.id.et_publish_require)).setText("Louder");
        ((EditText) again.findViewById(R.id.et_publish_price)).setText("20");
        // Publishing again under a name already taken.
        tap(again.findViewById(R.id.tv_confirm_publish));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        // The name clash finishes the publish screen and toasts toast_same_name.
        Screens.waitUntil(again::isFinishing);
        assertEquals(mine.getString(R.string.toast_same_name), toast());
        // No second order was stored.
        assertEquals(1, backend.orders.size());
        // Robolectric does not route the finished screen's result, so it is handed to the order
        // screen along with the intent that started again.
        shadowOf(mine).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        PublishCustomizedActivity renamed = fillIn(mine, "Pirate II", "Arr");
        // The result carried the requirement and price back, and the next publish screen is filled
        // with them.
        assertEquals("Louder", ((EditText) renamed.findViewById(R.id.et_publish_require)).getText().toString());
        assertEquals("20", ((EditText) renamed.findViewById(R.id.et_publish_price)).getText().toString());
    }

    @Test
    public void aDubberAppliesAndTheBuyerListensAcceptsAndDownloads() throws Exception {
        // The order has two lines, Ahoy and Avast ye, and the Backend marks it paid.
        Backend.Order order = publishAndPay("Pirate", "Ahoy\nAvast ye");
        // A new user becomes the dubber.
        Backend.User dubber = signIn(null);
        apply("Pirate", 2);
        Backend.Application application = order.applications.get(0);
        assertEquals(dubber.id, application.userId);
        // A fresh application has status 0. The later assertions expect 1 after accepting and 2
        // after rejecting.
        assertEquals(0, application.status);
        assertEquals(Arrays.asList("Ahoy", "Avast ye"), application.voices.stream().map(voice -> voice.title).toList());
        for (Backend.OrderVoice voice : application.voices) {
            assertTrue(voice.file.length > 0);
            // playTime 1 matches the one second recorded for each line.
            assertEquals(1, voice.playTime);
        }

        signIn(buyer);
        ApplyOrderListActivity applications = applications();
        View row = row(applications, R.id.rv_apply_list, 1, 0);
        assertEquals(String.format(applications.getString(R.string.format_item_user_id), dubber.id),
                text(row, R.id.tv_item_apply_user_id));
        tap(row.findViewById(R.id.tv_item_try));
        ApplyOrderDetailActivity trial = Screens.open(ApplyOrderDetailActivity.class);
        // Before the application is accepted, the trial screen keeps its download button
        // invisible.
        assertEquals(View.INVISIBLE, trial.findViewById(R.id.tv_download).getVisibility());
        View line = row(trial, R.id.rv_want_accept, 2, 1);
        assertEquals("Avast ye", text(line, R.id.tv_item_self_made_title));
        tap(line.findViewById(R.id.ib_item_order_detail_listen));
        // Listening downloads the voice to the dub download path for its id, and the wait checks
        // that this file is what played.
        String heard = AudioFileManager.getDubDownloadFilePath(application.voices.get(1).id);
        Screens.waitUntil(() -> played.contains(Sound.file(heard)));
        // The downloaded bytes equal the uploaded ones.
        assertArrayEquals(application.voices.get(1).file, Files.readAllBytes(new File(heard).toPath()));

        tap(row.findViewById(R.id.tv_item_agree));
        // Accepting asks for a double confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        // The row is looked up again, since the list may bind a new view after the change. Its
        // download button shows once the application is accepted.
        Screens.waitUntil(() -> row(applications, R.id.rv_apply_list, 1, 0)
                .findViewById(R.id.tv_item_download).getVisibility() == View.VISIBLE);
        assertEquals(1, application.status);
        tap(row(applications, R.id.rv_apply_list, 1, 0).findViewById(R.id.tv_item_download));
        ApplyOrderDetailActivity download = Screens.open(ApplyOrderDetailActivity.class);
        row(download, R.id.rv_want_accept, 2, 0);
        tap(download.findViewById(R.id.tv_download));
        for (Backend.OrderVoice voice : application.voices) {
            // Each voice is saved as dub plus its id plus .mp3 under orderDownloadFilePath. The
            // test also waits on the length, so a file still being written does not pass.
            File saved = new File(ExternalStorageTool.orderDownloadFilePath, "dub" + voice.id + ".mp3");
            Screens.waitUntil(saved::exists);
            Screens.waitUntil(() -> saved.length() == voice.file.length);
        }

        // Switches back to the dubber to see the outcome.
        signIn(dubber);
        View result = result();
        assertEquals("Pirate", text(result, R.id.tv_item_personal_result_name));
        // An accepted application shows the warning and benefit views and hides the verifying
        // icon.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_item_personal_result_warning).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_item_personal_result_benefit).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.iv_item_personal_status_verifying).getVisibility());
        // The accepted voices earned the dubber the order's price in gold.
        tap(result.findViewById(R.id.tv_item_personal_result_benefit));
        DubBenefitActivity benefit = Screens.open(DubBenefitActivity.class);
        // Gold reads 50, the order's price, once the figures have loaded.
        Screens.waitUntil(() -> "50".equals(((TextView) benefit.findViewById(R.id.tv_personal_gold_num)).getText().toString()));
        assertEquals(String.format(benefit.getString(R.string.dub_accept_order_benefit), 50),
                ((TextView) benefit.findViewById(R.id.tv_accept_order_benefit)).getText().toString());
    }

    @Test
    public void aRejectedDubberSeesItAndAnAcceptedOrderTakesNoMore() throws Exception {
        // Five lines, so the rejected application's voices later fill a package of the required
        // five.
        publishAndPay("Pirate", "Ahoy\nAvast\nArr\nYo ho\nLand ho");
        Backend.User rejected = signIn(null);
        // This dubber's WantAcceptActivity is kept, so its old order row can be tapped after the
        // order is taken.
        WantAcceptActivity stale = apply("Pirate", 5);
        Backend.User accepted = signIn(null);
        apply("Pirate", 5);

        signIn(buyer);
        ApplyOrderListActivity applications = applications();
        // Row 0 is the first applicant, who is rejected, and that row then leaves the list.
        tap(row(applications, R.id.rv_apply_list, 2, 0).findViewById(R.id.tv_item_reject));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        Screens.waitUntil(() -> ((RecyclerView) applications.findViewById(R.id.rv_apply_list)).getAdapter().getItemCount() == 1);
        View left = row(applications, R.id.rv_apply_list, 1, 0);
        assertEquals(String.format(applications.getString(R.string.format_item_user_id), accepted.id),
                text(left, R.id.tv_item_apply_user_id));
        tap(left.findViewById(R.id.tv_item_agree));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        // Application 1, the second applicant, is accepted. Application 0, the rejected one, has
        // status 2.
        Screens.waitUntil(() -> backend.orders.get(0).applications.get(1).status == 1);
        assertEquals(2, backend.orders.get(0).applications.get(0).status);

        // The rejected dubber's list still shows the order, which takes no more voices now.
        signIn(rejected);
        RecyclerView orders = stale.findViewById(R.id.rv_want_accept);
        tap(orders.getChildAt(0).findViewById(R.id.iv_item_order_want_accept));
        Screens.waitUntil(() -> stale.getString(R.string.toast_order_already_completed).equals(toast()));
        // No line dialog stays open, and no third application was stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, backend.orders.get(0).applications.size());
        View result = result();
        // A rejected application shows its expiry time and upload button and hides the warning.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_item_personal_result_expired_time).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.ib_item_personal_result_upload).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.tv_item_personal_result_warning).getVisibility());
        // The rejected voices can go into a voice pack of the dubber's own, with their files.
        tap(result.findViewById(R.id.ib_item_personal_result_upload));
        // The upload button opens SelfMadeActivity in EXIT_RESULT mode, holding the five rejected
        // lines.
        SelfMadeActivity redub = Screens.open(SelfMadeActivity.class);
        assertEquals(SelfMadeActivity.EXIT_RESULT, redub.getIntent().getIntExtra("exitType", -1));
        View voice = row(redub, R.id.rv_self_made, 5, 0);
        assertEquals("Ahoy", text(voice, R.id.tv_item_self_made_title));
        ((EditText) redub.findViewById(R.id.et_self_made_name)).setText("Shanties");
        // The cover is an album pick followed by a crop, with the crop's output file written
        // before RESULT_OK.
        tap(redub.findViewById(R.id.iv_self_made_add));
        shadowOf(redub).receiveResult(Screens.nextStarted(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(redub.getCacheDir(), "album.png")))));
        Intent crop = Screens.nextStarted();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(cropped.getPath()));
        shadowOf(redub).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The first kept line is dubbed again, under the same name.
        tap(voice.findViewById(R.id.ib_item_self_made_rename));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_double_confirm).performClick();
        Intent again = Screens.nextStarted();
        DubEffectActivity dub = recordASecond(again);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_savename_content)).setText("Ahoy");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_savename_confirm).performClick();
        Screens.waitUntil(dub::isFinishing);
        shadowOf(redub).receiveResult(again, shadowOf(dub).getResultCode(), shadowOf(dub).getResultIntent());
        // Uploads with category position 1.
        tap(redub.findViewById(R.id.tv_self_made_upload));
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChooseItemDialog);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sp_choose)).setSelection(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_upload).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoTipsDialog);
        Backend.SelfMadePackage pack = backend.selfMadePackages.get(0);
        assertEquals(rejected.id, pack.userId);
        List<Backend.OrderVoice> kept = backend.orders.get(0).applications.get(0).voices;
        // The other kept lines go in as they are, and the line dubbed again as a new recording.
        assertEquals(List.of("Avast", "Arr", "Yo ho", "Land ho", "Ahoy"), pack.voices.stream().map(line -> line.title).toList());
        // Kept voices 1 to 4 map to package voices 0 to 3 with the same bytes. For example, kept
        // Avast at index 1 is package voice 0.
        for (int i = 1; i < kept.size(); i++) {
            assertArrayEquals(kept.get(i).file, pack.voices.get(i - 1).file);
        }
        // The re-recorded Ahoy has a file of its own.
        assertNotNull(pack.voices.get(4).file);
    }

    @Test
    public void weChatsPayResultOpensTheResultScreenWhichUploadsTheCover() throws Exception {
        tap(main.findViewById(R.id.rl_want_customized));
        PublishCustomizedActivity publish = fillIn(Screens.open(WantCustomizedActivity.class), "Pirate", "Ahoy");
        ((EditText) publish.findViewById(R.id.et_publish_require)).setText("Gruff");
        ((EditText) publish.findViewById(R.id.et_publish_price)).setText("50");
        payByWeChat(publish);

        // WeChat.payResult hands WXPayEntryActivity a successful result for wantFormPublish. The
        // activity finishes and opens PublishSuccessActivity.
        WXPayEntryActivity entry = WeChat.payResult("wantFormPublish", true);
        assertTrue(entry.isFinishing());
        PublishSuccessActivity result = Screens.open(PublishSuccessActivity.class);
        Backend.Order order = backend.orders.get(0);
        // The cover reaches the Backend from the result screen, and its bytes match the album
        // picture.
        Screens.waitUntil(() -> order.cover != null);
        assertArrayEquals(Files.readAllBytes(new File(publish.getCacheDir(), "album.png").toPath()), order.cover);
        // The screen takes the upload's answer and stays.
        long answered = System.currentTimeMillis() + 1000;
        Screens.waitUntil(() -> System.currentTimeMillis() > answered);
        assertFalse(result.isFinishing());
    }

    /**
     * Signs the device in as this user of the stand-in; null: as a new one.
     */
    private Backend.User signIn(Backend.User user) {
        // A null user clears the auth token and token type, and requestUserInfo then yields a new
        // user whose id the app holds.
        AccountManager.setAuth(user == null ? "" : user.accessToken);
        AccountManager.setTokenType(user == null ? "" : user.tokenType);
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
        // The Backend's record for whichever id the app now holds.
        return backend.user(AccountManager.getId());
    }

    /** The buyer publishes an order, which the test then pays at the stand-in. */
    private Backend.Order publishAndPay(String title, String lines) throws Exception {
        tap(main.findViewById(R.id.rl_want_customized));
        PublishCustomizedActivity publish = fillIn(Screens.open(WantCustomizedActivity.class), title, lines);
        ((EditText) publish.findViewById(R.id.et_publish_require)).setText("Gruff");
        ((EditText) publish.findViewById(R.id.et_publish_price)).setText("50");
        payByWeChat(publish);
        // The newest order is the one just published.
        Backend.Order order = backend.orders.get(backend.orders.size() - 1);
        // Paid at the Backend directly, since paying with WeChat leaves the order unpaid.
        backend.payOrder(order.id);
        return order;
    }

    /** Fills in the order form (cover, name, lines) and goes on to the publish screen. */
    private static PublishCustomizedActivity fillIn(WantCustomizedActivity screen, String title, String lines) throws Exception {
        // The order cover is a pick only, with no crop step.
        tap(screen.findViewById(R.id.iv_want_customized_cover));
        Intent pick = Screens.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(screen.getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) screen.findViewById(R.id.et_want_customized_name)).setText(title);
        ((EditText) screen.findViewById(R.id.et_want_customized_lines)).setText(lines);
        // With a cover, a name and lines, publish opens PublishCustomizedActivity.
        tap(screen.findViewById(R.id.tv_want_customized_publish));
        return Screens.open(PublishCustomizedActivity.class);
    }

    /**
     * Publishes and pays with WeChat, which is not installed: the order is made and stays unpaid.
     */
    private static void payByWeChat(PublishCustomizedActivity publish) {
        tap(publish.findViewById(R.id.tv_confirm_publish));
        payWithWeChat(publish);
    }

    /** Pays in the pay dialog shown with WeChat, which is not installed. */
    private static void payWithWeChat(Activity screen) {
        // Reset so that the wait below reads this payment's toast rather than one left over from
        // before.
        ShadowToast.reset();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        ListView ways = pay.findViewById(R.id.lv_paylist);
        // Waits until both pay ways are laid out, then chooses the second, at position 1.
        Screens.waitUntil(() -> ways.getChildCount() == 2);
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        pay.findViewById(R.id.tv_pay).performClick();
        // The app answers with a toast that WeChat is not installed, which ends the attempt.
        Screens.waitUntil(() -> screen.getString(R.string.wechat_is_not_installed).equals(toast()));
    }

    /**
     * The signed-in user applies to the open order of this title, recording each of its lines.
     */
    private WantAcceptActivity apply(String title, int lines) {
        // Expects exactly one open order row, with this title.
        tap(main.findViewById(R.id.rl_want_accept));
        WantAcceptActivity screen = Screens.open(WantAcceptActivity.class);
        View order = row(screen, R.id.rv_want_accept, 1, 0);
        assertEquals(title, text(order, R.id.tv_item_order_name));
        tap(order.findViewById(R.id.iv_item_order_want_accept));
        // Each line is asked for through an InfoTipsDialog whose text starts with Line n, counted
        // from 1. Its button starts the dub screen for that line.
        for (int i = 0; i < lines; i++) {
            int asked = i + 1;
            Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoTipsDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_tips_content).startsWith("Line " + asked));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tips_btn));
            Intent started = Screens.nextStarted();
            DubEffectActivity dub = recordASecond(started);
            Screens.waitUntil(dub::isFinishing);
            ShadowActivity result = shadowOf(dub);
            // The result is handed back by hand so the screen moves on to the next line. After the
            // last one it toasts toast_want_accept_applied.
            shadowOf(screen).receiveResult(started, result.getResultCode(), result.getResultIntent());
        }
        Screens.waitUntil(() -> screen.getString(R.string.toast_want_accept_applied).equals(toast()));
        return screen;
    }

    /** Records a second of the tone on the dub screen so started, and taps complete once it has played. */
    private DubEffectActivity recordASecond(Intent started) {
        // Builds DubEffectActivity with the intent the screen started.
        DubEffectActivity dub = Robolectric.buildActivity(DubEffectActivity.class, started).setup().get();
        TextView record = dub.findViewById(R.id.bcb_effects_record);
        int heard = played.size();
        // The record button toggles around one second of tone, with tap keeping the two taps
        // apart.
        tap(record);
        Sound.speak(1);
        tap(record);
        // Waits until the recording has played before tapping complete.
        Screens.waitUntil(() -> played.size() > heard);
        // In the apply flow the screen then finishes by itself. Where a name is asked for, the
        // caller fills the save dialog.
        tap(dub.findViewById(R.id.tv_complete));
        return dub;
    }

    /** The buyer's applications to their only order. */
    private ApplyOrderListActivity applications() {
        // Opens the buyer's orders and, from the single order row, its applications list.
        tap(main.findViewById(R.id.rl_want_customized));
        WantCustomizedActivity mine = Screens.open(WantCustomizedActivity.class);
        View order = row(mine, R.id.rv_want_customized, 1, 0);
        tap(order.findViewById(R.id.iv_item_order_accept_list));
        return Screens.open(ApplyOrderListActivity.class);
    }

    /** The signed-in dubber's only application, in My applications. */
    private View result() {
        tap(main.findViewById(R.id.rl_want_accept));
        WantAcceptActivity screen = Screens.open(WantAcceptActivity.class);
        // The title bar's right text opens the user's own results.
        tap(screen.findViewById(R.id.common_right_text_view));
        return row(Screens.open(PersonalResultActivity.class), R.id.rv_personal_result, 1, 0);
    }

    /** A small picture written to this file, as the album or the crop screen would. */
    private static File picture(File file) throws Exception {
        // The crop output's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertRefused(PublishCustomizedActivity screen, int why) {
        // Taps publish, expects a showing InfoTipsDialog with the text of why, and closes it.
        tap(screen.findViewById(R.id.tv_confirm_publish));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoTipsDialog && dialog.isShowing());
        assertEquals(screen.getString(why), text(dialog, R.id.tv_dialog_tips_content));
        dialog.findViewById(R.id.tv_dialog_tips_btn).performClick();
    }

    /** Row at of a list, once the list has count rows. */
    private static View row(Activity screen, int list, int count, int at) {
        RecyclerView rows = screen.findViewById(list);
        // Waits for the adapter, the row count and the bound view holder together, since rows load
        // after the screen opens.
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && rows.findViewHolderForAdapterPosition(at) != null);
        return rows.findViewHolderForAdapterPosition(at).itemView;
    }

    private static String toast() {
        // Returns null when no toast has been shown, for example just after ShadowToast.reset, so
        // waits written as string.equals(toast()) still work.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Taps a button of the dub screens, which take taps less than half a second apart as one.
     */
    private static void tap(View button) {
        // Waits until 600 ms after the last tap. For example, a last tap at 1000 and now at 1300
        // sleeps 300 ms.
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        button.performClick();
        // Taken after the click, so time spent in the click handler does not shorten the next gap.
        lastTap = System.currentTimeMillis();
    }
}
