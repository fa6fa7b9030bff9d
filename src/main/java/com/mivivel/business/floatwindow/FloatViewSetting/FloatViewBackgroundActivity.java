/*
 * Lets the user choose which background sounds go into the floating window. A FloatViewPresenter
 * builds the background item list, and the adapter shows it in a grid. A tap flips the item's
 * float-selected flag. It then asks the presenter to add or remove a matching VoiceEffectItem in
 * the floating-window set and redraws the grid.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;

public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private GridView gvFloatViewBackground;
    private FloatViewAdapter adapter;
    private FloatViewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_background);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_background_title);

        presenter = new FloatViewPresenter(this);
        // This must run before getBackgroundEffectItems so the adapter receives the filled list.
        presenter.initBackgroundEffectsItems();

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
        Tracker.onItemClick(parent, view, position, id);
        
        BaseVoiceEffectItem background = adapter.getItem(position);

        // Only items whose runtime class is exactly VoiceEffectItem are ignored. Subclasses still
        // pass, because the check compares classes rather than using instanceof.
        if(adapter.getItem(position).getClass().equals(VoiceEffectItem.class)) {
            return;
        }

        // A new item is built on every tap, for both add and remove. It copies the title, icon and
        // default file, and uses the fixed arguments false, false, 50, 50.
        VoiceEffectItem voiceEffectItem = new VoiceEffectItem(background.getTitle(), background.getEffectsIconId(), background.getDefaultEffectsFile(), false, false, 50, 50);

        // The flag changes before the presenter call and before the refresh below, so the grid
        // shows the new state.
        if(background.isFloatSelected()) {
            background.setFloatSelected(false);
            presenter.removeBackgroundFloatWindowSet(voiceEffectItem);
        } else {
            background.setFloatSelected(true);
            presenter.addBackgroundFloatWindowSet(voiceEffectItem);
        }

        adapter.notifyDataSetChanged();
    }
}
