package com.mivivel.business.home;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.mivivel.R;

/**
 * One item of the content feed: its title; a tap opens it through the SDK.
 */
public class NativeCPUView extends LinearLayout {

    private final TextView title;

    public NativeCPUView(Context context) {
        super(context);
        // The layout is inflated into this view itself.
        inflate(context, R.layout.view_native_cpu, this);
        title = findViewById(R.id.tv_native_cpu_title);
    }

    /**
     * Impressions are reported on every bind, including rebinds of the same item. A tap is handed
     * to the SDK's handleClick.
     */
    public void setItemData(IBasicCPUData data, AQuery aq) {
        title.setText(data.getTitle());
        setOnClickListener(data::handleClick);
        data.onImpression(this);
    }
}
