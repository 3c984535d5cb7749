/*
 * Shows the about screen: the name label takes the app_name string, the version label takes the
 * installed package's versionName, and the rate button fires a VIEW intent at the store details
 * URI for this package. The same three window calls as the other screens let the layout draw under
 * a transparent status bar.
 */
package com.rennelix.androidapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about page: the app's name, its installed version and a button that opens its store listing
 * to rate it.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Lets content draw behind the status bar; with the translucent-status flag passed as
        // false and a transparent bar colour, the layout shows through the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        HomeActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        TextView name = findViewById(R.id.name);
        TextView version = findViewById(R.id.ver);
        Button rate = findViewById(R.id.ratebtn);

        name.setText(R.string.app_name);
        try {
            // Flags 0 asks for no extra package data, since only versionName is read; if the
            // lookup fails, the version label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The URI is built from this package's name, so the listing opened is always this app's
        // own.
        rate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()))));
    }
}
