/*
 * Lists the open orders, reloading them on every resume. An accept tap fetches that order's lines
 * with a fresh presenter, then asks for them one at a time. Each dialog opens DubEffectActivity
 * with the line's index, and onActivityResult stores the recording's path, duration and size on
 * that line before asking for the next. After the last line, the application is sent with all the
 * lines, the first line's recording is uploaded, and the list reloads. order, lines and applying
 * are the state shared between the accept tap and these result callbacks, and a new accept tap
 * replaces all three.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubEffectActivity;
import com.mivivel.business.dub.DubManager;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultActivity;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.utils.ToastUtil;

import java.util.List;

/**
 * Paid orders the user can apply to: taking one asks for each wanted line in turn, recorded on
 * DubEffectActivity, then sends the recordings. The title bar's right button lists the user's
 * applications.
 */
public class WantAcceptActivity extends BaseActivity {

    /**
     * publish-list Type of the orders open to everyone.
     */
    public static final int TYPE_OPEN = 1;
    /**
     * Request code for the DubEffectActivity launched by askLine; results under any other code are
     * ignored.
     */
    private static final int ACCEPT_ORDER_EFFECT = 1355;
    /** DubEffectActivity's result code for a recording made for an order. */
    private static final int ACCEPT_ORDER_RECORDED = 1356;

    private final CustomizedPresenter presenter = new CustomizedPresenter();
    private DubOrderAdapter adapter;
    // One presenter an application, as its upload count only goes up.
    private CustomizedPresenter applying;
    /**
     * The order being applied to. It is set on the accept tap and its vpId is read again when the
     * application is sent.
     */
    private DubOrderItem order;
    /**
     * Lines of the current order. The index sent to DubEffectActivity and read back from its
     * result selects an entry here.
     */
    private List<MadeVoiceItem> lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_accept);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_accept);
        setRightButton(StringUtils.getString(R.string.want_accept_my_applications));
        RecyclerView list = findViewById(R.id.rv_want_accept);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DubOrderAdapter(this, DubOrderAdapter.DUB_NORMAL);
        adapter.setOrderAcceptListener(item -> {
            order = item;
            applying = new CustomizedPresenter();
            // Anything this presenter reports through its listener reloads the open-order list.
            applying.setListener(this::loadOrders);
            applying.requestOrderDetail(item.vpId, () -> {
                lines = applying.getOrderDetailItems();
                // When the detail has no lines, no dialog is shown and the application goes no
                // further.
                if (lines != null) {
                    askLine(0);
                }
            });
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from recording or from the applications screen
        // refreshes the list.
        loadOrders();
    }

    private void loadOrders() {
        presenter.requestOrderList(TYPE_OPEN, () -> adapter.setmList(presenter.getDubOrderItems()));
    }

    private void askLine(int index) {
        InfoTipsDialog dialog = new InfoTipsDialog(this);
        // Numbers the line from 1 for display; for example, index 0 of 3 lines formats with 1, 3
        // and that line's title.
        dialog.strContent = String.format(StringUtils.getString(R.string.format_want_accept_line),
                index + 1, lines.size(), lines.get(index).title);
        dialog.strBtn = StringUtils.getString(R.string.made_voice_activity_title);
        dialog.setListener(() -> {
            Intent intent = new Intent(this, DubEffectActivity.class);
            // The index makes the round trip through DubEffectActivity so the result can be stored
            // on the right line.
            intent.putExtra("index", index);
            startActivityForResult(intent, ACCEPT_ORDER_EFFECT);
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording, another result code or missing data returns before any lines
        // change and before the next line is asked, which stops the sequence.
        if (requestCode != ACCEPT_ORDER_EFFECT || resultCode != ACCEPT_ORDER_RECORDED || data == null) {
            return;
        }
        int index = data.getIntExtra("index", 0);
        MadeVoiceItem line = lines.get(index);
        line.sourceUrl = data.getStringExtra("url");
        line.times = DubManager.getInstance().getVoiceDuration(this, line.sourceUrl);
        // Bytes to whole kilobytes by integer division; for example, 5000 bytes gives 4.
        line.fileSize = (int) (FileUtils.getFileLength(line.sourceUrl) / 1024);
        // With 3 lines, a result for index 1 asks for index 2, and a result for index 2 falls
        // through to sending the application.
        if (index + 1 < lines.size()) {
            askLine(index + 1);
            return;
        }
        applying.requestApplyOrder(order.vpId, lines, () -> {
            // The upload and the confirmation toast happen only when the apply request left a
            // resource item.
            if (applying.getListResourceItem() != null) {
                MadeVoiceItem first = lines.get(0);
                applying.requestUploadFile(first.id, order.vpId, 2, first.sourceUrl, () -> {
                    ToastUtil.show(StringUtils.getString(R.string.toast_want_accept_applied));
                    loadOrders();
                });
            }
        });
    }

    @Override
    protected void onRightClick(View v) {
        startActivity(new Intent(this, PersonalResultActivity.class));
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
