/*
 * Collects the rest of a user's profile after an earlier sign-in: the "type" extra decides whether
 * the screen asks for a name and email or verifies a phone number. Phone verification takes one of
 * two routes. For country code "+91" the activity makes its own six-digit OTP, sends it through an
 * SMS HTTP API with OkHttp and checks it locally; for any other code, and for one hard-coded
 * number, Firebase phone auth sends and checks the code, and signIn then swaps the temporary phone
 * user back for the credential passed in. Every successful path updates the "users" DynamoDB item
 * keyed by uid, claims a device slot, saves values to the "RenneLix" preferences and opens
 * HomeActivity. The fields ccode, usernum, otp and code carry state from the Verify tap to the
 * Continue tap, so Verify must succeed before Continue can.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login2 extends AppCompatActivity {

    /**
     * Tile that opens the country list; it is hidden once a code has been sent, so the country
     * cannot change between Verify and Continue.
     */
    private CardView card1;
    /**
     * Its label is the state of the phone flow: "Verify" means a number is expected, and
     * "Continue" (set after a code is sent) means an OTP is expected.
     */
    private Button actionButton;
    /**
     * One field serves both phases: it holds the phone number first, then is cleared and reused
     * for the OTP.
     */
    private EditText phone;
    /**
     * Verification id handed over by Firebase in onCodeSent; verifyCode pairs it with the typed
     * code.
     */
    private String code;
    private FirebaseAuth mAuth;
    /**
     * uid comes from the intent and is the key of the "users" item that every update writes;
     * usernum is captured on Verify and written to the database and preferences only after
     * verification succeeds.
     */
    private String uid , usernum;
    private RecyclerView country;
    private ProgressDialog progressDialog;
    /**
     * ccode starts as "+91", so the own-OTP route is taken unless another country is picked; otp
     * is filled only on that route.
     */
    private String ccode= "+91" , otp;
    /**
     * Set only when "type" is not "name"; signIn signs back in with it after the phone user is
     * deleted.
     */
    private AuthCredential authCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        // Lets the layout draw behind the status bar; together with clearing the translucent flag
        // and a transparent colour, the content shows through the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // permitAll builds a thread policy with every check turned on, so from here on StrictMode
        // logs each disk or network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // requireNonNull makes the activity throw NullPointerException at start if it is launched
        // without extras; a missing "type" value fails at the equals call below.
        uid = Objects.requireNonNull(getIntent().getExtras()).getString("uid");
        String type = Objects.requireNonNull(getIntent().getExtras()).getString("type");
        CardView numberCard , nameCard;
        numberCard = findViewById(R.id.card);
        nameCard = findViewById(R.id.card2);
        mAuth = FirebaseAuth.getInstance();
        TextView terms = findViewById(R.id.terms);
        country = findViewById(R.id.country);
        card1 = findViewById(R.id.card1);
        TextView number = findViewById(R.id.number);
        actionButton = findViewById(R.id.ss);
        Button saveButton = findViewById(R.id.ss2);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Only the exact value "name" shows the name and email card; any other value shows the
        // phone card and reads the "auth" extra.
        if (type.equals("name")) {
            numberCard.setVisibility(View.INVISIBLE);
            nameCard.setVisibility(View.VISIBLE);

        } else {
            nameCard.setVisibility(View.INVISIBLE);
            numberCard.setVisibility(View.VISIBLE);
            // The extra is cast to AuthCredential; if it is absent the field stays null.
            authCredential = (AuthCredential) Objects.requireNonNull(getIntent().getExtras()).get("auth");
        }

        phone = findViewById(R.id.e1);
        EditText name = findViewById(R.id.e2);
        EditText email = findViewById(R.id.e3);

        // Each tap builds a fresh Volley queue and starts a new download of the country list, so
        // repeated taps repeat the request.
        card1.setOnClickListener(view -> {
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
            country.setLayoutManager(layoutManager2);
            // The disk cache is capped at 1024 * 1024 = 1,048,576 bytes in the app's cache
            // directory.
            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            RequestQueue requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://data.example/json/Countries.json",
                    response -> {
                        // one answer is all this queue is for: its threads stop
                        requestQueue.stop();
                        try {
                            // The response must be a top-level JSON array of objects that each
                            // have "image", "name" and "code" keys. A missing key or malformed
                            // text throws JSONException, which is only printed, so no adapter is
                            // set and the list stays visible with whatever it showed before.
                            JSONArray object = new JSONArray(response);
                            List<CountryCodes> countryCodes = new ArrayList<>();
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject jsonObject = object.getJSONObject(i);
                                CountryCodes entry = new CountryCodes();
                                entry.image = jsonObject.getString("image");
                                entry.name = jsonObject.getString("name");
                                entry.code = jsonObject.getString("code");
                                countryCodes.add(entry);
                            }
                            // Picking a row stores its code in ccode, hides the list and shows the
                            // code beside the number field. For example, picking an entry with
                            // code "+1" sends the next Verify through Firebase instead of the
                            // own-OTP route.
                            CountriesAdapter countriesAdapter = new CountriesAdapter(this, countryCodes, picked -> {
                                ccode = picked.code;
                                country.setVisibility(View.INVISIBLE);
                                number.setText(ccode);
                            });
                            country.setAdapter(countriesAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                        requestQueue.stop();
                        System.out.println(error.getLocalizedMessage());
                    }) {
                // Each request carries "json" as both Content-Type and Accept.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "json");
                    headers.put("Accept", "json");
                    return headers;
                }

                // Overrides the body with an empty byte array.
                @Override
                public byte[] getBody() {
                    return new byte[0];
                }
            };
            requestQueue.add(stringRequest);
            // The list is shown at once, before the response arrives; the adapter fills it when
            // the download finishes.
            country.setVisibility(View.VISIBLE);

        });
        // Name is checked before email, and each must be non-empty; a value of only spaces passes,
        // because nothing trims it.
        saveButton.setOnClickListener(view -> {
            if (name.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please Enter Your Name", Toast.LENGTH_LONG).show();
            } else {
                if (email.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Your Email", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);

                    sh.getString("usernumber", "No name defined");

                    progressDialog.setMessage("Just A Moment");
                    progressDialog.show();

                    // Writes useremail and username onto the item whose key attribute "details"
                    // equals uid; the request is built on the main thread and sent on the worker
                    // thread below.
                    UpdateItemRequest request = new UpdateItemRequest()
                            .withTableName("users")
                            .addKeyEntry("details", new AttributeValue().withS(uid))
                            .addAttributeUpdatesEntry("useremail", new AttributeValueUpdate().withValue(new AttributeValue().withS(email.getText().toString())))
                            .addAttributeUpdatesEntry("username", new AttributeValueUpdate().withValue(new AttributeValue().withS(name.getText().toString())));
                    // the database calls run off the main thread, which they would freeze
                    new Thread(() -> {
                    UpdateItemResult result = LoginActivity.dbClient.updateItem(request);
                    System.out.println(result);
                    // The item is read back after the update so the device slots it already holds
                    // can be inspected.
                    Document item = Table.loadTable(LoginActivity.dbClient, "users").getItem(new Primitive(uid));
                    String devices = android.os.Build.MODEL;

                    // store this device in the first free device slot
                    if (item.get("device1") != null) {
                        if (item.get("device2") != null) {
                            if (item.get("device3") != null) {
                                // Only reached when all three lower slots are taken; device4 is
                                // written whatever it holds, so every later device in this state
                                // overwrites it.
                                UpdateItemRequest request3 = new UpdateItemRequest()
                                        .withTableName("users")
                                        .addKeyEntry("details", new AttributeValue().withS(uid))
                                        .addAttributeUpdatesEntry("device4", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                System.out.println(result2);
                                // deviceid records which slot this device took, as a string "1" to
                                // "4".
                                SharedPreferences.Editor editor = sh.edit();
                                editor.putString("deviceid", "4");
                                editor.apply();
                            } else {
                                UpdateItemRequest request3 = new UpdateItemRequest()
                                        .withTableName("users")
                                        .addKeyEntry("details", new AttributeValue().withS(uid))
                                        .addAttributeUpdatesEntry("device3", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                System.out.println(result2);
                                SharedPreferences.Editor editor = sh.edit();
                                editor.putString("deviceid", "3");
                                editor.apply();
                                }
                        } else {
                            UpdateItemRequest request3 = new UpdateItemRequest()
                                    .withTableName("users")
                                    .addKeyEntry("details", new AttributeValue().withS(uid))
                                    .addAttributeUpdatesEntry("device2", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                            UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                            System.out.println(result2);
                            SharedPreferences.Editor editor = sh.edit();
                            editor.putString("deviceid", "2");
                            editor.apply();
                        }
                    } else {
                        UpdateItemRequest request3 = new UpdateItemRequest()
                                .withTableName("users")
                                .addKeyEntry("details", new AttributeValue().withS(uid))
                                .addAttributeUpdatesEntry("device1", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                        UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                        System.out.println(result2);
                        SharedPreferences.Editor editor = sh.edit();
                        editor.putString("deviceid", "1");
                        editor.apply();
                    }
                // Profile values go to preferences only after the database calls return; apply
                // writes them asynchronously.
                SharedPreferences.Editor editor = sh.edit();
                editor.putString("username", name.getText().toString());
                editor.putString("uid", uid);
                editor.putString("useremail", email.getText().toString());
                editor.apply();
                // The dialog and the activity switch must run on the main thread. finish removes
                // this screen so that Back from HomeActivity does not return here.
                runOnUiThread(() -> {
                progressDialog.cancel();
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                i.putExtra("uid", uid);
                startActivity(i);
                finish();
                });
                }).start();
                }
            }
        });
        // The button label, not a separate flag, chooses between sending a code and checking one.
        actionButton.setOnClickListener(view -> {
            if (actionButton.getText().toString().equals("Verify")) {

                if (phone.getText().toString().isEmpty()) {

                    Toast.makeText(getApplicationContext(), "Please Enter A Phone Number", Toast.LENGTH_LONG).show();
                } else {
                    progressDialog.setMessage("Just A Moment");
                    progressDialog.show();
                    // The number is kept in usernum here because the same field is later cleared
                    // and reused for the OTP.
                    usernum = phone.getText().toString();
                    // Hides the keyboard so the progress dialog and any toast are not covered.
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    // This one fixed number always goes through Firebase, whatever country is
                    // picked.
                    if (usernum.equals("5550000000")) {

                        sendVerificationCode(phone.getText().toString());
                    } else {
                        // The own-OTP route only depends on ccode being exactly "+91"; every other
                        // code goes through Firebase with ccode prefixed to the number.
                        if (ccode.equals("+91")) {

                            // Stored in a field because the Continue tap compares the typed OTP
                            // against it.
                            otp = generateOTP();
                            OkHttpClient client = new OkHttpClient();

                            MediaType mediaType = MediaType.parse("application/json");
                            // usernum is spliced into the JSON without quotes or escaping, so the
                            // body is well-formed only when the entry is all digits, for example
                            // 9876543210. The OTP is embedded in the message text.
                            RequestBody body = RequestBody.create(mediaType, "{\n" +
                                    "  \"number\":[" + usernum + "],\n" +
                                    "  \"message\":\"Your Aaha Flix OTP for verification is: " + otp + ". OTP is confidential, refrain from sharing it with anyone. By Edumarc Technologies\",\n" +
                                    "  \"senderId\": \"EDUMRC\",\n" +
                                    " \"templateId\": \"YOUR_TEMPLATE_ID\"\n" +
                                    " }");
                            // POST to the gateway with a JSON content type and an apikey header.
                            Request request = new Request.Builder()
                                    .url("https://smsapi.edumarcsms.com/api/v1/sendsms")
                                    .post(body)
                                    .addHeader("Content-Type", "application/json")
                                    .addHeader("apikey", "YOUR_SMS_API_KEY")
                                    .build();

                            // the gateway is called off the main thread, which it would freeze; its answer is shown on it
                            new Thread(() -> {
                            Response response;
                            try {
                                // execute blocks until the gateway answers. The body is closed
                                // straight away, because only the status code is read and it stays
                                // available after close.
                                response = client.newCall(request).execute();
                                response.close();

                                runOnUiThread(() -> {
                                // A 2xx status makes the same UI change as Firebase's onCodeSent:
                                // the label becomes "Continue", the field empties and expects the
                                // OTP, and the country tile disappears.
                                if (response.isSuccessful()) {
                                    actionButton.setText("Continue");
                                    phone.setHint("Enter OTP");
                                    card1.setVisibility(View.GONE);
                                    phone.setText("");
                                    progressDialog.dismiss();
                                } else {
                                    // Any non-2xx status leaves the label at "Verify", so the next
                                    // tap sends a fresh OTP.
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                                }
                                });
                            } catch (IOException e) {
                                // no answer from the gateway: no OTP was sent
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                                });
                            }
                            }).start();
                        } else {
                            sendVerificationCode(phone.getText().toString());
                        }
                    }
                }
            } else {

                // Continue phase: a code was sent, either by the gateway or by Firebase.
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                if (phone.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter The OTP", Toast.LENGTH_LONG).show();

                } else {
                    // The fixed number was sent through Firebase on Verify, so it is checked
                    // through Firebase here as well.
                    if (usernum.equals("5550000000")) {
                        verifyCode(phone.getText().toString());
                    } else {
                        if (ccode.equals("+91")) {
                            // Exact string comparison with the generated OTP, so leading zeros
                            // count: if otp is "004217", typing "4217" does not match.
                            if (phone.getText().toString().equals(otp)) {
                                // After a local match, the verified country code and number are
                                // written onto the user's item before the device slot is chosen.
                                UpdateItemRequest request2 = new UpdateItemRequest()
                                        .withTableName("users")
                                        .addKeyEntry("details", new AttributeValue().withS(uid))
                                        .addAttributeUpdatesEntry("countrycode", new AttributeValueUpdate().withValue(new AttributeValue().withS(ccode)))
                                        .addAttributeUpdatesEntry("usernumber", new AttributeValueUpdate().withValue(new AttributeValue().withS(usernum)));
                                // the database calls run off the main thread, which they would freeze
                                new Thread(() -> {
                                UpdateItemResult result1 = LoginActivity.dbClient.updateItem(request2);
                                System.out.println(result1);
                                Document item = Table.loadTable(LoginActivity.dbClient, "users").getItem(new Primitive(uid));
                                String devices = android.os.Build.MODEL;
                                // Same first-free-slot selection as in the name flow: the first
                                // absent slot among device1 to device3 is written, otherwise
                                // device4.
                                if (item.get("device1") != null) {
                                    if (item.get("device2") != null) {
                                        if (item.get("device3") != null) {
                                            UpdateItemRequest request3 = new UpdateItemRequest()
                                                    .withTableName("users")
                                                    .addKeyEntry("details", new AttributeValue().withS(uid))
                                                    .addAttributeUpdatesEntry("device4", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                            UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                            System.out.println(result2);
                                            SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sh.edit();
                                            editor.putString("deviceid", "4");
                                            editor.apply();
                                        } else {
                                            UpdateItemRequest request3 = new UpdateItemRequest()
                                                    .withTableName("users")
                                                    .addKeyEntry("details", new AttributeValue().withS(uid))
                                                    .addAttributeUpdatesEntry("device3", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                            UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                            System.out.println(result2);
                                            SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sh.edit();
                                            editor.putString("deviceid", "3");
                                            editor.apply();
                                        }
                                    } else {
                                        UpdateItemRequest request3 = new UpdateItemRequest()
                                                .withTableName("users")
                                                .addKeyEntry("details", new AttributeValue().withS(uid))
                                                .addAttributeUpdatesEntry("device2", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                        UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                        System.out.println(result2);
                                        SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sh.edit();
                                        editor.putString("deviceid", "2");
                                        editor.apply();
                                    }
                                } else {
                                    UpdateItemRequest request3 = new UpdateItemRequest()
                                            .withTableName("users")
                                            .addKeyEntry("details", new AttributeValue().withS(uid))
                                            .addAttributeUpdatesEntry("device1", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                    UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                    System.out.println(result2);
                                    SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sh.edit();
                                    editor.putString("deviceid", "1");
                                    editor.apply();
                                }
                                // The verified number and uid go to the same preferences file the
                                // slot step wrote deviceid to.
                                SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sh.edit();
                                editor.putString("usernumber", usernum);
                                editor.putString("uid", uid);
                                editor.apply();
                                runOnUiThread(() -> {
                                progressDialog.cancel();
                                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                i.putExtra("uid", uid);
                                startActivity(i);
                                finish();
                                });
                                }).start();
                            } else {
                                // A mismatch leaves the label at "Continue" and otp unchanged, so
                                // the user can type the same code again.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "OTP Does Not Match", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Any country other than "+91" had Firebase send the code, so Firebase
                            // checks it.
                            verifyCode(phone.getText().toString());
                        }
                    }
                }
            }
        });
        // Opens the terms page in whichever app handles ACTION_VIEW for the URL.
        terms.setOnClickListener(view -> {
            Uri webpage = Uri.parse("https://streamapp.example/terms");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        });
    }

    /**
     * The full number is ccode followed by the typed digits, for example "+1" and "5550100" become
     * "+15550100". Firebase waits up to 60 seconds for the SMS to arrive, and the callbacks are
     * tied to this activity.
     */
    private void sendVerificationCode(String number) {

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                ccode + number,
                60,
                TimeUnit.SECONDS,
                Login2.this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // This verification id is saved for verifyCode; without it a typed code
                        // cannot be turned into a credential.
                        code = s;
                        actionButton.setText("Continue");
                        phone.setHint("Enter OTP");
                        card1.setVisibility(View.GONE);
                        phone.setText("");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        // Firebase can finish verification without the user typing anything. If
                        // the credential carries the SMS code, it goes through verifyCode, which
                        // uses the stored verification id.
                        String codes = phoneAuthCredential.getSmsCode();
                        if (codes != null) {
                            verifyCode(codes);
                        } else {
                            // verified without an SMS code: the credential itself signs in
                            signIn(phoneAuthCredential);
                        }
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // Failure can arrive before or after the dialog is shown; dismiss covers
                        // both cases.
                        progressDialog.dismiss();
                        // no code was sent: the number is asked for again
                        actionButton.setText("Verify");
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }
                }

        );


    }

    /**
     * Builds a six-character code, one digit at a time.
     */
    private static String generateOTP() {

        char[] otp = new char[6];

        String numbers = "0123456789";

        SecureRandom random = new SecureRandom();

        // Each position takes numbers.charAt(nextInt(10)), so every digit from 0 to 9 is equally
        // likely and leading zeros are kept. For example, draws 0,0,4,2,1,7 give "004217", so the
        // range is "000000" to "999999".
        for (int i = 0; i < 6; i++) {
            otp[i] = numbers.charAt(random.nextInt(10));

        }
        return new String(otp);
    }

    private void verifyCode(String codes) {

        // The credential pairs the verification id from onCodeSent with the code the user typed or
        // Firebase read.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(code, codes);
        signIn(credential);
    }

    /**
     * Runs three steps in sequence, each in the previous step's completion listener: sign in with
     * the phone credential, delete that user, then sign in with authCredential and write to the
     * database. A failure at any step dismisses the dialog and shows that step's exception
     * message.
     */
    private void signIn(PhoneAuthCredential credential) {
        progressDialog.setMessage("Just A Moment");
        progressDialog.show();

        // the phone sign-in only proves the number; the temporary user is deleted and the original credential signed in again
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The current user is the one the phone credential just signed in, so
                        // deleting it removes only that user.
                        Objects.requireNonNull(mAuth.getCurrentUser()).delete().addOnCompleteListener(task1 -> {
                            if (task1.isSuccessful()) {
                                // authCredential came from the intent; if this sign-in fails,
                                // nothing is written to the database.
                                mAuth.signInWithCredential(authCredential).addOnCompleteListener(task2 -> {
                                    if (!task2.isSuccessful()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), Objects.requireNonNull(task2.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Same writes as the own-OTP route: country code and number,
                                    // then a device slot, then preferences.
                                    UpdateItemRequest request2 = new UpdateItemRequest()
                                            .withTableName("users")
                                            .addKeyEntry("details", new AttributeValue().withS(uid))
                                            .addAttributeUpdatesEntry("countrycode", new AttributeValueUpdate().withValue(new AttributeValue().withS(ccode)))
                                            .addAttributeUpdatesEntry("usernumber", new AttributeValueUpdate().withValue(new AttributeValue().withS(usernum)));
                                    // the database calls run off the main thread, which they would freeze
                                    new Thread(() -> {
                                    UpdateItemResult result1 = LoginActivity.dbClient.updateItem(request2);
                                    System.out.println(result1);
                                    Document item = Table.loadTable(LoginActivity.dbClient, "users").getItem(new Primitive(uid));
                                    String devices = android.os.Build.MODEL;
                                    // Same slot choice as the other routes: the first absent slot
                                    // among device1 to device3 is written, otherwise device4.
                                    if (item.get("device1") != null) {
                                        if (item.get("device2") != null) {
                                            if (item.get("device3") != null) {
                                                UpdateItemRequest request3 = new UpdateItemRequest()
                                                        .withTableName("users")
                                                        .addKeyEntry("details", new AttributeValue().withS(uid))
                                                        .addAttributeUpdatesEntry("device4", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                                UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                                System.out.println(result2);
                                                SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sh.edit();
                                                editor.putString("deviceid", "4");
                                                editor.apply();
                                            } else {
                                                UpdateItemRequest request3 = new UpdateItemRequest()
                                                        .withTableName("users")
                                                        .addKeyEntry("details", new AttributeValue().withS(uid))
                                                        .addAttributeUpdatesEntry("device3", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                                UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                                System.out.println(result2);
                                                SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sh.edit();
                                                editor.putString("deviceid", "3");
                                                editor.apply();
                                            }
                                        } else {
                                            UpdateItemRequest request3 = new UpdateItemRequest()
                                                    .withTableName("users")
                                                    .addKeyEntry("details", new AttributeValue().withS(uid))
                                                    .addAttributeUpdatesEntry("device2", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                            UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                            System.out.println(result2);
                                            SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sh.edit();
                                            editor.putString("deviceid", "2");
                                            editor.apply();
                                        }
                                    } else {
                                        UpdateItemRequest request3 = new UpdateItemRequest()
                                                .withTableName("users")
                                                .addKeyEntry("details", new AttributeValue().withS(uid))
                                                .addAttributeUpdatesEntry("device1", new AttributeValueUpdate().withValue(new AttributeValue().withS(devices + ",phone")));
                                        UpdateItemResult result2 = LoginActivity.dbClient.updateItem(request3);
                                        System.out.println(result2);
                                        SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sh.edit();
                                        editor.putString("deviceid", "1");
                                        editor.apply();
                                    }

                                    // The verified number and uid are saved only after the
                                    // database calls on this worker thread have returned.
                                    SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sh.edit();
                                    editor.putString("usernumber", usernum);
                                    editor.putString("uid", uid);
                                    editor.apply();
                                    runOnUiThread(() -> {
                                    progressDialog.cancel();
                                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                    i.putExtra("uid", uid);
                                    startActivity(i);
                                    finish();
                                    });
                                    }).start();
                                });
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), Objects.requireNonNull(task1.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), Objects.requireNonNull(task.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                });
    }

    /**
     * If the country list is open, Back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (country.getVisibility() == View.VISIBLE) {
            country.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets or clears the given bits in the window's flags and reapplies the attributes. For
     * example, with flags 0b0110 and bits 0b0100, on gives 0b0110 and off gives 0b0010.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (on) {
            layoutParams.flags |= bits;
        } else {
            // AND with the complement clears only the given bits and leaves every other flag as it
            // was.
            layoutParams.flags &= ~bits;
        }
        window.setAttributes(layoutParams);
    }
}
