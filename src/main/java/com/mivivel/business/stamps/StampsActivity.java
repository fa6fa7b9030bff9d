/*
 * Fills the whole content area with a LotteryDollFragment; the activity has no layout of its own.
 */
package com.mivivel.business.stamps;

import android.os.Bundle;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.lotterydoll.LotteryDollFragment;

/**
 * The stamps page: hosts LotteryDollFragment, which brings its own title bar.
 */
public class StampsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds. Adding one
        // only on first creation avoids stacking two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LotteryDollFragment())
                    .commit();
        }
    }
}
