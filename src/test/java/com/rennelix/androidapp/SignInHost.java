package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the sign-in tests share: the sign-in screens as the app opens them, typing, the codes sent, the country list. */
public abstract class SignInHost extends Host {

    /** Standard output, where the Firebase Auth stand-in "sends" its codes. */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void teeStandardOutput() {
        out = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                sent.write(b, off, len);
                out.write(b, off, len);
            }
        }, true));
    }

    @After
    public void restoreStandardOutput() {
        System.setOut(out);
    }

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static PhoneVerificationActivity phoneScreen() {
        LoginActivity login = login();
        login.findViewById(R.id.phonerel).performClick();
        return Robolectric.buildActivity(PhoneVerificationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Plays the one-tap service's answer to request 2 for a Google account; returns what the login screen starts. */
    static Intent googleAnswer(LoginActivity login, String subject) {
        login.onActivityResult(2, Activity.RESULT_OK, oneTap(subject, "{\"sub\":\"" + subject + "\",\"email\":\"" + subject + "@mail.example\",\"name\":\"Asha\"}"));
        idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The one-tap service's answer: a Google ID token with these claims, or with none a saved password. */
    static Intent oneTap(String subject, String claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, subject + "@mail.example", false); // id
        if (claims == null) {
            SafeParcelWriter.writeString(parcel, 6, "password", false); // password
        } else {
            SafeParcelWriter.writeString(parcel, 7, b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln", false); // Google ID token
        }
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        Intent data = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(SignInCredential.CREATOR.createFromParcel(parcel), data, "sign_in_credential");
        parcel.recycle();
        return data;
    }

    /** A phone number that no other test or run uses. */
    static String newNumber() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(7000000000L, 9999999999L));
    }

    /** Sends the number while the SMS gateway is out of reach: no OTP, and the number can be sent again. */
    static void gatewayDown(Activity screen, String number) {
        down = "smsapi.edumarcsms.com";
        enter(screen, number);
        down = null;
        assertEquals("Please Try Again", toast());
        assertEquals("Verify", text(screen, R.id.ss));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The OTP that the SMS gateway last took for this number. */
    static String gatewayOtp(String number) throws IOException {
        String otp = null;
        for (String line : Files.readAllLines(Paths.get("target/stubs/sms.log"))) {
            Matcher m = Pattern.compile("^" + number + "\t.*is: (\\d{6})").matcher(line);
            otp = m.find() ? m.group(1) : otp;
        }
        assertNotNull("no SMS to " + number, otp);
        return otp;
    }

    /** The code that Firebase phone auth sent to this number. */
    String firebaseCode(String fullNumber) {
        Matcher m = Pattern.compile("SMS to \\Q" + fullNumber + "\\E: (\\d{6})").matcher(sent.toString());
        assertTrue("no code sent to " + fullNumber, m.find());
        return m.group(1);
    }

    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the text into e1, taps the action button ss and waits for what the tap started. */
    static void enter(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.e1)).setText(text);
        screen.findViewById(R.id.ss).performClick();
        settle();
    }

    /** Taps the code card, checks that Back first hides the list, then picks the country with this code. */
    static void pickCountry(Activity screen, String code) {
        RecyclerView list = screen.findViewById(R.id.country);
        screen.findViewById(R.id.card1).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.card1).performClick();
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.cc)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(code, text(screen, R.id.number));
    }
}
