/*
 * Shows the about screen from its layout and fills the version text view with BuildConfig's
 * version name, inserted into the screen_about_version format string.
 */
package com.lanvivel.smartcollectcall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView textView = (TextView) findViewById(R.id.aboutTextViewVersion);
        textView.setText(getString(R.string.screen_about_version, BuildConfig.VERSION_NAME));
    }
}
