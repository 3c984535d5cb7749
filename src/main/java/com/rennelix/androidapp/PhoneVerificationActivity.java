/*
 * Signs a user in by phone number in two steps driven by one button, whose label holds the current
 * step: "Verify" sends a code and any other label checks the code the user types. When the chosen
 * dial code is +91, a six-digit OTP is generated on the device, sent through an HTTP SMS gateway
 * and later compared in memory. Other dial codes and the fixed test number go through Firebase
 * phone auth instead, which keeps the verification ID in a field and later turns it into a
 * credential. Either success path writes the user's item to the DynamoDB "users" table, passes
 * today's date to LoginActivity.setAccountCreatedOn, resets the "RenneLix" preferences and opens
 * Login2. Tapping the country card loads a country list with Volley, and picking an entry sets the
 * dial code that both paths use.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * Screen state lives in fields shared by the button handler, the Firebase callbacks and the
 * network threads; each UI change from a worker thread goes through runOnUiThread.
 */
public class PhoneVerificationActivity extends AppCompatActivity {
    private EditText phone;
    private Button actionButton;
    /**
     * code holds the Firebase verification ID from onCodeSent; ccode is the dial code, +91 until
     * the user picks another; otp is the device-made code for the +91 path; usernum is the number
     * typed at the Verify step, set before the label can ever read Continue.
     */
    private String code,ccode="+91",otp,usernum;
    /**
     * One dialog is reused for every wait, so each branch that shows it must also dismiss or
     * cancel it.
     */
    private ProgressDialog progressDialog;
    /**
     * The country list stays hidden until the card is tapped; a pick or a back press hides it
     * again.
     */
    private RecyclerView country;
    private FirebaseAuth mAuth;
    private CardView card1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        View decorView = getWindow().getDecorView();
        // The layout is drawn behind the status bar, and clearing the translucent flag lets the
        // transparent colour set next show through.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(PhoneVerificationActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        progressDialog = new ProgressDialog(PhoneVerificationActivity.this);
        // Back presses and outside taps cannot close it, so only the code's own dismiss calls
        // remove it.
        progressDialog.setCancelable(false);
        actionButton = findViewById(R.id.ss);
        mAuth = FirebaseAuth.getInstance();
        country = findViewById(R.id.country);
        card1 = findViewById(R.id.card1);
        TextView number = findViewById(R.id.number);
        phone = findViewById(R.id.e1);
        actionButton.setOnClickListener(v->{
            // The label text is the step state, so changing the "Verify" string or the text set on
            // success would change which branch runs.
            if(actionButton.getText().toString().equals("Verify")){
                if(phone.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter A Phone Number",Toast.LENGTH_LONG).show();
                }
                else {
                    progressDialog.setMessage("Just A Moment");
                    progressDialog.show();
                    // Kept without the dial code; the Continue step reads it again to choose its
                    // path and to build the stored record.
                    usernum = phone.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    // The test number and non-+91 numbers go through Firebase phone auth; +91 numbers get an OTP via the SMS gateway
                    if(usernum.equals("5550123456")){
                        sendVerificationCode(phone.getText().toString());
                    }
                    else{
                        if (ccode.equals("+91")) {
                            // Kept in the field so the Continue step can compare the typed code
                            // against it.
                            otp = generateOTP();
                            OkHttpClient client1 = new OkHttpClient();
                            MediaType mediaType1 = MediaType.parse("application/json");
                            // The JSON is built by concatenation: usernum goes unquoted inside the
                            // number array and the OTP is embedded in the message text.
                            RequestBody body1 = RequestBody.create(mediaType1, "{\n  \"number\":["+usernum+"],\n  \"message\":\"Your Aaha Flix OTP for verification is: "+otp+". OTP is confidential, refrain from sharing it with anyone. By Edumarc Technologies\",\n  \"senderId\": \"EDUMRC\",\n \"templateId\": \"1707168926925165526\"\n }");
                            Request request1 = new Request.Builder()
                                    .url("https://smsapi.edumarcsms.com/api/v1/sendsms")
                                    .post(body1)
                                    .addHeader("Content-Type", "application/json")
                                    .addHeader("apikey", "YOUR_SMS_API_KEY")
                                    .build();
                            // the gateway is called off the main thread, which it would freeze; its answer is shown on it
                            new Thread(() -> {
                            try {
                                // execute blocks this worker thread until the gateway answers;
                                // closing the response frees the connection, while its status code
                                // stays readable below.
                                Response response1 = client1.newCall(request1).execute();
                                response1.close();
                                runOnUiThread(() -> {
                                // A 2xx status switches the screen to code entry: the label
                                // becomes Continue, the field is cleared, and the country card is
                                // hidden so the dial code cannot change between the two steps.
                                if (response1.isSuccessful()) {
                                    actionButton.setText("Continue");
                                    phone.setHint("Enter OTP");
                                    card1.setVisibility(View.GONE);
                                    phone.setText("");
                                    progressDialog.dismiss();
                                } else {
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
            }
            else{
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // Continue step: the branches mirror the Verify step, so a number that went
                // through Firebase is checked by Firebase and a +91 number is checked against otp.
                if(phone.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter The OTP", Toast.LENGTH_LONG).show();
                }
                else if(usernum.equals("5550123456")){
                    verifyCode(phone.getText().toString());
                }else{
                    if(ccode.equals("+91")){
                        // On a match the item is keyed by the phone number itself, whereas the
                        // Firebase path keys it by the Firebase uid.
                        if(phone.getText().toString().equals(otp)){
                            Calendar c = Calendar.getInstance();
                            // Adding zero days leaves the current date, which is then formatted as
                            // two-digit day, two-digit month and four-digit year, separated by
                            // dashes.
                            c.add(Calendar.DATE, 0);
                            Date now = c.getTime();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            String today = dateFormat.format(now);
                            // Each attribute update uses DynamoDB's default PUT action, so the
                            // item under this "details" key is created if absent and these five
                            // attributes are overwritten if present.
                            UpdateItemRequest updateItemRequest =new UpdateItemRequest()
                                    .withTableName("users")
                                    .addKeyEntry("details",new AttributeValue().withS(usernum))
                                    .addAttributeUpdatesEntry("countrycode",new AttributeValueUpdate().withValue(new AttributeValue().withS(ccode)))
                                    .addAttributeUpdatesEntry("uid",new AttributeValueUpdate().withValue(new AttributeValue().withS(usernum)))
                                    .addAttributeUpdatesEntry("usernumber",new AttributeValueUpdate().withValue(new AttributeValue().withS(usernum)))
                                    .addAttributeUpdatesEntry("signMethod",new  AttributeValueUpdate().withValue(new AttributeValue().withS("Phone")))
                                    .addAttributeUpdatesEntry("signdevice",new AttributeValueUpdate().withValue(new AttributeValue().withS("android")));
                            // the database calls run off the main thread, which they would freeze
                            new Thread(() -> {
                            // LoginActivity's static client is called synchronously on this worker
                            // thread.
                            UpdateItemResult result=LoginActivity.dbClient.updateItem(updateItemRequest);
                            System.out.println(result);
                            // Receives the same key used for the item, together with the formatted
                            // date.
                            LoginActivity.setAccountCreatedOn(usernum, today);
                            SharedPreferences sharedpreferences = getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // clear() drops every key already in the file before the new ones are
                            // written, so values from an earlier sign-in do not remain; apply()
                            // saves asynchronously.
                            editor.clear();
                            editor.putString("skey", getApplicationContext().getString(R.string.skey));
                            editor.putString("akey", getApplicationContext().getString(R.string.akey));
                            editor.putString("usernumber",usernum);
                            editor.putString("via","Phone Number");
                            editor.apply();
                            runOnUiThread(() -> {
                            progressDialog.cancel();
                            // Login2 receives the key as "uid" and "name" as "type"; finish()
                            // takes this screen off the back stack.
                            startActivity(new Intent(getApplicationContext(), Login2.class).putExtra("uid",usernum).putExtra("type","name"));
                            finish();
                            });
                            }).start();
                        }
                        else{
                            // Dismissing a dialog that is not showing has no effect, so this call
                            // is harmless whether or not the dialog is up.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "OTP Does Not Match", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        verifyCode(phone.getText().toString());
                    }
                }
            }
        });
        card1.setOnClickListener(v->{
            // Each tap builds a new layout manager, cache and request queue, so repeated taps
            // fetch the list again.
            LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
            country.setLayoutManager(layoutManager);
            int MAX_CACHE_SIZE = 1024 * 1024; // 1MB
            // Volley's disk cache sits in the app cache directory and is capped at 1 MB.
            DiskBasedCache cache = new DiskBasedCache(getCacheDir(), MAX_CACHE_SIZE);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // The queue is assembled by hand from the cache and an HttpURLConnection-based
            // network; start() launches its dispatcher threads, which both callbacks stop.
            RequestQueue requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://assets.example/json/Countries.json", response -> {
                // one answer is all this queue is for: its threads stop
                requestQueue.stop();
                try {
                    // The response must be a top-level array of objects with string keys image,
                    // name and code; any missing key throws JSONException, which abandons the
                    // whole list and leaves the adapter unset.
                    JSONArray jsonResponse = new JSONArray(response);
                    List<CountryCodes> countryCodes = new ArrayList<>();
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject dataObject = jsonResponse.getJSONObject(i);
                        CountryCodes entry = new CountryCodes();
                        entry.image = dataObject.getString("image");
                        entry.name = dataObject.getString("name");
                        entry.code = dataObject.getString("code");
                        countryCodes.add(entry);
                    }
                    // A pick stores the entry's code in ccode, shows it beside the number field
                    // and hides the list.
                    CountriesAdapter countriesAdapter = new CountriesAdapter(PhoneVerificationActivity.this,countryCodes, picked -> {
                        ccode= picked.code;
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
            })
            {
                @Override
                public byte[] getBody() {
                    return new byte[0];
                }
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "json");
                    params.put("Accept", "json");
                    return params;
                }
            };
            requestQueue.add(stringRequest);
            // The list becomes visible at once and fills in when the response arrives.
            country.setVisibility(View.VISIBLE);
        });
    }
    /**
     * Builds six characters, each picked uniformly from the ten digits by SecureRandom, so there
     * are 1,000,000 possible codes; leading zeros survive because the result is a string, for
     * example "004271".
     */
    private static String generateOTP() {
        SecureRandom random = new SecureRandom();
        char[] array = new char[6];
        String number = "0123456789";
        for (int i = 0; i < array.length; i++) {
            array[i] = number.charAt(random.nextInt(number.length()));
        }
        return new String(array);
    }
    private void sendVerificationCode(String number){
        // The full number is ccode plus the typed digits, for example "+1" and "5550123456" give
        // "+15550123456"; the code request times out after 60 seconds and the callbacks are tied
        // to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                ccode + number,
                60,
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // The verification ID is stored for verifyCode, which pairs it with the
                        // SMS code the user types later.
                        code = s;
                        actionButton.setText("Continue");
                        phone.setHint("Enter OTP");
                        card1.setVisibility(View.GONE);
                        phone.setText("");
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        // Firebase may finish verification without user input; when it supplies
                        // the SMS code, the code goes through verifyCode like a typed one. This
                        // local code shadows the field.
                        String code = phoneAuthCredential.getSmsCode();
                        if(code != null){
                            verifyCode(code);
                        } else {
                            // verified without an SMS code: the credential itself signs in
                            signIn(phoneAuthCredential);
                        }
                    }
                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // Failure leaves the label at Verify, so the user can try again with the
                        // same button.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
    private void verifyCode(String c){
        // Pairs the stored verification ID with the code the user entered; signIn then checks the
        // pair with Firebase.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(code,c);
        signIn(phoneAuthCredential);
    }
    /**
     * Shows the dialog, signs in with Firebase, then stores the user record and preferences the
     * same way as the +91 path, except that the Firebase uid serves as the item key and the "uid"
     * extra.
     */
    private void signIn(PhoneAuthCredential phoneAuthCredential) {
        progressDialog.setMessage("Just A Moment");
        progressDialog.show();
        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // After a successful sign-in the current user is the one just signed in, and its
                // uid keys the record.
                FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 0);
                Date now = c.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String today = dateFormat.format(now);
                UpdateItemRequest updateItemRequest =new UpdateItemRequest()
                        .withTableName("users")
                        .addKeyEntry("details",new AttributeValue().withS(user.getUid()))
                        .addAttributeUpdatesEntry("countrycode",new AttributeValueUpdate().withValue(new AttributeValue().withS(ccode)))
                        .addAttributeUpdatesEntry("uid",new AttributeValueUpdate().withValue(new AttributeValue().withS(user.getUid())))
                        .addAttributeUpdatesEntry("usernumber",new AttributeValueUpdate().withValue(new AttributeValue().withS(usernum)))
                        .addAttributeUpdatesEntry("signMethod",new  AttributeValueUpdate().withValue(new AttributeValue().withS("Phone")))
                        .addAttributeUpdatesEntry("signdevice",new AttributeValueUpdate().withValue(new AttributeValue().withS("android")));
                // the database calls run off the main thread, which they would freeze
                new Thread(() -> {
                UpdateItemResult result=LoginActivity.dbClient.updateItem(updateItemRequest);
                System.out.println(result);
                LoginActivity.setAccountCreatedOn(user.getUid(), today);
                SharedPreferences sharedpreferences = getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                editor.putString("skey", getApplicationContext().getString(R.string.skey));
                editor.putString("akey", getApplicationContext().getString(R.string.akey));
                editor.putString("usernumber",usernum);
                editor.putString("via","Phone Number");
                editor.apply();
                runOnUiThread(() -> {
                progressDialog.cancel();
                startActivity(new Intent(getApplicationContext(), Login2.class).putExtra("uid",user.getUid()).putExtra("type","name"));
                finish();
                });
                }).start();
            }
            else{
                progressDialog.dismiss();
                // A failed task carries its exception, whose message is shown to the user.
                Toast.makeText(getApplicationContext(), Objects.requireNonNull(task.getException()).getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Sets or clears only the given bits in the window flags, for example on=false with bits B
     * computes flags & ~B, which leaves every other flag unchanged; setAttributes applies the
     * change.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
            winParams.flags |= bits;
        else
            winParams.flags &= ~bits;
        win.setAttributes(winParams);
    }
    @Override
    public void onBackPressed() {
        // While the country list is open, back closes the list instead of leaving the screen.
        if (country.getVisibility() == View.VISIBLE) {
            country.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
