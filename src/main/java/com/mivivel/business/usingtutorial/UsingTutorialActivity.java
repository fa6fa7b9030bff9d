/*
 * Shows a list of tutorial titles and opens the detail screen for the tapped row, passing only the
 * row's position in the extras under "position". The detail screen turns that position into a
 * picture through a fixed switch, so the order in which rows are added here must match that
 * switch.
 */
package com.mivivel.business.usingtutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;

public class UsingTutorialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvUsingTutorial;
    private UsingTutorialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial);

        updateStatusBarWithLightMode();

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.item_mine_title_05);

        lvUsingTutorial = (ListView) findViewById(R.id.lv_using_tutorial);

        // Rows are added in display order, and each row's index becomes the position the detail
        // screen switches on. Inserting, removing or reordering a row here changes which picture
        // every later row opens.
        adapter = new UsingTutorialAdapter(R.layout.item_using_tutorial);
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_01));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_02));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_03));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_04));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_05));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_06));
        adapter.add(new UsingTutorialItem(R.string.item_using_tutorial_title_08));

        lvUsingTutorial.setAdapter(adapter);
        lvUsingTutorial.setOnItemClickListener(this);
    }


    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        // After the base class has handled the title-bar back button, dismiss ends this screen.
        dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the zero-based row index. For example, tapping the first row sends 0,
        // which the detail screen shows as ic_using_tutorial_detail_01.
        Intent intent = new Intent(this, UsingTutorialDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
