/*
 * Bottom-anchored, non-cancelable payment sheet that shows the constructor's price, lists two
 * PaymentItem choices through PaymentAdapter and hands the checked item to an OnPayListener.
 * onCreate builds the views, marks row 0 as checked and wires the listeners. Row taps move the
 * adapter's checked item, and the pay handler reads it back with getSelectedItem. Pay does nothing
 * until setOnPayListener has been called, and the dialog stays open after a pay tap.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.payment.PaymentAdapter;
import com.mivivel.business.payment.PaymentItem;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Pay Dialog
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * List of Purchase
     */
    private ArrayList<PaymentItem> paymentItems = new ArrayList<PaymentItem>() {{
        // The double-brace initializer makes an anonymous ArrayList subclass whose instance block
        // adds items built with 1 and 0, in that display order.
        add(new PaymentItem(1));
        add(new PaymentItem(0));
    }};

    // String of price
    private String      price;
    private ImageView   ivClose;
    private ListView    lvPayList;
    private TextView    tvPay;
    private TextView    tvPrice;
    private PaymentAdapter adapter;
    private OnPayListener  listener;

    public PayDialog(Activity context, String price) {
        super(context);
        this.price = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay, null);
        setContentView(view);
        // With the dialog not cancelable, the back key does not dismiss it; only the close icon
        // does.
        setCancelable(false);

        // This cast must come after setContentView, which gives the inflated view (inflated with a
        // null root) its window layout params; margin-capable params are needed for the side
        // margins below.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is the screen width minus 20 px, with 10 px margins on each side; a 1080 px screen
        // gives a 1060 px sheet.
        lp.width = ScreenUtils.getScreenWidth() - 20;
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        view.setLayoutParams(lp);

        getWindow().setGravity(Gravity.BOTTOM);
        ivClose = findViewById(R.id.iv_close);         // Button of Close
        lvPayList = findViewById(R.id.lv_paylist);     // ListView of Payment method
        tvPay = findViewById(R.id.tv_pay);          // Button of Pay
        tvPrice = findViewById(R.id.tv_price);        // TextView of price

        adapter = new PaymentAdapter(paymentItems,
                R.layout.item_dialog_pay_list);
        // Row 0 is checked before the list is shown, so the first item starts selected.
        adapter.updateCheckedItem(0);
        tvPrice.setText("￥" + price);
        lvPayList.setAdapter(adapter);
        lvPayList.setOnItemClickListener(listListener);

        ivClose.setOnClickListener(this::onClick);
        tvPay.setOnClickListener(this::onClick);
    }

    /**
     * Listener of ListView
     */
    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Tracker.onItemClick(adapterView, view, i, l);
            // Moves the adapter's checked row to the tapped position; this is the selection the
            // pay button reads later.
            adapter.updateCheckedItem(i);
        }
    };

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        if (view == null) return;

        switch (view.getId()) {
            case R.id.iv_close:                 // Close PayDialog
                dismiss();
                break;

            case R.id.tv_pay:                   // To pay
                // With no listener the tap is ignored. A null selection shows a toast instead of
                // calling the listener, and neither path dismisses.
                if (listener != null && adapter != null) {
                    PaymentItem item = adapter.getSelectedItem();
                    if (item != null) {
                        listener.onClickPay(item);
                    } else {
                        ToastUtil.show(StringUtils.getString(R.string.toast_pay_item_no_select));
                    }
                }
                break;

            default:
                break;
        }
    }

    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    /**
     * Purchase Interface
     */
    public interface OnPayListener {
        void onClickPay(PaymentItem item);
    }
}
