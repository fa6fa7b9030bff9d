package com.mivivel.business.musicfate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.utils.PreferencesUtil;

/**
 * Music-fate settings: whose voices the feed lists (everyone, men or women: the buttons' order is
 * the filter's value). The result's "isChange" tells the feed to load again.
 */
public class MusicFateSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_fate_set);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.music_fate_set_title);
        // The stored filter is used as a child index, so it must lie within the group's count of
        // buttons.
        int initialSex = PreferencesUtil.getMusicFateSettingFilters();
        RadioGroup group = findViewById(R.id.rg_sex_filter);
        group.check(group.getChildAt(initialSex).getId());
        group.setOnCheckedChangeListener((g, id) -> {
            // The value saved is the button's position in the group, so reordering the buttons in
            // the layout changes the meaning of the stored values.
            int sex = g.indexOfChild(g.findViewById(id));
            PreferencesUtil.setMusicFateSettingFilters(sex);
            // Each change is saved at once. isChange compares with the value at opening, so
            // switching away and back reports false. With no change at all, no result is set.
            setResult(RESULT_OK, new Intent().putExtra("isChange", sex != initialSex));
        });
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
