/*
 * Startup screen that routes the user: it keeps the system splash showing, copies two string
 * resources into the "RenneLix" preferences, then opens the login screen when no "uid" is stored,
 * or the home screen with that uid, and closes itself.
 */
package com.rennelix.androidapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Handle the splash screen transition.
        androidx.core.splashscreen.SplashScreen splashScreen = androidx.core.splashscreen.SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // The condition always returns true, so the splash never dismisses itself; it ends only
        // because this activity finishes right after.
        splashScreen.setKeepOnScreenCondition(() -> true);

        SharedPreferences pref = getSharedPreferences("RenneLix", MODE_PRIVATE);

        String uid = pref.getString("uid", "No name defined");

        SharedPreferences.Editor editor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
        editor.putString("skey", getApplicationContext().getString(R.string.skey));
        editor.putString("akey", getApplicationContext().getString(R.string.akey));
        editor.apply();

        Intent i;

        // "No name defined" is only the fallback default from getString, so matching it means no
        // uid was ever saved.
        if(uid.equals("No name defined")) {
            i = new Intent(getApplicationContext(), LoginActivity.class);
        }
        else {
            i=new Intent(getApplicationContext(), HomeActivity.class);
            i.putExtra("uid",uid);
        }

        startActivity(i);
        finish();
    }
}
