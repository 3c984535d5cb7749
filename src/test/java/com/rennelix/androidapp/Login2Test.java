/*
 * Exercises Login2 in the two modes picked by its "type" extra: "name" collects a name and email
 * for a verified number, and "number" links a phone number to an account signed in through Google
 * or Facebook. Tests reach it as the app does, through login() or the intent that googleAnswer
 * returns. They type into fields, press buttons and use settle or idleUntil so background work and
 * listener callbacks land. Then they check the `users` row, prefs, toasts and the next started
 * activity. Most start from a number from newNumber or a nanoTime-suffixed id, so rows from
 * earlier runs in the shared database don't interfere.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login2Test extends SignInHost {

    /**
     * The device string expected in a device slot: the model, a comma, then "phone", e.g. model
     * "X1" gives "X1,phone".
     */
    static final String DEVICE = Build.MODEL + ",phone";

    /** Login2 as the phone screen opens it for a new number. */
    static Login2 nameCard(String uid) {
        login(); // the login screen, passed on the way, makes the app's DynamoDB client
        // The uid extra becomes the `users` key that the saved profile goes under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login2.class).putExtra("uid", uid).putExtra("type", "name");
        return Robolectric.buildActivity(Login2.class, intent).setup().get();
    }

    /** Login2 as the login screen opens it after a Google sign-in. */
    static Login2 numberCard() {
        // googleAnswer returns the intent the login screen starts after a Google sign-in for a
        // fresh subject; opened here, it lands in number mode.
        Intent intent = googleAnswer(login(), "g" + System.nanoTime());
        return Robolectric.buildActivity(Login2.class, intent).setup().get();
    }

    /**
     * Presses the save button after filling both fields, then settles so the DynamoDB write and
     * the Home start are done before any check.
     */
    static void fillName(Login2 screen, String name, String email) {
        ((EditText) screen.findViewById(R.id.e2)).setText(name);
        ((EditText) screen.findViewById(R.id.e3)).setText(email);
        screen.findViewById(R.id.ss2).performClick();
        settle();
    }

    static String homeUid(Login2 screen) {
        // Pops the next started intent, so each call consumes it.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home.getStringExtra("uid");
    }

    @Test
    public void nameCardSavesProfileAndThisDeviceInSlotOne() {
        String uid = newNumber();
        Login2 screen = nameCard(uid);
        // Empty input is refused before any write, name first and then email.
        fillName(screen, "", "");
        assertEquals("Please Enter Your Name", toast());
        fillName(screen, "Ravi", "");
        assertEquals("Please Enter Your Email", toast());

        fillName(screen, "Ravi", "ravi@mail.example");
        // Only a complete form moves on, starting Home with the same uid.
        assertEquals(uid, homeUid(screen));
        Map<String, AttributeValue> row = row("users", "details", uid);
        assertEquals("Ravi", row.get("username").getS());
        assertEquals("ravi@mail.example", row.get("useremail").getS());
        // With no devices stored, this device takes device1 and "deviceid" records slot "1".
        assertEquals(DEVICE, row.get("device1").getS());
        assertEquals("1", prefs().getString("deviceid", null));
        assertEquals(uid, prefs().getString("uid", null));
        assertEquals("Ravi", prefs().getString("username", null));
        assertEquals("ravi@mail.example", prefs().getString("useremail", null));
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void deviceTakesFirstFreeSlotAfterOneAndTwo() {
        String uid = newNumber();
        // Slots 1 and 2 are taken, so the new device should land in device3 and leave both
        // existing entries unchanged.
        Map<String, AttributeValue> item = new HashMap<>();
        item.put("details", new AttributeValue(uid));
        item.put("device1", new AttributeValue("Tab,phone"));
        item.put("device2", new AttributeValue("Desk,laptop"));
        db().putItem("users", item);

        Login2 screen = nameCard(uid);
        fillName(screen, "Ravi", "ravi@mail.example");
        Map<String, AttributeValue> row = row("users", "details", uid);
        assertEquals("Tab,phone", row.get("device1").getS());
        assertEquals(DEVICE, row.get("device3").getS());
        assertEquals("3", prefs().getString("deviceid", null));
    }

    @Test
    public void numberCardLinksIndianNumberByGatewayOtp() throws IOException {
        Login2 screen = numberCard();
        // An empty number is refused before any request is made.
        enter(screen, "");
        assertEquals("Please Enter A Phone Number", toast());
        String number = newNumber();
        gatewayDown(screen, number);
        enter(screen, number);
        // The button text changes from Verify to Continue once the OTP step begins.
        assertEquals("Continue", text(screen, R.id.ss));
        String otp = gatewayOtp(number);
        // A code other than the sent one is refused with a toast, and the screen stays on the OTP
        // step.
        enter(screen, wrong(otp));
        assertEquals("OTP Does Not Match", toast());

        enter(screen, otp);
        // Success starts Home, and its uid extra names the row to check.
        String uid = homeUid(screen);
        Map<String, AttributeValue> row = row("users", "details", uid);
        // signMethod comes from the Google sign-in that opened this card, and countrycode is the
        // default +91.
        assertEquals("Google", row.get("signMethod").getS());
        assertEquals("+91", row.get("countrycode").getS());
        assertEquals(number, row.get("usernumber").getS());
        assertEquals(DEVICE, row.get("device1").getS());
        assertEquals(number, prefs().getString("usernumber", null));
        assertEquals(uid, prefs().getString("uid", null));
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void numberCardLinksOtherCountryByFirebaseAndKeepsTheAccount() {
        Login2 screen = numberCard();
        // A code other than +91 sends verification through Firebase phone auth instead of the OTP
        // gateway.
        pickCountry(screen, "+65");
        // a number that Firebase can't verify: it is asked for again
        enter(screen, "12");
        // The toast is also the failure message; it quotes the full number with its code, e.g.
        // "+6512".
        assertTrue(toast(), toast().contains("+6512"));
        assertEquals("Verify", text(screen, R.id.ss));

        String number = newNumber();
        enter(screen, number);
        // Firebase answers asynchronously, so the test polls until the button changes.
        idleUntil(() -> "Continue".equals(text(screen, R.id.ss)));
        String code = firebaseCode("+65" + number);
        enter(screen, wrong(code));
        assertTrue(toast(), toast().contains("+65" + number));
        // A refused code also dismisses the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        enter(screen, code);
        // The sign-in completes on a listener, and the screen finishes after starting Home, so the
        // test waits for that.
        idleUntil(screen::isFinishing);
        String uid = homeUid(screen);
        // Home's uid is the current Firebase user's, so linking the number kept the account that
        // the Google sign-in made.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        Map<String, AttributeValue> row = row("users", "details", uid);
        assertEquals("+65", row.get("countrycode").getS());
        assertEquals(number, row.get("usernumber").getS());
        assertEquals(DEVICE, row.get("device1").getS());
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void numberCardStopsWhenTheAccountCannotSignInAgain() {
        login();
        String uid = "w8-again-" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login2.class).putExtra("uid", uid).putExtra("type", "number")
                .putExtra("auth", FacebookAuthProvider.getCredential("")); // a credential that no longer signs in
        Login2 screen = Robolectric.buildActivity(Login2.class, intent).setup().get();
        enter(screen, "5550000000");
        // The code itself is right, so the failure checked below comes from the credential.
        enter(screen, firebaseCode("+915550000000"));
        assertTrue(toast(), toast().contains("no token"));
        // On that failure the dialog is dismissed, no screen is started and no row is written
        // under the uid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(row("users", "details", uid));
    }

    @Test
    public void countryListIsAboveTheNumberCardAndTakesItsTaps() {
        Login2 screen = numberCard();
        RecyclerView list = screen.findViewById(R.id.country);
        // Opening the country list, then polling until its five rows are laid out.
        screen.findViewById(R.id.card1).performClick();
        idleUntil(() -> list.getChildCount() == 5);
        // a tap on the middle of the Verify button, which the list covers when open
        View verify = screen.findViewById(R.id.ss);
        int[] at = new int[2];
        verify.getLocationInWindow(at);
        // The Verify button's centre, in window coordinates.
        int x = at[0] + verify.getWidth() / 2, y = at[1] + verify.getHeight() / 2;
        String under = null;
        // Finds by vertical range which country row covers that point; under stays null if none
        // does.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.getLocationInWindow(at);
            if (y >= at[1] && y < at[1] + row.getHeight()) under = ((TextView) row.findViewById(R.id.cc)).getText().toString();
        }
        View window = screen.getWindow().getDecorView();
        // Dispatched to the decor view so normal hit-testing picks whichever view is on top at
        // that point.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list hides and the field shows that row's code, which proves the list, not the
        // covered button, took the tap.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(under, text(screen, R.id.number));
    }
}
