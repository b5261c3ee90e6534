/*
 * A plain AppCompatActivity, not a BaseActivity, so it has no presenter or loading dialog; tapping
 * tvEnter opens MainActivity.
 */
package com.veldavio.standard.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.veldavio.standard.R;

/**
 * The guide shown on the first launch; its button enters the main screen.
 */
public class GuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.tvEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }
        });
    }
}
