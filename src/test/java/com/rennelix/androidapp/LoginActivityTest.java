/*
 * Checks the first sign-in screen: its intro pager, the terms and phone links, and the Google
 * one-tap and Facebook paths. A sign-in ends in a started Login2 in "number" mode with the `users`
 * row written; a failed one gives the buttons back. The services' answers are fed back as activity
 * results through googleAnswer, oneTap or receiveResult, and settle or idleUntil waits for the
 * DynamoDB write before the row is read.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.firebase.auth.AuthCredential;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoginActivityTest extends SignInHost {

    @Test
    public void loginScreenShowsIntroAndOpensTermsAndPhone() {
        LoginActivity login = login();
        ViewPager pager = login.findViewById(R.id.viewPagerMain);
        // Three intro pages, matched below by three dots.
        assertEquals(3, pager.getAdapter().getCount());
        ImageView first = pager.getChildAt(0).findViewById(R.id.image);
        // Robolectric records which resource a drawable was created from, so the first page's
        // image can be checked by id.
        assertEquals(R.drawable.t1, shadowOf(first.getDrawable()).getCreatedFromResId());
        ViewGroup dots = login.findViewById(R.id.dots_indicator);
        // The indicator holds one group with a dot for each page.
        assertEquals(3, ((ViewGroup) dots.getChildAt(0)).getChildCount());

        login.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        // The terms link opens through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("https://streaming.example/terms"), terms.getData());

        login.findViewById(R.id.phonerel).performClick();
        assertEquals(PhoneVerificationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleOneTapFailsHereAndItsAnswerSignsIn() {
        LoginActivity login = login();
        Button google = login.findViewById(R.id.googlerel), fb = login.findViewById(R.id.fbrel);
        google.performClick();
        // Both buttons stay disabled while a sign-in runs, so a second tap can't start another.
        assertFalse(google.isClickable() || fb.isClickable());
        // One-tap can't complete under Robolectric; its failure shows a toast, after which both
        // buttons come back.
        idleUntil(() -> toast() != null);
        assertTrue(google.isClickable() && fb.isClickable());

        String subject = "g" + System.nanoTime();
        Intent next = googleAnswer(login, subject);
        assertEquals(Login2.class.getName(), next.getComponent().getClassName());
        assertEquals("number", next.getStringExtra("type"));
        assertNotNull((AuthCredential) next.getSerializableExtra("auth"));
        Map<String, AttributeValue> row = row("users", "details", next.getStringExtra("uid"));
        assertEquals("Google", row.get("signMethod").getS());
        assertEquals(subject + "@mail.example", row.get("useremail").getS());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), row.get("account_created_on").getS());
        assertEquals("android", row.get("signdevice").getS());
        assertEquals("Asha", prefs().getString("username", null));
        assertEquals("Google", prefs().getString("via", null));
        assertEquals(List.of(), networkOnMainThread);

        // the same account again: its row keeps the day it was created on
        db().updateItem("users", Map.of("details", new AttributeValue(next.getStringExtra("uid"))),
                Map.of("account_created_on", new AttributeValueUpdate(new AttributeValue("01-01-2020"), AttributeAction.PUT)));
        googleAnswer(login(), subject);
        assertEquals("01-01-2020", row("users", "details", next.getStringExtra("uid")).get("account_created_on").getS());
    }

    @Test
    public void oneTapAnswersThatSignNobodyInGiveTheButtonsBack() {
        LoginActivity login = login();
        Button google = login.findViewById(R.id.googlerel), fb = login.findViewById(R.id.fbrel);
        // an account that `users` refuses (no name to store): the database's answer is shown
        login.onActivityResult(2, Activity.RESULT_OK, oneTap("n", "{\"sub\":\"n" + System.nanoTime() + "\",\"email\":\"n@mail.example\"}"));
        settle();
        // The toast quotes the database error, which mentions AttributeValue.
        assertTrue(toast(), toast().contains("AttributeValue"));
        assertTrue(google.isClickable() && fb.isClickable());
        assertFalse(login.isFinishing());

        // a saved password
        google.performClick();
        // With no token JSON nobody is signed in; the buttons return and no dialog is left
        // showing.
        login.onActivityResult(2, Activity.RESULT_OK, oneTap("p" + System.nanoTime(), null));
        assertTrue(google.isClickable() && fb.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookButtonHandsOverToFacebookLoginAndItsAnswerSignsIn() {
        LoginActivity login = login();
        login.findViewById(R.id.fbrel).performClick();
        // The Google button is disabled while Facebook login runs.
        assertFalse(login.findViewById(R.id.googlerel).isClickable());
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        // Facebook's answer: a token result for the request that the button sent, under the key the LoginManager reads.
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String token = "fb" + System.nanoTime();
        // The token value also serves as the user id, so each run signs in a new Facebook user
        // with the permissions the request asked for.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), token, request.getPermissions(), null, null, null, null, null, null, null);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken));
        // Delivered as if FacebookActivity had returned this result.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, data);
        // The sign-in finishes on listeners, so the test waits until the screen finishes.
        idleUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Login2.class.getName(), next.getComponent().getClassName());
        assertEquals("number", next.getStringExtra("type"));
        assertNotNull((AuthCredential) next.getSerializableExtra("auth"));
        Map<String, AttributeValue> row = row("users", "details", next.getStringExtra("uid"));
        assertEquals("Facebook", row.get("signMethod").getS());
        // No email comes with this answer, so "No Email" is stored.
        assertEquals("No Email", row.get("useremail").getS());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), row.get("account_created_on").getS());
        assertEquals("android", row.get("signdevice").getS());
        assertEquals("Facebook", prefs().getString("via", null));
        assertEquals(List.of(), networkOnMainThread);
    }
}
