package com.galrezo.pdftojpg.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.pdftojpg.utils.AppPref;

/**
 * Launcher: the terms screen until the terms were accepted, the main screen after.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Set once a folder's images were opened, so MainActivity's back press offers the rating
     * dialog one more time.
     */
    public static boolean isRate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPref.IsTermsAccept(this)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, DisclosureActivity.class));
        }
        finish();
    }
}
