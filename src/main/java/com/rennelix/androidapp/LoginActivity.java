/*
 * Signs a user in with Facebook or Google through Firebase, records the account in a DynamoDB
 * `users` table, then opens Login2. onCreate builds the static DynamoDB client from credentials in
 * shared preferences, prepares the one-tap Google request and wires the buttons. The Google and
 * Facebook buttons each disable both buttons and show a progress dialog until their flow ends.
 * Both providers report back through onActivityResult: request code 2 goes to Google and every
 * other code goes to the Facebook callback manager. After a successful Firebase sign-in, the table
 * writes run on a worker thread, then the UI thread rewrites preferences and starts Login2.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static so setAccountCreatedOn can reach it; it stays null until an onCreate has run, and
     * each onCreate replaces it with a new client.
     */
    public static AmazonDynamoDBClient dbClient;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * Credential of the last successful sign-in, rebuilt from the provider token just before it is
     * passed to Login2 as the "auth" extra.
     */
    private AuthCredential authCredential;
    private FirebaseAuth mAuth;
    /**
     * The visible sign-in buttons; both become unclickable while either flow runs and clickable
     * again on each failure or cancel path.
     */
    private Button google, fb;
    /**
     * Facebook's own login button; a click on fb is forwarded to it with performClick, so its
     * registered callback drives the Facebook flow.
     */
    private LoginButton loginButton;
    /**
     * Fed by the default branch of onActivityResult; without that forwarding the callback
     * registered on loginButton would never fire.
     */
    private CallbackManager callbackManager;
    private String uid;
    /**
     * Shared by both flows and made non-cancelable below, so only the code's cancel or dismiss
     * calls close it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Lays content out under the status bar; clearing the translucent-status flag next lets
        // the transparent status bar colour take effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(LoginActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        google = findViewById(R.id.googlerel);
        fb = findViewById(R.id.fbrel);
        TextView terms = findViewById(R.id.terms);
        ViewPager viewPager = findViewById(R.id.viewPagerMain);
        uid = "no";
        // Slides for the intro pager; the dots indicator follows the pager's position.
        int[] images = {R.drawable.t1, R.drawable.t2, R.drawable.t3};
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(LoginActivity.this, images);
        viewPager.setAdapter(viewPagerAdapter);
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(viewPager);
        // Facebook permissions requested at login, applied to loginButton further down.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");
        loginButton = findViewById(R.id.login_button);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        mAuth = FirebaseAuth.getInstance();
        SharedPreferences sp = this.getSharedPreferences("RenneLix", MODE_PRIVATE);
        // Each key falls back to "No" when absent; the sign-in flows below rewrite both keys from
        // string resources for later launches.
        BasicAWSCredentials awsCreds = new BasicAWSCredentials(sp.getString("akey", "No"), sp.getString("skey", "No"));
        dbClient = new AmazonDynamoDBClient(awsCreds);

        dbClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder()
                        .permitAll()
                        .build();
        StrictMode.setThreadPolicy(policy);
        oneTapClient = Identity.getSignInClient(this);
        // Offers both saved passwords and Google ID tokens; with the authorized-accounts filter
        // off, every Google account on the device is listed, not only ones used before, and
        // auto-select off makes the user pick one.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.gID))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(false)
                .build();
        Button phoneauth = findViewById(R.id.phonerel);
        callbackManager = CallbackManager.Factory.create();
        loginButton.setPermissions(permissionNeeds);
        // Disables both buttons first so a second tap can't start another sign-in while Facebook's
        // login is open.
        fb.setOnClickListener(view -> {
            progressDialog.setMessage("Just A Moment");
            progressDialog.show();
            google.setClickable(false);
            fb.setClickable(false);
            loginButton.performClick();
        });
        google.setOnClickListener(v -> {
            progressDialog.setMessage("Just A Moment");
            progressDialog.show();
            google.setClickable(false);
            fb.setClickable(false);
            // On success the pending intent opens the one-tap sheet; on failure the buttons come
            // back and the error is shown.
            oneTapClient.beginSignIn(signInRequest)
                    .addOnSuccessListener(LoginActivity.this, result -> {
                        try {
                            // Request code 2 must match case 2 in onActivityResult, or the Google
                            // result would be sent to the Facebook callback manager instead.
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), 2,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            google.setClickable(true);
                            fb.setClickable(true);
                            progressDialog.cancel();
                            Toast.makeText(this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnFailureListener(this, e -> {
                        google.setClickable(true);
                        fb.setClickable(true);
                        progressDialog.cancel();
                        Toast.makeText(this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    });
        });
        // Opens phone verification without touching the buttons or the progress dialog.
        phoneauth.setOnClickListener(v -> {
            startActivity(new Intent(this.getApplicationContext(), PhoneVerificationActivity.class));
        });
        // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
        terms.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://streaming.example/terms");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        });
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Exchanges the Facebook access token for a Firebase sign-in; only a
                        // successful task goes on to the table writes.
                        mAuth.signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken())).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                uid = user.getUid();
                                Calendar c1 = Calendar.getInstance();
                                // Adding zero days leaves today's date; the "dd-MM-yyyy" pattern
                                // gives two-digit day, two-digit month and four-digit year joined
                                // by dashes.
                                c1.add(Calendar.DAY_OF_MONTH, 0);
                                Date c1time = c1.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                String currentDateandTime = sdf.format(c1time);
                                String email;
                                // A user without an email gets the literal "No Email", used both
                                // in the table row and in preferences.
                                if (user.getEmail() == null) {
                                    email = "No Email";
                                } else {
                                    email = user.getEmail();
                                }
                                // Keyed on "details" = Firebase uid; each attribute update uses
                                // the default PUT action, overwriting that attribute, and
                                // UpdateItem creates the row if none exists.
                                UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                                        .withTableName("users")
                                        .addKeyEntry("details", new AttributeValue().withS(user.getUid()))
                                        .addAttributeUpdatesEntry("uid", new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getUid())))
                                        .addAttributeUpdatesEntry("useremail", new AttributeValueUpdate().withValue(new AttributeValue().withS(email)))
                                        .addAttributeUpdatesEntry("username", new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getDisplayName())))
                                        .addAttributeUpdatesEntry("signMethod", new AttributeValueUpdate().withValue(new AttributeValue().withS("Facebook")))
                                        .addAttributeUpdatesEntry("signdevice", new AttributeValueUpdate().withValue(new AttributeValue().withS("android")));
                                // the database calls run off the main thread, which they would freeze; a failure gives the buttons back
                                new Thread(() -> {
                                try {
                                // The row write comes before setAccountCreatedOn; either call
                                // failing lands in the catch below.
                                UpdateItemResult updateItemResult = dbClient.updateItem(updateItemRequest);
                                System.out.println(updateItemResult);
                                setAccountCreatedOn(user.getUid(), currentDateandTime);
                                } catch (AmazonClientException e) {
                                    runOnUiThread(() -> {
                                        google.setClickable(true);
                                        fb.setClickable(true);
                                        progressDialog.cancel();
                                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    });
                                    // Returning here keeps the success block below from running
                                    // after a failed write.
                                    return;
                                }
                                runOnUiThread(() -> {
                                SharedPreferences shared = LoginActivity.this.getSharedPreferences("RenneLix", MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                // Clearing drops every earlier key in the "RenneLix" file, so
                                // after apply only the keys put below remain.
                                editor.clear();
                                editor.putString("skey", getApplicationContext().getString(R.string.skey));
                                editor.putString("akey", getApplicationContext().getString(R.string.akey));
                                editor.putString("username", user.getDisplayName());
                                editor.putString("useremail", email);
                                editor.putString("via", "Facebook");
                                editor.apply();
                                // Rebuilt from the same access token so Login2 can reuse the
                                // Facebook credential.
                                authCredential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                                progressDialog.cancel();
                                Intent intent = new Intent(getApplicationContext(), Login2.class);
                                intent.putExtra("uid", uid);
                                // Both providers send "number" as the "type" extra.
                                intent.putExtra("type", "number");
                                intent.putExtra("auth", authCredential);
                                startActivity(intent);
                                // Finishing removes this screen, so Back from Login2 does not
                                // return to it.
                                finish();
                                });
                                }).start();
                            } else {
                                // Firebase rejected the credential: the buttons come back and the
                                // task's error message is shown.
                                google.setClickable(true);
                                fb.setClickable(true);
                                progressDialog.cancel();
                                Toast.makeText(getApplicationContext(), Objects.requireNonNull(task.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        google.setClickable(true);
                        fb.setClickable(true);
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        google.setClickable(true);
                        fb.setClickable(true);
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                try {
                    // Throws ApiException on a failed or cancelled pick, handled by the catch
                    // below.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    if (idToken != null) {
                        // Only the ID token is given; the access-token argument is null.
                        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
                        mAuth.signInWithCredential(firebaseCredential)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        uid = user.getUid();
                                        Calendar c1 = Calendar.getInstance();
                                        c1.add(Calendar.DAY_OF_MONTH, 0);
                                        Date c1time = c1.getTime();
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        String currentDateandTime = sdf.format(c1time);
                                        // Same row shape as the Facebook flow, with signMethod
                                        // "Google" and the account email passed straight through.
                                        UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                                                .withTableName("users")
                                                .addKeyEntry("details", new AttributeValue().withS(user.getUid()))
                                                .addAttributeUpdatesEntry("uid", new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getUid())))
                                                .addAttributeUpdatesEntry("useremail", new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getEmail())))
                                                .addAttributeUpdatesEntry("username", new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getDisplayName())))
                                                .addAttributeUpdatesEntry("signMethod", new AttributeValueUpdate().withValue(new AttributeValue().withS("Google")))
                                                .addAttributeUpdatesEntry("signdevice", new AttributeValueUpdate().withValue(new AttributeValue().withS("android")));
                                        // the database calls run off the main thread, which they would freeze; a failure gives the buttons back
                                        new Thread(() -> {
                                        try {
                                        UpdateItemResult updateItemResult = dbClient.updateItem(updateItemRequest);
                                        System.out.println(updateItemResult);
                                        // Sets the creation day only if the row lacks one, so a
                                        // repeat sign-in keeps the first day.
                                        setAccountCreatedOn(user.getUid(), currentDateandTime);
                                        } catch (AmazonClientException e) {
                                            runOnUiThread(() -> {
                                                progressDialog.dismiss();
                                                google.setClickable(true);
                                                fb.setClickable(true);
                                                Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            });
                                            return;
                                        }
                                        runOnUiThread(() -> {
                                        SharedPreferences shared = LoginActivity.this.getSharedPreferences("RenneLix", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = shared.edit();
                                        // As in the Facebook flow, only the keys put below survive
                                        // this clear.
                                        editor.clear();
                                        editor.putString("skey", getApplicationContext().getString(R.string.skey));
                                        editor.putString("akey", getApplicationContext().getString(R.string.akey));
                                        authCredential = GoogleAuthProvider.getCredential(idToken, null);
                                        editor.putString("username", user.getDisplayName());
                                        editor.putString("useremail", user.getEmail());
                                        editor.putString("via", "Google");
                                        editor.apply();
                                        progressDialog.cancel();
                                        Intent intent = new Intent(getApplicationContext(), Login2.class);
                                        intent.putExtra("uid", uid);
                                        intent.putExtra("type", "number");
                                        intent.putExtra("auth", authCredential);
                                        startActivity(intent);
                                        finish();
                                        });
                                        }).start();
                                    } else {
                                        progressDialog.dismiss();
                                        google.setClickable(true);
                                        fb.setClickable(true);
                                        Toast.makeText(getApplicationContext(), Objects.requireNonNull(task.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else {
                        // a saved password signs nobody in here: the buttons come back
                        google.setClickable(true);
                        fb.setClickable(true);
                        progressDialog.cancel();
                    }
                } catch (ApiException e) {
                    // No credential could be read from the result: the buttons come back and the
                    // error is shown.
                    google.setClickable(true);
                    fb.setClickable(true);
                    progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Facebook's login activity result arrives here and is handed to the callback
                // registered on loginButton.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** Sets the day the account was created on, unless its `users` row has one already: a sign-in again keeps it. */
    static void setAccountCreatedOn(String uid, String today) {
        dbClient.updateItem(new UpdateItemRequest()
                .withTableName("users")
                .addKeyEntry("details", new AttributeValue().withS(uid))
                .withUpdateExpression("SET account_created_on = if_not_exists(account_created_on, :today)")
                .addExpressionAttributeValuesEntry(":today", new AttributeValue().withS(today)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets or clears only the given bits in the window's flags. Example: flags 0b1100 with bits
     * 0b0100 and on false gives 0b1000; with on true, flags 0b1000 gives 0b1100. The change
     * reaches the window only through setAttributes.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
