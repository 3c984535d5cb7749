/*
 * Checks where SplashScreen sends a launch. With no stored uid it starts LoginActivity, copies the
 * akey and skey string resources into preferences and finishes. With a stored uid it starts
 * HomeActivity and passes the uid as an extra.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends Host {

    @Test
    public void freshInstallOpensLoginAndStoresKeys() {
        // Only create() is run, and the next activity is already started by then.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(splash.getString(R.string.akey), prefs().getString("akey", null));
        assertEquals(splash.getString(R.string.skey), prefs().getString("skey", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedUidOpensHomeWithIt() {
        prefs().edit().putString("uid", "user-7").apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user-7", next.getStringExtra("uid"));
    }
}
