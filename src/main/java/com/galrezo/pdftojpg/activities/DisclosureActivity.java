/*
 * Shows the terms and privacy links and an accept button. Each link opens its address through
 * openUri, which quietly ignores a device with no handler. Accepting saves the flag that
 * SplashActivity checks, then replaces this screen with MainActivity.
 */
package com.galrezo.pdftojpg.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.utils.AppPref;

/**
 * Shows the terms of service and the privacy policy; accepting them stores the choice and opens
 * the main screen.
 */
public class DisclosureActivity extends AppCompatActivity {

    /**
     * Opened from the privacy link through openUri.
     */
    public static String strPrivacyUri = "https://support.example/privacy-policy";
    public static String strTermsUri = "https://support.example/terms-of-service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclosure);

        findViewById(R.id.txtTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUri(strTermsUri);
            }
        });

        findViewById(R.id.txtPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUri(strPrivacyUri);
            }
        });

        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before MainActivity starts, so the next launch from
                // SplashActivity skips this screen.
                AppPref.setIsTermsAccept(DisclosureActivity.this, true);
                startActivity(new Intent(DisclosureActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so back from the main screen
                // doesn't return here.
                finish();
            }
        });
    }

    /**
     * Builds an ACTION_VIEW intent for the given address and lets the system choose the app.
     */
    private void openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // No browser on the device: the link does nothing.
        }
    }
}
