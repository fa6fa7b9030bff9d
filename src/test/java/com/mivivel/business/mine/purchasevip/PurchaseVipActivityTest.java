/*
 * Drives the VIP purchase flow end to end under Robolectric, against a backend started fresh for
 * each test and stopped after it. Every test reaches the VIP screen through openFromHome, which
 * walks the splash, agreement, tutorial, ad, welcome and main screens and then waits for the plan
 * list. The tests check the listed plans and the discount dialog, the SMS login form's local
 * checks and the server's code check, and an order for a chosen plan that the WeChat SDK receives
 * but that leaves the user without VIP. Toast text is read back through the app's own toast layout
 * by toast().
 */
package com.mivivel.business.mine.purchasevip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.login.LoginPresenter;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.dialog.VipDiscountDialog;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Buying VIP (plans, SMS login, an order handed to the payment SDK) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVipActivityTest {

    private static final String PHONE = "13800138000";

    private Backend backend;

    /**
     * Each test starts its own backend, so the request log, SMS codes and VIP orders it reads come
     * only from that test.
     */
    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theVipScreenListsTheStandInsPlans() {
        PurchaseVipActivity vip = openFromHome();

        PurchaseVipAdapter plans = (PurchaseVipAdapter) ((RecyclerView) vip.findViewById(R.id.rv_vip_option)).getAdapter();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < plans.getItemCount(); i++) {
            names.add(plans.getItem(i).getName());
        }
        assertEquals(Arrays.asList("1 month", "1 year", "Lifetime"), names);
        // The buy button already names a price before any plan is tapped, so a plan is selected as
        // soon as the list loads.
        assertEquals("Buy at ¥19.9", ((TextView) vip.findViewById(R.id.tv_purchase_now)).getText().toString());
        // A non-VIP is offered the lifetime plan at a discount, which needs an SMS login too.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDiscountDialog);
        // The discount dialog's buy button, pressed with no SMS login yet, has to lead to the
        // login screen that the next line opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_buy_now).performClick();
        Screens.open(LoginActivity.class);
    }

    @Test
    public void buyingAsksForAnSmsLoginWhichChecksTheFormAndTheCode() {
        PurchaseVipActivity vip = openFromHome();
        vip.findViewById(R.id.tv_purchase_now).performClick();
        LoginActivity login = Screens.open(LoginActivity.class);
        EditText phone = login.findViewById(R.id.et_login_phone);
        EditText code = login.findViewById(R.id.et_login_validate);

        login.findViewById(R.id.tv_get_validate).performClick();
        // With the phone field empty, the code request is refused locally with a toast.
        assertEquals(login.getString(R.string.toast_no_phone_get_validate), toast());
        // Dropping the first character leaves ten digits, which the format check rejects.
        phone.setText(PHONE.substring(1));
        login.findViewById(R.id.tv_get_validate).performClick();
        assertEquals(login.getString(R.string.toast_phone_format_wrong), toast());
        // Neither refusal may reach the backend, so the SMS endpoint must be missing from its
        // request log.
        assertFalse(backend.requests.contains("api.service.example/user/GetSMSCode"));

        phone.setText(PHONE);
        login.findViewById(R.id.tv_get_validate).performClick();
        // The code is sent asynchronously; waiting until the backend holds one keeps the later
        // smsCode reads from returning null.
        Screens.waitUntil(() -> backend.smsCode(PHONE) != null);
        login.findViewById(R.id.tv_login).performClick();
        // A login with no code typed and the agreement unticked is refused before any request is
        // made.
        assertEquals(login.getString(R.string.toast_no_validate_to_login), toast());

        login.findViewById(R.id.ib_check_agreement).performClick();
        // Picks a code sure to differ from the real one: if the backend issued 000000 the test
        // types 111111, otherwise it types 000000.
        code.setText(backend.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_login).performClick();
        // The wrong code does reach the backend, whose refusal text appears as a toast, while the
        // login screen stays open and no SMS login is recorded.
        Screens.waitUntil(() -> "wrong verification code".equals(toast()));
        assertFalse(AccountManager.isSmsLogin());
        assertFalse(login.isFinishing());

        // The real code finishes the login screen and marks the account as an SMS login bound to
        // PHONE.
        code.setText(backend.smsCode(PHONE));
        login.findViewById(R.id.tv_login).performClick();
        Screens.waitUntil(login::isFinishing);
        assertTrue(AccountManager.isSmsLogin());
        assertEquals(PHONE, backend.user(AccountManager.getId()).phone);
        // The user info has to be fetched after the phone login, so the last user-info request
        // must come after the first login request.
        assertTrue(backend.requests.lastIndexOf("app-server.example/User/info")
                > backend.requests.indexOf("api.service.example/user/LoginPhone"));
    }

    @Test
    public void aChosenPlanIsOrderedAndHandedToThePaymentSdkButStaysUnpaid() {
        PurchaseVipActivity vip = openFromHome();
        // Logs in through the presenter instead of the login screen; Message.obtain(null) carries
        // no view to report to, so success shows only in the account state.
        LoginPresenter login = new LoginPresenter();
        login.requestSmsCode(PHONE, Message.obtain(null));
        Screens.waitUntil(() -> backend.smsCode(PHONE) != null);
        login.requestNormalLogin(PHONE, backend.smsCode(PHONE), Message.obtain(null));
        Screens.waitUntil(AccountManager::isSmsLogin);

        RecyclerView plans = vip.findViewById(R.id.rv_vip_option);
        // The second row is the one-year plan, which the order below records as planId 2.
        plans.getChildAt(1).performClick();
        vip.findViewById(R.id.tv_purchase_now).performClick();
        PaymentActivity payment = Screens.open(PaymentActivity.class);
        assertEquals("1 year", ((TextView) payment.findViewById(R.id.tv_recharge_type)).getText().toString());

        // WeChat, as the Alipay SDK would call Alipay's servers; with no WeChat installed, its SDK
        // takes the request and refuses it, so nothing is paid.
        ListView ways = payment.findViewById(R.id.lv_payment);
        // Position 1 of the payment list is WeChat, as the comment above says.
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        payment.findViewById(R.id.rcb_pay).performClick();
        // Once the WeChat SDK has logged its sendReq call, the test reads the backend's first VIP
        // order and checks it.
        Screens.waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));
        Backend.VipOrder order = backend.vipOrders.get(0);
        assertEquals(AccountManager.getId(), order.userId);
        assertEquals(2, order.planId);
        assertEquals(0, order.type);

        // A one-element array lets the callback lambda set a flag that the wait can read.
        boolean[] refreshed = new boolean[1];
        NetWork.requestUserInfo(() -> refreshed[0] = true);
        Screens.waitUntil(() -> refreshed[0]);
        // Refreshing from the server shows the unpaid order granted nothing: there is no local VIP
        // flag and the server's VIP end stays 0.
        assertFalse(AccountManager.isVip());
        assertEquals(0, backend.user(AccountManager.getId()).vipEnd);
    }

    /**
     * Starts the app, reaches the main screen and opens the VIP screen from the home grid, once its
     * plans are listed.
     */
    private PurchaseVipActivity openFromHome() {
        // The dialogs are dismissed in the order the splash shows them: the agreement first, then
        // the tutorial.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        Screens.open(AdSplashActivity.class);
        Screens.open(WelcomeActivity.class).findViewById(R.id.btn_welcome_start).performClick();
        MainActivity main = Screens.open(MainActivity.class);
        // The home grid exists only after the main screen has loaded its tabs, so the test waits
        // for it before using it.
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        String title = main.getString(R.string.home_tab_title_03);
        // Scans the laid-out tabs for the one whose views show the third home tab title, clicks
        // that tab's row and stops at the first match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            grid.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                grid.getChildAt(i).findViewById(R.id.rl_home_tab).performClick();
                break;
            }
        }
        PurchaseVipActivity vip = Screens.open(PurchaseVipActivity.class);
        RecyclerView plans = vip.findViewById(R.id.rv_vip_option);
        // Plans load asynchronously, so the screen is returned only once its adapter is set and at
        // least one row is laid out.
        Screens.waitUntil(() -> plans.getAdapter() != null && plans.getChildCount() > 0);
        return vip;
    }

    /**
     * Returns null when no toast has been shown; otherwise it returns the text of the app's custom
     * toast view rather than the toast's plain message.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
