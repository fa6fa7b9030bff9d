/*
 * Robolectric tests drive MainActivity's Mine tab against a Backend that is started before and
 * stopped after each test, and check what each row or button opens, sends or shows. Most tests
 * fetch user info with logIn, build MainActivity and switch tabs with openMineTab, then act
 * through clickRow on the lv_mine_two list. In that list, position 0 is share, 1 is tutorials, 3
 * to 6 are web pages, 7 is the update check and 8 is deregistering. Results are read from started
 * intents, the latest dialog, the latest toast's text view and the backend's recorded requests and
 * users. Some tests change backend user records directly between steps.
 */
package com.mivivel.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.login.LoginPresenter;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minenews.MineNewsActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.usingtutorial.UsingTutorialDetailActivity;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.dialog.UpdateDialog;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The Mine tab: the user, notices, tutorials, web pages, sharing, the update check and
 * deregistering.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * A fresh instance for each test; tests read its request log and user records, and one stops
     * it mid-test so a fetch fails.
     */
    private Backend backend;
    /**
     * Set only by openMineTab; clickRow and most assertions read it, so openMineTab must run
     * first.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Blocks until the callback of requestUserInfo sets the flag; the one-element array lets the
     * lambda write it, because captured locals must be effectively final.
     */
    private void logIn() {
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    private void openMineTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        // The second list exists only after the Mine tab's content is inflated, so rows are
        // clicked only after this wait.
        Screens.waitUntil(() -> main.findViewById(R.id.lv_mine_two) != null);
    }

    private void clickRow(int position) {
        ListView list = main.findViewById(R.id.lv_mine_two);
        // No row view is passed, and the position is given as both position and id.
        list.performItemClick(null, position, position);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the toast's own layout (tv_toast_text), and returns null when no
        // toast has been shown, so waits can compare with equals on the expected string.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void showsTheUsersCodeAndVipState() {
        logIn();
        // Sets the VIP end to one day (86400 seconds) after now, in epoch seconds; the second
        // logIn then fetches user info with this state.
        backend.user(AccountManager.getId()).vipEnd = System.currentTimeMillis() / 1000 + 86400;
        AccountManager.saveSmsLogin(true);
        logIn();
        openMineTab();

        TextView vip = main.findViewById(R.id.btn_mine_free_vip);
        assertEquals(string(R.string.mine_already_vip), vip.getText().toString());
        assertEquals("ID: " + AccountManager.getId(), ((TextView) main.findViewById(R.id.tv_mine_user_id)).getText().toString());
        String until = ((TextView) main.findViewById(R.id.tv_mine_free_vip)).getText().toString();
        // Only the first ten characters of AccountManager's formatted VIP date must appear in the
        // label, so anything after them may differ.
        assertTrue(until, until.contains(AccountManager.getVipDateFormat().substring(0, 10)));
    }

    @Test
    public void noticesListTheBackendsNotices() {
        logIn();
        openMineTab();
        main.findViewById(R.id.tv_mine_news).performClick();
        MineNewsActivity news = Screens.open(MineNewsActivity.class);

        RecyclerView list = news.findViewById(R.id.rv_news_list);
        // The backend serves two notices; the second row is the one checked.
        Screens.waitUntil(() -> list.getChildCount() == 2);
        TextView message = list.getChildAt(1).findViewById(R.id.tv_item_mine_news_message);
        assertTrue(message.getText().toString().contains("Cartoon voice"));
        TextView status = list.getChildAt(1).findViewById(R.id.tv_item_mine_news_title);
        // The title view of a notice row holds its status, here the unopened one.
        assertEquals(string(R.string.status_no_open), status.getText().toString());
        assertEquals(View.GONE, news.findViewById(R.id.tv_new_null).getVisibility());
    }

    @Test
    public void noticesThatCannotBeFetchedShowTheEmptyState() {
        logIn();
        openMineTab();
        // Stopping the backend before the notices screen opens makes its fetch fail, which must
        // show tv_new_null and hide sv_news.
        backend.stop();
        main.findViewById(R.id.tv_mine_news).performClick();
        MineNewsActivity news = Screens.open(MineNewsActivity.class);

        Screens.waitUntil(() -> news.findViewById(R.id.tv_new_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.findViewById(R.id.sv_news).getVisibility());
    }

    @Test
    public void eachWebRowOpensItsPage() {
        logIn();
        openMineTab();
        // Rows 3 to 6 in order; the privacy and user protocol rows open the same activity and
        // differ only in the url extra.
        Class<?>[] pages = {FeedbackActivity.class, MineComplaintActivity.class, MineProtocalActivity.class, MineProtocalActivity.class};
        int[] urls = {R.string.feedback_url, R.string.complaint_url, R.string.privacy_protocol_url, R.string.user_protocol_url};
        // Declared outside the loop so the last intent, the user protocol one, can build the page
        // afterwards.
        Intent intent = null;
        for (int i = 0; i < pages.length; i++) {
            clickRow(3 + i);
            intent = Screens.nextStarted();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            assertEquals(string(urls[i]), intent.getStringExtra("url"));
        }

        // Building the page from the captured intent checks that the url extra reaches the WebView
        // and sets the title.
        Activity page = Robolectric.buildActivity(MineProtocalActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(string(R.string.user_protocol_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(string(R.string.user_protocol), ((TextView) page.findViewById(R.id.common_title_text_view)).getText().toString());
    }

    @Test
    public void tutorialsListAndOpenADetail() {
        logIn();
        openMineTab();
        clickRow(1);
        UsingTutorialActivity tutorials = Screens.open(UsingTutorialActivity.class);
        ListView list = tutorials.findViewById(R.id.lv_using_tutorial);
        // The tutorial list holds seven entries; item 3 must open a detail whose background was
        // created from ic_using_tutorial_detail_07.
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(null, 3, 3);
        UsingTutorialDetailActivity detail = Screens.open(UsingTutorialDetailActivity.class);
        ImageView image = detail.findViewById(R.id.iv_using_tutorial_detail);
        assertEquals(R.drawable.ic_using_tutorial_detail_07, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareAsksWeChatToShareTheAppsLinkOrSaysItIsMissing() throws Exception {
        logIn();
        openMineTab();
        clickRow(0);
        MineShareDialog dialog = (MineShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_share_wechat).performClick();
        // With no WeChat package installed, the tap only shows a toast and closes the dialog.
        assertEquals(string(R.string.wechat_is_not_installed), toast());
        assertFalse(dialog.isShowing());

        // WeChat as the SDK knows it: the package, signed with Tencent's certificate.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The field is private in the SDK class; its value becomes the fake package's signature,
        // so the SDK recognises the installed package.
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(main.getPackageManager()).installPackage(weChat);
        // Clears activities started earlier, so nextStarted returns the share request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        clickRow(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_wechat_monment).performClick();
        Intent request = Screens.nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(string(R.string.share_url), request.getStringExtra("_wxwebpageobject_webpageUrl"));
        // After the moments tile is tapped, the request must carry scene 1 and the app's
        // share_url.
        assertEquals(1, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void updateRowSaysTheAppIsCurrentOrShowsTheUpdateDialog() {
        logIn();
        openMineTab();
        // The tab's own update check must reach the backend before the first row-7 click, which
        // then reports the app as current.
        Screens.waitUntil(() -> backend.requests.contains("app.example/config/update"));
        clickRow(7);
        Screens.waitUntil(() -> string(R.string.toast_version_is_new).equals(toast()));

        // Raising the backend's latest version makes the next check show UpdateDialog instead of
        // the toast.
        backend.setLatestVersion("9.0.0");
        clickRow(7);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(backend.requests.contains("api.app.example/config/update"));
    }

    @Test
    public void deregisteringConfirmedTellsTheServerForgetsTheAccountAndItsPhoneLogsInNoMore() {
        String phone = "13800138000";
        logIn();
        Backend.User user = backend.user(AccountManager.getId());
        // Giving the backend user a phone lets the test try an SMS login with that number after
        // deregistering.
        user.phone = phone;
        openMineTab();
        clickRow(8);
        LogoutActivity logout = Screens.open(LogoutActivity.class);
        logout.findViewById(R.id.btn_logout_confirm).performClick();

        // Confirming must finish LogoutActivity with RESULT_OK and a result intent, reset the
        // stored auth to an empty string and mark the backend user deregistered.
        Screens.waitUntil(logout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertTrue(shadowOf(logout).getResultIntent() != null);
        assertEquals("", AccountManager.getAuth());
        assertTrue(user.deregistered);

        // Fetches user info again after deregistering, so the SMS login below starts from a
        // session.
        logIn();
        LoginPresenter login = new LoginPresenter();
        login.requestSmsCode(phone, Message.obtain(null));
        // The backend keeps the code it issued for each phone; the test reads it back to log in.
        Screens.waitUntil(() -> backend.smsCode(phone) != null);
        login.requestNormalLogin(phone, backend.smsCode(phone), Message.obtain(null));
        Screens.waitUntil(() -> "This account was deregistered".equals(toast()));
        // The refused login leaves SMS login off and the current backend user without that phone.
        assertFalse(AccountManager.isSmsLogin());
        assertNull(backend.user(AccountManager.getId()).phone);
    }

    @Test
    public void backingOutOfDeregisteringKeepsTheAccountAndTheApp() {
        logIn();
        openMineTab();
        // Kept so the test can check that backing out leaves the same auth token.
        String token = AccountManager.getAuth();
        clickRow(8);
        Intent intent = Screens.nextStarted();
        // Built from the captured intent instead of opened, so its result can be read through its
        // shadow and handed back to main.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        logout.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(logout).getResultCode());
        assertNull(shadowOf(logout).getResultIntent());
        // receiveResult delivers the cancel to MainActivity as a real result would; main must stay
        // open.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        assertEquals(token, AccountManager.getAuth());
    }
}
