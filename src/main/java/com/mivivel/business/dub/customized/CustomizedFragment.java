/*
 * Shows the customized-dubbing entry screen and routes taps on its four views to other screens.
 * Each tap first passes a fast double-click check. The two rows and the benefit link then open
 * their activities directly. The banner opens a tutorial detail screen, passing a tutorial item
 * serialized as JSON plus a dub flag.
 */
package com.mivivel.business.dub.customized;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.business.usingtutorial.UsingTutorialDetailActivity;
import com.mivivel.business.usingtutorial.UsingTutorialItem;
import com.mivivel.utils.TextViewUtil;

public class CustomizedFragment extends BaseFragment  implements View.OnClickListener {
    private RelativeLayout rlCustomized;
    private RelativeLayout rlAccept;

    private ImageView ivBanner;
    private TextView tvBenefit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_customized);

        rlCustomized = findViewById(R.id.rl_want_customized);
        rlAccept = findViewById(R.id.rl_want_accept);
        ivBanner = findViewById(R.id.iv_customized_banner);
        tvBenefit = findViewById(R.id.tv_look_benefit);

        // All four views share this fragment as their listener, so onClick tells them apart by
        // view id.
        rlAccept.setOnClickListener(this);
        rlCustomized.setOnClickListener(this);
        ivBanner.setOnClickListener(this);
        tvBenefit.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        if (v == null) {
            return;
        }
        // A repeated tap that isFastDoubleClick judges too quick is dropped before any screen
        // opens.
        if (TextViewUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_look_benefit:
                startActivity(new Intent(getContext(), DubBenefitActivity.class));
                break;
            case R.id.rl_want_accept:
                startActivity(new Intent(getContext(), WantAcceptActivity.class));
                break;
            case R.id.rl_want_customized:
                startActivity(new Intent(getContext(), WantCustomizedActivity.class));
                break;
            case R.id.iv_customized_banner:
                // The item carries only a drawable resource. It is sent as a JSON string under the
                // key "item", with "isDub" set to true, for the detail activity to read.
                UsingTutorialItem tutorialItem =new UsingTutorialItem();
                tutorialItem.setDrawableRes(R.drawable.ic_using_tutorial_customized);
                Intent intent = new Intent(getContext(), UsingTutorialDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("item", JSON.toJSONString(tutorialItem));
                bundle.putBoolean("isDub",true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
