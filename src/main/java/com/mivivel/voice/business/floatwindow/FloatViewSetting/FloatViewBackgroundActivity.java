/*
 * A grid screen of background effects, where each tap toggles whether the item is chosen for the
 * floating window. onCreate has the presenter parse the config and mark the stored choices. It
 * then hands the presenter's list to the adapter. A tap flips the item's flag, saves the change
 * through the presenter's static methods and redraws the grid.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.effects.VoiceEffectItem;

public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FloatViewPresenter presenter;

    private FloatViewAdapter adapter;
    private GridView gvFloatViewBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_float_background);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_background_title);
        presenter = new FloatViewPresenter(this);
        presenter.initBackgroundEffectsItems();
        // initBackgroundEffectsItems must run first, since the getter returns null before it; the
        // adapter shares that same list object.
        adapter = new FloatViewAdapter(presenter.getBackgroundEffectItems(), R.layout.item_float_effect);
        gvFloatViewBackground = findViewById(R.id.gv_float_view_setting_background);
        gvFloatViewBackground.setAdapter(adapter);
        gvFloatViewBackground.setOnItemClickListener(this);
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VoiceEffectItem item = adapter.getItem(position);
        // Unlike the effects screen, there is no VIP check here, so every background item can be
        // toggled.
        if (item.isFloatSelected()) {
            item.setFloatSelected(false);
            FloatViewPresenter.removeBackgroundFloatWindowSet(item);
        } else {
            item.setFloatSelected(true);
            FloatViewPresenter.addBackgroundFloatWindowSet(item);
        }
        // The changed item is the object held in the adapter's list, so redrawing updates its
        // selected marker.
        adapter.notifyDataSetChanged();
    }

}
