/*
 * Runs a plan-purchase screen: five tiles offer 7, 30, 90, 180 and 365 day plans, with prices and
 * payment settings read synchronously from a DynamoDB item when the screen is created. Tapping a
 * tile stores its day count in `type`. The buy button sends that value to one of getDetails1 to
 * getDetails5, which look up a Google Play in-app product and launch the billing flow. Completed
 * Play purchases reach verifySubPurchase, which consumes them and records the plan in
 * SharedPreferences, a per-user JSON file, the DynamoDB "users" item and Firebase. Razorpay
 * (startPayment, onPaymentSuccess, onPaymentError) and PhonePe (startPayment2, onActivityResult)
 * record a plan the same way. Each path shares `type`, `uid`, the progress dialog and the tiles'
 * enabled state, and each failure path shown dismisses the dialog and re-enables the tiles.
 */
package com.rennelix.androidapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.amazonaws.util.Base64;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;
import com.razorpay.Checkout;
import com.razorpay.PayloadHelper;
import com.razorpay.PaymentResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaymentResultListener makes Razorpay Checkout report its outcome back to this
 * activity through onPaymentSuccess and onPaymentError.
 */
public class Subscription extends AppCompatActivity implements PaymentResultListener {
    /**
     * The plan tiles are disabled while a payment is in progress so `type` cannot change before
     * the purchase is recorded. Every cancel or error branch turns them back on.
     */
    private RelativeLayout first, second, third, fourth, fifth;
    private Button bt;
    private AmazonDynamoDBClient dbClient;
    /**
     * uid appears in the local file name, as the DynamoDB key value and as the Firebase child.
     * rkey is the Razorpay key id. orderid chooses the startPayment branch: only the exact string
     * "yes" creates a server-side order first.
     */
    private String uid, rkey, orderid;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * Whole-currency amount. Every request multiplies it by 100 to send the smallest unit, so 49
     * is sent as 4900.
     */
    private int amount;
    /**
     * Selected plan length in days, as a string. It is read when the button is pressed, to pick
     * the product, and again when a payment completes, to compute the end date. Any value other
     * than "7", "30", "90" or "180" is treated as 365.
     */
    private String type;
    /**
     * Both are set on the button press. reviewInfo arrives asynchronously and may still be null
     * when a payment finishes; in that case the screen just closes.
     */
    private ReviewManager manager;
    private ReviewInfo reviewInfo;
    /**
     * Request code used to recognise the PhonePe result in onActivityResult.
     */
    private static int B2B_PG_REQUEST_CODE = 777;

    /**
     * Built in onCreate. Its purchases listener is where every completed Play purchase from
     * launchBillingFlow arrives.
     */
    BillingClient billingClient;

    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Lays content out behind the status bar. The translucent-status flag is cleared so that
        // the transparent colour set next takes effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(Subscription.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        progressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot dismiss it during a payment; each outcome branch
        // dismisses it explicitly.
        progressDialog.setCancelable(false);

        first = findViewById(R.id.first);
        second = findViewById(R.id.second);
        third = findViewById(R.id.third);
        fourth = findViewById(R.id.fourth);
        fifth = findViewById(R.id.fifth);
        bt = findViewById(R.id.btn);
        // Default plan, so pressing the button before tapping any tile buys the 7-day plan.
        type = "7";

        // Preloads Razorpay Checkout so it opens faster when startPayment runs.
        Checkout.preload(getApplicationContext());

        prefs = getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
        // The AWS keys come from the "RenneLix" preferences. When a key is absent, "No" is passed
        // in its place.
        BasicAWSCredentials credentials = new BasicAWSCredentials(prefs.getString("akey", "No"), prefs.getString("skey", "No"));
        dbClient = new AmazonDynamoDBClient(credentials);
        dbClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));

        // permitAll removes StrictMode's main-thread checks. This lets the blocking DynamoDB calls
        // below, the later updateItem calls and the OkHttp execute in startPayment run on the UI
        // thread without raising an exception.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Fetches the item whose key is "1" from table "Normal". The text views and the rkey and
        // orderid fields below read seven attributes from it, so the item must exist and contain
        // all of them.
        Table images = Table.loadTable(dbClient, "Normal");
        Document document = images.getItem(new Primitive("1"));

        // PhonePe must be initialised before getPackageSignature and getImplicitIntent are used,
        // because both report PhonePeInitException otherwise.
        PhonePe.init(getApplicationContext(), PhonePeEnvironment.RELEASE, "YOUR_PHONEPE_MERCHANT_ID","null");

        try {
            // The package signature is only printed to standard output. An initialisation failure
            // is rethrown unchecked, which aborts onCreate.
            String pe = PhonePe.getPackageSignature();
            System.out.println(pe);
        } catch (PhonePeInitException e) {
            throw new RuntimeException(e);
        }

        // Billing result handler. On OK with a list, each purchase goes to verifySubPurchase. On a
        // user cancel or any other code, the same UI reset runs: dismiss the dialog and re-enable
        // all five tiles.
        billingClient = BillingClient.newBuilder(Subscription.this).setListener((billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purch : list) {
                    verifySubPurchase(purch);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                progressDialog.dismiss();
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                fifth.setEnabled(true);
            } else {
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                fifth.setEnabled(true);
                progressDialog.dismiss();
            }
        }).enablePendingPurchases().build();

        // Opens the billing connection. The buy button only becomes visible once setup reports
        // back.
        connect();

        // Falls back to "No name defined" when no uid is stored, and that text then becomes part
        // of the file name and the remote keys.
        uid = prefs.getString("uid", "No name defined");
        File directory = getApplicationContext().getExternalFilesDir(null);
        // Per-user history file in the app's external files directory. When it is missing, an
        // empty JSON object "{}" is written so later reads can parse it. A write failure is only
        // printed.
        File file = new File(directory, "RenneLixUserSubscriptions" + uid + ".json");
        if (!file.exists()) {
            try {
                JSONObject userSubscription = new JSONObject();

                FileWriter writer = new FileWriter(file);
                writer.write(userSubscription.toString());
                writer.close();
            } catch (IOException er) {
                er.printStackTrace();
            }
        }


        // Set up the network to use HttpURLConnection as the HTTP client.
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(cache, network);
        queue.start();

        TextView o7 = findViewById(R.id.aaa1);
        TextView o30 = findViewById(R.id.aaa2);
        TextView o90 = findViewById(R.id.aaa3);
        TextView o180 = findViewById(R.id.aaa4);
        TextView o365 = findViewById(R.id.aaa5);

        // Each price is shown with a rupee sign prefixed to the attribute's string value. The tile
        // handlers below copy this text into the button label.
        o7.setText("₹" + document.get("7 days").asString());
        o30.setText("₹" + document.get("30 days").asString());
        o90.setText("₹" + document.get("90 days").asString());
        o180.setText("₹" + document.get("180 days").asString());
        o365.setText("₹" + document.get("365 days").asString());
        // rkey feeds Checkout.setKeyID. orderid is compared with "yes" in startPayment.
        rkey = document.get("rkey").asString();
        orderid = document.get("orderid").asString();

        // Each tile handler follows the same pattern: set `type`, give this tile the selected
        // background, reset the other four, and relabel the button. If o7 shows "₹49", the button
        // reads "Get 7 Days / ₹49".
        first.setOnClickListener(view -> {
            type = "7";
            first.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
            second.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            third.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fourth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fifth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            bt.setText("Get 7 Days / " + o7.getText().toString());
        });

        // Same pattern for the 30-day plan.
        second.setOnClickListener(view -> {
            type = "30";
            second.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
            first.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            third.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fourth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fifth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            bt.setText("Get 30 Days / " + o30.getText().toString());
        });

        // Same pattern for the 90-day plan.
        third.setOnClickListener(view -> {
            type = "90";
            third.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
            second.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            first.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fourth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fifth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            bt.setText("Get 90 Days / " + o90.getText().toString());
        });

        // Same pattern for the 180-day plan.
        fourth.setOnClickListener(view -> {
            type = "180";
            fourth.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
            second.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            third.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            first.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fifth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            bt.setText("Get 180 Days / " + o180.getText().toString());
        });

        // Same pattern for the 365-day plan.
        fifth.setOnClickListener(view -> {
            type= "365";
            fifth.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
            second.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            third.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            fourth.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            first.setBackground(getResources().getDrawable(R.drawable.sublineborder));
            bt.setText("Get 365 Days / " + o365.getText().toString());
        });

        // A review request is started first so its ReviewInfo can be ready by the time the
        // purchase finishes. The dialog is then shown and the tiles are locked before the
        // asynchronous product query begins.
        bt.setOnClickListener(view -> {
            manager = ReviewManagerFactory.create(Subscription.this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            });
            progressDialog.setTitle("Just A Sec");
            progressDialog.setMessage("Do Not Leave This Page");
            progressDialog.show();
            first.setEnabled(false);
            second.setEnabled(false);
            third.setEnabled(false);
            fourth.setEnabled(false);
            fifth.setEnabled(false);
            // Maps the selected day count to its product lookup. "365" and any unexpected value
            // both fall to getDetails5.
            switch (type) {
                case "7":
                    getDetails1();
                    break;
                case "30":
                    getDetails2();
                    break;
                case "90":
                    getDetails3();
                    break;
                case "180":
                    getDetails4();
                    break;
                default:
                    getDetails5();
                    break;
            }
        });
    }
    
    /**
     * Builds a PhonePe pay-page request and opens it for a result. The JSON payload is
     * Base64-encoded. The checksum is the lowercase hex SHA-256 of that Base64 text, followed by
     * "/pg/v1/pay" and the salt key, with the literal "###1" appended after the hex digest. The
     * outcome comes back in onActivityResult.
     */
    public void startPayment2() throws NoSuchAlgorithmException {

        Calendar startd = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current moment, so the transaction id is the
        // current time.
        startd.add(Calendar.DAY_OF_MONTH, 0);
        Date startdate = startd.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        // Millisecond precision makes two requests from the same user a second apart still get
        // different transaction ids.
        String timestamp = formatter.format(startdate);
        SharedPreferences prefs = getSharedPreferences("RenneLix", MODE_PRIVATE);

        // The payload carries the timestamp as transaction id, uid as user id, the amount
        // multiplied by 100, and the stored phone number ("none" if absent), and asks for the
        // pay-page instrument.
        String data = "{\"merchantId\":\"YOUR_PHONEPE_MERCHANT_ID\",\"merchantTransactionId\":\""+timestamp+"\",\"merchantUserId\":\""+uid+"\",\"amount\":"+amount*100+",\"callbackUrl\":\"https://callback.example/tesst\",\"mobileNumber\":\"" + prefs.getString("usernumber", "none") + "\",\"paymentInstrument\":{\"type\":\"PAY_PAGE\"}}";
        String finalData = Base64.encodeAsString(data.getBytes());
        String next = finalData+"/pg/v1/pay" + "YOUR_PHONEPE_SALT_KEY";

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        StringBuilder signature = new StringBuilder();

        byte[] byteArrayOfInputData = next.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = digest.digest(byteArrayOfInputData);
        // Each digest byte becomes exactly two hex characters; a negative byte such as -1 formats
        // as "ff". The 32-byte digest therefore yields 64 characters.
        for (byte eachByte: bytes) {
            signature.append(String.format("%02x", eachByte));
        }
        signature.append("###1");


        String checksum = signature.toString();

        String request = "/pg/v1/pay";
        B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder()
                .setData(finalData)
                .setChecksum(checksum)
                .setUrl(request)
                .build();
        String packageName = "";
        Intent intent = null;
        try {
            // The intent is started for a result under B2B_PG_REQUEST_CODE. If PhonePe is not
            // initialised, nothing opens and the dialog stays up.
            intent = PhonePe.getImplicitIntent(this, b2BPGRequest, packageName);
            startActivityForResult(intent, B2B_PG_REQUEST_CODE);
        } catch (PhonePeInitException e1) {
            // PhonePe is not initialised; the payment page is not opened
        }

    }

    /**
     * Opens Razorpay Checkout for `amount`. With orderid "yes", it first creates an order by a
     * blocking HTTP POST authorised with the Basic credential from the rkey2 string resource, then
     * opens Checkout with that order id. Otherwise it opens Checkout directly with plain options.
     * The outcome arrives in onPaymentSuccess or onPaymentError.
     */
    public void startPayment() {
        if (orderid.equals("yes")) {
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            final Checkout co = new Checkout();
            co.setKeyID(rkey);
            String x = "Basic " + getApplicationContext().getString(R.string.rkey2);
            // Request body in the smallest currency unit; for amount 49 it is {"amount":
            // 4900,"currency": "INR"}.
            RequestBody body = RequestBody.create(mediaType, "{\"amount\": " + amount * 100 + ",\"currency\": " +
                    "" + "\"INR\"" + "}");
            Request request = new Request.Builder()
                    .url("https://api.razorpay.com/v1/orders")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", x)
                    .build();
            try {
                // execute() blocks the calling thread until the response arrives; this relies on
                // the StrictMode policy set in onCreate.
                Response response = client.newCall(request).execute();
                // On a 2xx reply the body's "id" field becomes the Checkout order id. A non-2xx
                // reply only logs the message and restores the UI.
                if (response.isSuccessful()) {
                    String orderDetails = Objects.requireNonNull(response.body()).string();
                    try {
                        JSONObject jsonObject = new JSONObject(orderDetails);
                        // The helper is built with `amount`, but setAmount below replaces it with
                        // amount multiplied by 100, and the order id is set a second time.
                        PayloadHelper helper = new PayloadHelper("INR", amount, jsonObject.getString("id"));
                        helper.setName("Aaha Flix");
                        helper.setPrefillEmail(prefs.getString("useremail", "No"));
                        helper.setPrefillContact(prefs.getString("usernumber", "No"));
                        helper.setRememberCustomer(true);
                        helper.setHideTopBar(true);
                        helper.setSendSmsHash(true);
                        helper.setAmount(amount * 100);
                        helper.setCurrency("INR");
                        helper.setOrderId(jsonObject.getString("id"));
                        co.open(this, helper.getJson());

                    } catch (JSONException e) {
                        // A malformed order reply shows the parser message as a toast. This branch
                        // does not dismiss the dialog or re-enable the tiles.
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    System.out.println(response.message());
                    progressDialog.dismiss();
                    first.setEnabled(true);
                    second.setEnabled(true);
                    third.setEnabled(true);
                    fourth.setEnabled(true);
                    fifth.setEnabled(true);
                }

            } catch (Exception e) {
                // Network or other failures from the order call also only show a toast, leaving
                // the dialog and the disabled tiles as they are.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Direct checkout without an order. The amount is again multiplied by 100, and
            // payment_capture is requested in the options.
            final Checkout co = new Checkout();
            co.setKeyID(rkey);
            try {
                JSONObject options = new JSONObject();
                options.put("amount", amount * 100);
                options.put("name", "Aaha Flix");
                options.put("currency", "INR");
                options.put("prefill.email", prefs.getString("useremail", "No"));
                options.put("prefill.contact", prefs.getString("usernumber", "No"));
                options.put("payment_capture", true);
                co.open(this, options);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the Play billing connection. Setup completion shows the buy button whatever the
     * result code. A disconnect calls connect again, so the client keeps retrying for as long as
     * the activity lives.
     */
    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                bt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBillingServiceDisconnected() {
                connect();
            }
        });

    }

    /**
     * Looks up the in-app product "a7" and launches the purchase sheet for the first match. The
     * list is expected to hold that one product. A non-OK result is ignored here, so the dialog
     * stays up and the tiles stay disabled.
     */
    private void getDetails1(){
        List<String> skuList = new ArrayList<>();
        skuList.add("a7");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SkuDetails details = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                billingClient.launchBillingFlow(Subscription.this, flowParams);
            }
        });
    }

    /**
     * Same lookup and launch for the product "a30".
     */
    private void getDetails2(){
        List<String> skuList = new ArrayList<>();
        skuList.add("a30");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SkuDetails details = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                billingClient.launchBillingFlow(Subscription.this, flowParams);
            }
        });
    }

    /**
     * Same lookup and launch for the product "a90".
     */
    private void getDetails3(){
        List<String> skuList = new ArrayList<>();
        skuList.add("a90");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SkuDetails details = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                billingClient.launchBillingFlow(Subscription.this, flowParams);
            }
        });
    }

    /**
     * Same lookup and launch for the product "a180".
     */
    private void getDetails4(){
        List<String> skuList = new ArrayList<>();
        skuList.add("a180");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SkuDetails details = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                billingClient.launchBillingFlow(Subscription.this, flowParams);
            }
        });
    }

    /**
     * Same lookup and launch for the product "a365".
     */
    private void getDetails5(){
        List<String> skuList = new ArrayList<>();
        skuList.add("a365");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SkuDetails details = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details).build();
                billingClient.launchBillingFlow(Subscription.this, flowParams);
            }
        });
    }

    /**
     * Consumes the Play purchase so the in-app product can be bought again. Only after consumption
     * reports OK is the plan recorded locally and remotely and the screen closed. A failed
     * consumption restores the tiles and shows "Cancelled".
     */
    void verifySubPurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener onConsumeListener = (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                progressDialog.dismiss();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.add(Calendar.DAY_OF_MONTH, 0);
                String m = "";
                // The end date is the current time plus the plan length, and the label goes into
                // ordertype. For type "30", 30 days are added and the label is "Monthly". Any
                // unlisted type adds 365 days and is labelled "Yearly".
                switch (type) {
                    case "7":
                        end.add(Calendar.DAY_OF_MONTH, 7);
                        m = "Weekly";
                        break;
                    case "30":
                        end.add(Calendar.DAY_OF_MONTH, 30);
                        m = "Monthly";
                        break;
                    case "90":
                        end.add(Calendar.DAY_OF_MONTH, 90);
                        m = "Three Monthly";
                        break;
                    case "180":
                        end.add(Calendar.DAY_OF_MONTH, 180);
                        m = "Six Monthly";
                        break;
                    default:
                        end.add(Calendar.DAY_OF_MONTH, 365);
                        m = "Yearly";
                        break;
                }
                String x = m;
                Date startdate = start.getTime();
                Date enddate = end.getTime();
                // The millisecond timestamp is the key for both the local JSON entry and the
                // Firebase child, so each purchase gets its own entry. The day-month-year strings
                // are what gets stored as dates.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy");
                String timestamp = formatter.format(startdate);
                String endDay = formatter2.format(enddate);
                String startDay = formatter2.format(startdate);
                SharedPreferences sharedPref = getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The "subscription" preference holds the plan's end day in dd-MM-yyyy form. It is
                // replaced on every purchase, not extended.
                editor.remove("subscription");
                editor.putString("subscription", endDay);
                editor.apply();
                File directory = getApplicationContext().getExternalFilesDir(null);
                String fileName = "RenneLixUserSubscriptions" + uid + ".json";
                File file = new File(directory, fileName);
                FileReader reader = null;
                try {
                    // Reads the whole history file, adds an entry keyed by the timestamp whose
                    // name holds the start day and whose id holds the end day, and rewrites the
                    // file. Read, parse or write errors are only printed, and the remote updates
                    // below still run.
                    reader = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = bufferedReader.readLine();
                    while (line != null) {
                        stringBuilder.append(line).append("\n");
                        line = bufferedReader.readLine();
                    }
                    bufferedReader.close();
                    String jsonString = stringBuilder.toString();
                    JSONObject json = new JSONObject(jsonString);
                    JSONObject newCredits = new JSONObject();
                    JSONArray strings = new JSONArray();
                    try {
                        newCredits.put("name", "Subscription Started On " + startDay);
                        newCredits.put("id", endDay);
                        json.put(timestamp, newCredits);
                        strings.put(newCredits);
                        FileWriter writer = new FileWriter(file);
                        writer.write(json.toString());
                        writer.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException | JSONException ex) {
                    ex.printStackTrace();
                }

                // Updates the "users" item whose "details" key is uid with the start and end days,
                // the purchase token, the order id and the plan label. The call is blocking.
                UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                        .withTableName("users")
                        .addKeyEntry("details", new AttributeValue().withS(uid))
                        .addAttributeUpdatesEntry("startdate", new AttributeValueUpdate().withValue(new AttributeValue().withS(startDay)))
                        .addAttributeUpdatesEntry("enddate", new AttributeValueUpdate().withValue(new AttributeValue().withS(endDay)))
                        .addAttributeUpdatesEntry("token", new AttributeValueUpdate().withValue(new AttributeValue().withS(purchase.getPurchaseToken())))
                        .addAttributeUpdatesEntry("orderid", new AttributeValueUpdate().withValue(new AttributeValue().withS(purchase.getOrderId())))
                        .addAttributeUpdatesEntry("ordertype", new AttributeValueUpdate().withValue(new AttributeValue().withS(x)));
                UpdateItemResult updateResponse = dbClient.updateItem(updateItemRequest);
                System.out.println(updateResponse);
                // The same purchase is also written under Users/uid/Subscriptions/timestamp as a
                // SubsAdapter object.
                DatabaseReference mDatabase = FirebaseDatabase.getInstance("https://your-project-default-rtdb.asia-southeast1.firebasedatabase.app/").getReference().child("Users").child(uid);
                SubsAdapter adapter = new SubsAdapter(startDay, endDay, purchase.getOrderId(), x);
                mDatabase.child("Subscriptions").child(timestamp).setValue(adapter);

                progressDialog.dismiss();

                // If a review was prepared, the activity finishes only after the review flow
                // completes. runOnUiThread makes sure finish runs on the main thread.
                if (manager != null && reviewInfo != null) {
                    Task<Void> flow = manager.launchReviewFlow(Subscription.this, reviewInfo);
                    flow.addOnCompleteListener(task -> runOnUiThread(Subscription.this::finish));
                } else {
                    finish();
                }

            } else {
                progressDialog.dismiss();
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                fifth.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_LONG).show();
            }
        };
        // Starts consumption; the listener above runs with the result.
        billingClient.consumeAsync(consumeParams, onConsumeListener);
    }

    /**
     * Sets or clears only the given bits in the window's flags and then reapplies the attributes.
     * Passing FLAG_TRANSLUCENT_STATUS with on false clears just that bit and keeps the others.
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

    @Override
    protected void onResume() {
        super.onResume();

        // On each resume, looks up owned purchases of the SUBS type. Those that are PURCHASED but
        // not yet acknowledged go through verifySubPurchase again, which consumes and records
        // them.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purch : list) {
                    if (purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purch.isAcknowledged()) {
                        verifySubPurchase(purch);
                    }
                }
            }
        });
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onPaymentSuccess(String s) {
        progressDialog.dismiss();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 0);
        String m = "";
        // Same day-count mapping as in verifySubPurchase; an unlisted type becomes 365 days,
        // "Yearly".
        switch (type) {
            case "7":
                end.add(Calendar.DAY_OF_MONTH, 7);
                m = "Weekly";
                break;
            case "30":
                end.add(Calendar.DAY_OF_MONTH, 30);
                m = "Monthly";
                break;
            case "90":
                end.add(Calendar.DAY_OF_MONTH, 90);
                m = "Three Monthly";
                break;
            case "180":
                end.add(Calendar.DAY_OF_MONTH, 180);
                m = "Six Monthly";
                break;
            default:
                end.add(Calendar.DAY_OF_MONTH, 365);
                m = "Yearly";
                break;
        }
        String x = m;
        Date startdate = start.getTime();
        Date enddate = end.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy");
        String timestamp = formatter.format(startdate);
        String endDay = formatter2.format(enddate);
        String startDay = formatter2.format(startdate);
        SharedPreferences sharedPref = getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Overwrites the stored end day, as in the Play path.
        editor.remove("subscription");
        editor.putString("subscription", endDay);
        editor.apply();
        File directory = getApplicationContext().getExternalFilesDir(null);
        String fileName = "RenneLixUserSubscriptions" + uid + ".json";
        File file = new File(directory, fileName);
        FileReader reader = null;
        // Same read, append and rewrite of the per-user history file. Failures are only printed.
        try {
            reader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            String jsonString = stringBuilder.toString();
            JSONObject json = new JSONObject(jsonString);
            JSONObject newCredits = new JSONObject();
            JSONArray strings = new JSONArray();
            try {
                newCredits.put("name", "Subscription Started On " + startDay);
                newCredits.put("id", endDay);
                json.put(timestamp, newCredits);
                strings.put(newCredits);
                FileWriter writer = new FileWriter(file);
                writer.write(json.toString());
                writer.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }

        // Same "users" update as the Play path, except that the token attribute is not written.
        UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                .withTableName("users")
                .addKeyEntry("details", new AttributeValue().withS(uid))
                .addAttributeUpdatesEntry("startdate", new AttributeValueUpdate().withValue(new AttributeValue().withS(startDay)))
                .addAttributeUpdatesEntry("enddate", new AttributeValueUpdate().withValue(new AttributeValue().withS(endDay)))
                .addAttributeUpdatesEntry("orderid", new AttributeValueUpdate().withValue(new AttributeValue().withS(s)))
                .addAttributeUpdatesEntry("ordertype", new AttributeValueUpdate().withValue(new AttributeValue().withS(x)));
        UpdateItemResult updateResponse = dbClient.updateItem(updateItemRequest);
        System.out.println(updateResponse);
        // Mirrors the record into Firebase under the timestamp key.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance("https://your-project-default-rtdb.asia-southeast1.firebasedatabase.app/").getReference().child("Users").child(uid);
        SubsAdapter adapter = new SubsAdapter(startDay, endDay, s, x);
        mDatabase.child("Subscriptions").child(timestamp).setValue(adapter);

        progressDialog.dismiss();

        // Waits for the review flow if one is ready; otherwise closes immediately.
        if (manager != null && reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(Subscription.this, reviewInfo);
            flow.addOnCompleteListener(task -> runOnUiThread(Subscription.this::finish));
        } else {
            finish();
        }

    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onPaymentError(int i, String s) {
        progressDialog.dismiss();
        first.setEnabled(true);
        second.setEnabled(true);
        third.setEnabled(true);
        fourth.setEnabled(true);
        fifth.setEnabled(true);
        Toast.makeText(getApplicationContext(), "Payment Failed", Toast.LENGTH_LONG).show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PhonePe request code is handled. A non-OK result resets the UI. RESULT_OK
        // changes nothing here: no plan is recorded and the dialog stays visible.
        if(requestCode == B2B_PG_REQUEST_CODE){
            if(resultCode != RESULT_OK) {
                progressDialog.dismiss();
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                fifth.setEnabled(true);
            }
        }
    }
}
