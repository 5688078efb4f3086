/*
 * Lets the user pick JPG or PNG through two radio buttons backed by the stored AppPref.getIsPNG
 * value. The buttons show the stored value on open, and each click stores its choice at once and
 * unchecks the other button, so exactly one stays checked.
 */
package com.galrezo.pdftojpg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.utils.AppPref;

public class SettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    RadioButton rbJPG, rbPNG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.settings));
        // Toolbar navigation goes through onBackPressed, which only defers to the default
        // behaviour.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rbJPG = findViewById(R.id.rbJPG);
        rbPNG = findViewById(R.id.rbPNG);

        if (AppPref.getIsPNG(this)){
            rbJPG.setChecked(false);
            rbPNG.setChecked(true);
        } else {
            rbJPG.setChecked(true);
            rbPNG.setChecked(false);
        }
        rbJPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved on click, so leaving the screen needs no separate save step.
                AppPref.setIsPNG(SettingActivity.this, false);
                rbPNG.setChecked(false);
            }
        });
        rbPNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPref.setIsPNG(SettingActivity.this, true);
                rbJPG.setChecked(false);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
