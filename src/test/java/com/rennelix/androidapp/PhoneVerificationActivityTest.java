/*
 * Covers phone-number sign-in both ways: a +91 number checked by an OTP from the gateway, and
 * another country's number through Firebase phone auth. Both end by starting Login2 in "name" mode
 * with the number's `users` row written, and neither may use the network on the main thread.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PhoneVerificationActivityTest extends SignInHost {

    @Test
    public void indianNumberGetsGatewayOtpAndOpensNameCard() throws IOException {
        PhoneVerificationActivity screen = phoneScreen();
        // An empty number is refused before any request.
        enter(screen, "");
        assertEquals("Please Enter A Phone Number", toast());

        String number = newNumber();
        gatewayDown(screen, number);
        enter(screen, number);
        assertEquals("Continue", text(screen, R.id.ss));
        // Once the number is accepted, the same field takes the OTP, with a new hint, and an empty
        // OTP is refused.
        assertEquals("Enter OTP", ((EditText) screen.findViewById(R.id.e1)).getHint().toString());
        enter(screen, "");
        assertEquals("Please Enter The OTP", toast());
        String otp = gatewayOtp(number);
        enter(screen, wrong(otp));
        assertEquals("OTP Does Not Match", toast());

        // the number signed in before: its row keeps the day it was created on
        db().putItem("users", Map.of("details", new AttributeValue(number), "account_created_on", new AttributeValue("01-01-2020")));
        enter(screen, otp);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login2.class.getName(), next.getComponent().getClassName());
        // The number itself is the uid passed on and the `users` key.
        assertEquals(number, next.getStringExtra("uid"));
        assertEquals("name", next.getStringExtra("type"));
        Map<String, AttributeValue> row = row("users", "details", number);
        assertEquals("Phone", row.get("signMethod").getS());
        assertEquals("+91", row.get("countrycode").getS());
        assertEquals("01-01-2020", row.get("account_created_on").getS());
        assertEquals(number, prefs().getString("usernumber", null));
        assertEquals("Phone Number", prefs().getString("via", null));
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void otherCountryGoesThroughFirebasePhoneAuth() {
        PhoneVerificationActivity screen = phoneScreen();
        // A code other than +91 sends verification through Firebase.
        pickCountry(screen, "+44");
        String number = newNumber();
        enter(screen, number);
        // Firebase answers asynchronously, so the test polls until the button changes.
        idleUntil(() -> "Continue".equals(text(screen, R.id.ss)));
        String code = firebaseCode("+44" + number);

        enter(screen, wrong(code));
        // The refusal toast arrives asynchronously, and it quotes the full number.
        idleUntil(() -> toast() != null);
        assertTrue(toast(), toast().contains("+44" + number));

        enter(screen, code);
        // The test waits until the screen finishes, by which point it has started Login2.
        idleUntil(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("name", next.getStringExtra("type"));
        Map<String, AttributeValue> row = row("users", "details", next.getStringExtra("uid"));
        assertEquals("+44", row.get("countrycode").getS());
        assertEquals(number, row.get("usernumber").getS());
        assertEquals("Phone", row.get("signMethod").getS());
        assertEquals(List.of(), networkOnMainThread);
    }
}
