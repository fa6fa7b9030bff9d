/*
 * Checks the views and earnings the Dub and Mine tabs show for a package uploaded straight through
 * SelfMadePresenter. The test seeds the Backend with three sends of the package's voices and one
 * cash-out. It then walks from MainActivity into WorksDetailActivity, DubBenefitActivity,
 * BenefitHistoryActivity and CashOutHistoryActivity and reads their rows. logIn waits for
 * requestUserInfo so that AccountManager.getId names the user the cash-out is charged to.
 */
package com.mivivel.business.dub.benefit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Views and earnings of the user's self-made voice packages, from the Dub and Mine tabs: the
 * stand-in's figures after others sent the package's voices and customer service paid some out.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theEarningsScreensShowTheUsersViewsEarningsAndCashOuts() {
        // The user's package, made as the self-made screen makes it (its files don't matter here).
        SelfMadeItem pack = new SelfMadeItem();
        pack.title = "Pirate";
        pack.categoryId = 1;
        pack.voiceItems = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            MadeVoiceItem line = new MadeVoiceItem("Ahoy" + i);
            // codeName is the lowercase hex MD5 of the line's title.
            line.codeName = EncryptUtils.encryptMD5ToString(line.title).toLowerCase();
            pack.voiceItems.add(line);
        }
        boolean[] made = {false};
        // The callback sets the flag, and the wait lets the Backend hold the package before
        // selfMadePackages is read.
        new SelfMadePresenter(RuntimeEnvironment.getApplication()).requestUploadSM(0, pack, null, () -> made[0] = true);
        Screens.waitUntil(() -> made[0]);
        Backend.SelfMadePackage stored = backend.selfMadePackages.get(0);
        // Three sends in all, two of voice 0 and one of voice 3, so both the views and the
        // earnings read 3 below.
        backend.voiceSent(stored.voices.get(0).id);
        backend.voiceSent(stored.voices.get(0).id);
        backend.voiceSent(stored.voices.get(3).id);
        // Seeded after the sends. The screens below then show 3 earned, 2 cashed out and 1 left.
        backend.cashOut(AccountManager.getId(), 2, 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_dub).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.rl_upload_detail) != null);

        main.findViewById(R.id.rl_upload_detail).performClick();
        WorksDetailActivity works = Screens.open(WorksDetailActivity.class);
        View row = row(works, R.id.rv_works_details_list, 1, 0);
        assertEquals("Pirate", text(row, R.id.tv_item_works_detail_name));
        assertEquals("3", text(row, R.id.tv_item_works_detail_flow));
        assertEquals("3", text(row, R.id.tv_item_works_detail_diamond));

        main.findViewById(R.id.tv_look_benefit).performClick();
        DubBenefitActivity benefit = Screens.open(DubBenefitActivity.class);
        // The figures arrive after the screen opens, so the test waits on the text itself.
        Screens.waitUntil(() -> "1".equals(text(benefit, R.id.tv_personal_diamond_num)));
        assertEquals(String.format(benefit.getString(R.string.dub_self_made_vp_benefit), 3),
                text(benefit, R.id.tv_self_made_vp_benefit));
        assertEquals("0", text(benefit, R.id.tv_personal_gold_num));

        // Row 0 of the two benefit rows opens the history of the package's earnings.
        row(benefit, R.id.rv_benefit_list, 2, 0).findViewById(R.id.rl_benefit_item).performClick();
        BenefitHistoryActivity history = Screens.open(BenefitHistoryActivity.class);
        // Three history rows, one per send, and each one earns 1.
        row = row(history, R.id.rv_benefit_history_list, 3, 2);
        assertEquals("Pirate", text(row, R.id.tv_item_history_title));
        assertEquals(String.format(history.getString(R.string.format_dub_benefit_num), " 1"), text(row, R.id.tv_benefit_num));

        main.findViewById(R.id.tv_mine).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.tv_mine_benefit_record) != null);
        main.findViewById(R.id.tv_mine_benefit_record).performClick();
        CashOutHistoryActivity cashOuts = Screens.open(CashOutHistoryActivity.class);
        row = row(cashOuts, R.id.rv_cash_out_history_list, 1, 0);
        assertEquals(String.format(cashOuts.getString(R.string.format_dub_cash_out_num), " 2"), text(row, R.id.tv_benefit_num));
        // The balance after the cash-out is 3 earned less 2 cashed out, which is 1.
        assertEquals(String.format(cashOuts.getString(R.string.format_dub_balance_num), 1), text(row, R.id.tv_item_balance_num));
    }

    /** Row at of a list, once the list has count rows. */
    private static View row(Activity screen, int list, int count, int at) {
        // Waits for the adapter, the row count and the bound view holder together, since data
        // arrives and rows bind after the screen opens.
        RecyclerView rows = screen.findViewById(list);
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && rows.findViewHolderForAdapterPosition(at) != null);
        return rows.findViewHolderForAdapterPosition(at).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
