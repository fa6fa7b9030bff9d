package com.mivivel.business.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.main.MainActivity;

/**
 * Greets the user on the app's first launch, then opens the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_start).setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing means back from the main screen leaves the app rather than returning here.
            finish();
        });
    }
}
