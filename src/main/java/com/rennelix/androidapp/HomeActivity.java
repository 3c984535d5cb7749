package com.rennelix.androidapp;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    public static AmazonDynamoDBClient dbClient;

    private ProgressBar progressBar;

    private Timer bannerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        SharedPreferences pref1 = getSharedPreferences("RenneLix", MODE_PRIVATE);

        String restoredText = pref1.getString("uid", "No name defined");

        progressBar = (ProgressBar) findViewById(R.id.progress);

        RecyclerView r1 = (RecyclerView) findViewById(R.id.r1);
        RecyclerView r2 = (RecyclerView) findViewById(R.id.r2);
        RecyclerView r3 = (RecyclerView) findViewById(R.id.r3);
        RecyclerView r4 = (RecyclerView) findViewById(R.id.r4);
        RecyclerView r5 = (RecyclerView) findViewById(R.id.r5);
        RecyclerView r6 = (RecyclerView) findViewById(R.id.r6);
        RecyclerView r7 = (RecyclerView) findViewById(R.id.r7);
        RecyclerView r8 = (RecyclerView) findViewById(R.id.r8);
        RecyclerView rr = (RecyclerView) findViewById(R.id.rrr);

        SharedPreferences.Editor editor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();

        String skey = getApplicationContext().getString(R.string.skey);
        String akey = getApplicationContext().getString(R.string.akey);

        editor.putString("skey", skey);
        editor.putString("akey", akey);

        editor.apply();

        SharedPreferences sharedPreferences = getSharedPreferences("RenneLix", MODE_PRIVATE);
        String keyID = sharedPreferences.getString("akey", "No");
        String keySECRET = sharedPreferences.getString("skey", "No");
        BasicAWSCredentials credentialsProvider = new BasicAWSCredentials(keyID, keySECRET);

        dbClient = new AmazonDynamoDBClient(credentialsProvider);
        dbClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // the database calls run off the main thread, which they would freeze
        new Thread(() -> {
        SharedPreferences sharedPreferencesWhat5 = getSharedPreferences("RenneLix", MODE_PRIVATE);

        String savedSub = sharedPreferencesWhat5.getString("subscription", "No name defined");

        if (savedSub.equals("nope") | savedSub.equals("No name defined")) {

            Table tb1 = Table.loadTable(dbClient, "users");
            Document docjo = tb1.getItem(new Primitive(restoredText));

            if (docjo != null && docjo.get("enddate") != null) {
                String enddate = Objects.requireNonNull(docjo.get("enddate")).asString();

                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

                long diff;
                long diffDays;
                try {
                    diff = Objects.requireNonNull(df.parse(enddate)).getTime() - c.getTime();
                    diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                    if (diffDays > 0) {
                        //still valid
                        SharedPreferences.Editor editor123 = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                        editor123.remove("subscription");
                        editor123.putString("subscription", enddate);
                        editor123.apply();


                    } else {
                        //no longer valid
                        SharedPreferences.Editor editor124 = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                        editor124.remove("subscription");
                        editor124.putString("subscription", "nope");
                        editor124.apply();

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {

                SharedPreferences.Editor editor1234 = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                editor1234.remove("subscription");
                editor1234.putString("subscription", "nope");
                editor1234.apply();

            }

        } else {

            Date c  = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");


            long diff;
            long diffDays;
            try {
                diff = Objects.requireNonNull(df.parse(savedSub)).getTime() - c.getTime();
                diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if (diffDays < 0) {
                    //no longer valid
                    SharedPreferences.Editor editor12 = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                    editor12.remove("subscription");
                    editor12.putString("subscription", "nope");
                    editor12.apply();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = String.valueOf(pInfo.versionCode);

            UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                        .withTableName("users")
                        .addKeyEntry("details", new AttributeValue().withS(sharedPreferences.getString("uid", "no")))
                        .addAttributeUpdatesEntry("app_version", new AttributeValueUpdate()
                                .withValue(new AttributeValue().withS("Android - " + version)))
                        .addAttributeUpdatesEntry("os_version", new AttributeValueUpdate()
                                .withValue(new AttributeValue().withS("Android - " + Build.VERSION.RELEASE)));

            UpdateItemResult updateresult = dbClient.updateItem(updateItemRequest);

            System.out.println(updateresult);

            UpdateItemRequest updateItemRequest1 = new UpdateItemRequest()
                    .withTableName("PhoneNumbers")
                    .addKeyEntry("details", new AttributeValue().withS(sharedPreferences.getString("usernumber", "no")))
                    .addAttributeUpdatesEntry("uid", new AttributeValueUpdate()
                            .withValue(new AttributeValue().withS(sharedPreferences.getString("uid", "no"))));

            UpdateItemResult updateresult1 = dbClient.updateItem(updateItemRequest1);

            System.out.println(updateresult1);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        }).start();


        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, 2);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!CheckingPermissionIsEnabledOrNot())
            {
                //Calling method to give permission to Action
                RequestMultiplePermission();
            }
        }

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(r1);

        LinearLayoutManager layoutmnager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        r1.setLayoutManager(layoutmnager);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManager2.setReverseLayout(true);
        layoutManager2.setStackFromEnd(true);
        r2.setLayoutManager(layoutManager2);
        r3.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManager4.setReverseLayout(true);
        layoutManager4.setStackFromEnd(true);
        r4.setLayoutManager(layoutManager4);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManager5.setReverseLayout(true);
        layoutManager5.setStackFromEnd(true);
        r5.setLayoutManager(layoutManager5);
        LinearLayoutManager layoutManager6 = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManager6.setReverseLayout(true);
        layoutManager6.setStackFromEnd(true);
        r6.setLayoutManager(layoutManager6);
        r7.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        r8.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        LinearLayoutManager layoutManagerRecents = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        layoutManagerRecents.setReverseLayout(true);
        layoutManagerRecents.setStackFromEnd(true);
        rr.setLayoutManager(layoutManagerRecents);

        new Thread(() -> {
        List<MovieAdapter> movList = new ArrayList<>();

        ScanRequest scanRequest = new ScanRequest().withTableName("banners");

        ScanResult result = dbClient.scan(scanRequest);

        for (Map<String, AttributeValue> item : result.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image = Objects.requireNonNull(item.get("image2")).toString().replace("{S: ", "").replace(",}", "");
            String id = Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image);
            list.setId(id);

            movList.add(list);

        }

        List<MovieAdapter> movies2 = new ArrayList<>();

        ScanRequest scanRequest2 = new ScanRequest().withTableName("Latest");

        ScanResult result2 = dbClient.scan(scanRequest2);


        for (Map<String, AttributeValue> item : result2.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image2 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name2= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image2);
            list.setId(name2);

            movies2.add(list);


        }

        List<MovieAdapter> movies3 = new ArrayList<>();

        ScanRequest scanRequest3 = new ScanRequest().withTableName("Trending");

        ScanResult result3 = dbClient.scan(scanRequest3);


        for (Map<String, AttributeValue> item : result3.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image3 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name3= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image3);
            list.setId(name3);

            movies3.add(list);


        }

        List<MovieAdapter> movies4 = new ArrayList<>();

        ScanRequest scanRequest4 = new ScanRequest().withTableName("Most");

        ScanResult result4 = dbClient.scan(scanRequest4);


        for (Map<String, AttributeValue> item : result4.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image4 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name4= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image4);
            list.setId(name4);

            movies4.add(list);


        }

        List<MovieAdapter> movies5 = new ArrayList<>();

        ScanRequest scanRequest5 = new ScanRequest().withTableName("Collection");

        ScanResult result5 = dbClient.scan(scanRequest5);


        for (Map<String, AttributeValue> item : result5.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image5 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name5= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image5);
            list.setId(name5);

            movies5.add(list);


        }

        List<MovieAdapter> movies6 = new ArrayList<>();

        ScanRequest scanRequest6 = new ScanRequest().withTableName("Originals");

        ScanResult result6 = dbClient.scan(scanRequest6);


        for (Map<String, AttributeValue> item : result6.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image6 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name6= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image6);
            list.setId(name6);

            movies6.add(list);


        }

        List<MovieAdapter> movies7 = new ArrayList<>();

        ScanRequest scanRequest7 = new ScanRequest().withTableName("Horror");

        ScanResult result7 = dbClient.scan(scanRequest7);


        for (Map<String, AttributeValue> item : result7.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image7 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name7= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image7);
            list.setId(name7);

            movies7.add(list);


        }

        List<MovieAdapter> movies8 = new ArrayList<>();

        ScanRequest scanRequest8 = new ScanRequest().withTableName("Specials");

        ScanResult result8 = dbClient.scan(scanRequest8);


        for (Map<String, AttributeValue> item : result8.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image8 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String name8= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image8);
            list.setId(name8);

            movies8.add(list);


        }

        runOnUiThread(() -> setupRows(movList, r1, layoutmnager, movies2, movies3, movies4, movies5,
                movies6, movies7, movies8, r2, r3, r4, r5, r6,r7,r8));
        }).start();

        TextView cc = (TextView) findViewById(R.id.cc);

        File recents = new File(getApplicationContext().getExternalFilesDir(null), restoredText  + "Recents2.json");
        File favs = new File(getApplicationContext().getExternalFilesDir(null), restoredText + "Favourites2.json");

        JSONObject jsonObject = new JSONObject();

        if (recents.exists()) {
            try {

                FileReader fileReader = new FileReader(recents);

                BufferedReader reader = new BufferedReader(fileReader);
                StringBuilder builder = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line).append("\n");
                    line = reader.readLine();
                }
                reader.close();

                String result1 = builder.toString();

                JSONObject jo = new JSONObject(result1);

                Iterator<String> stringIterator = jo.keys();
                JSONArray sortedJsonArray = new JSONArray();

                while (stringIterator.hasNext()) {
                    String s = stringIterator.next();

                    sortedJsonArray.put(jo.get(s));

                }

                if(sortedJsonArray.length() > 0) {

                    rr.setVisibility(View.VISIBLE);
                    cc.setVisibility(View.VISIBLE);

                    List<MovieAdapter> movie = new ArrayList<>();
                    for(int loop = 0; loop < sortedJsonArray.length(); loop++) {
                        JSONObject jo2 = sortedJsonArray.getJSONObject(loop);
                        MovieAdapter movie1 = new MovieAdapter();
                        movie1.image = jo2.getString("image");
                        movie1.id = jo2.getString("id");
                        movie.add(movie1);
                    }

                    rr.setAdapter(new HomeClickAdapter2(HomeActivity.this,  movie));

                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        } else {

            try {
                FileWriter fileWriter = new FileWriter(recents);
                fileWriter.write(jsonObject.toString());
                fileWriter.close();
                FileWriter fileWriter1 = new FileWriter(favs);
                fileWriter1.write(jsonObject.toString());
                fileWriter1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        ImageView imageView = (ImageView) findViewById(R.id.search);
        ImageView imageView2 = (ImageView) findViewById(R.id.fav);
        ImageView imageView4 = (ImageView) findViewById(R.id.person);

        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            intent.putExtra("type", "Search Aaha Flix");
            startActivity(intent);
        });

        imageView4.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), Profile.class);
            startActivity(intent);
        });

        imageView2.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            intent.putExtra("type", "My Favourites");
            startActivity(intent);
        });

    }

    private void setupRows(List<MovieAdapter> movies, RecyclerView r1, LinearLayoutManager layoutmnager, List<MovieAdapter> movies2,
                           List<MovieAdapter> movies3, List<MovieAdapter> movies4, List<MovieAdapter> movies5,
                           List<MovieAdapter> movies6, List<MovieAdapter> movies7, List<MovieAdapter> movies8, RecyclerView r2,
                           RecyclerView r3, RecyclerView r4, RecyclerView r5, RecyclerView r6, RecyclerView r7, RecyclerView r8) {

        // a Home closed before its rows arrived starts no timer that nothing would cancel
        if (isDestroyed()) {
            return;
        }

        HomeClickAdapter mAdapter = new HomeClickAdapter(HomeActivity.this, movies);
        r1.setAdapter(mAdapter);

        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // the banner row is scrolled on the main thread
                runOnUiThread(() -> {
                if (layoutmnager.findLastCompletelyVisibleItemPosition() < (mAdapter.getItemCount() - 1)) {
                    layoutmnager.smoothScrollToPosition(r1, new RecyclerView.State(), layoutmnager.findLastCompletelyVisibleItemPosition() + 1);
                } else if (layoutmnager.findLastCompletelyVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
                    layoutmnager.smoothScrollToPosition(r1, new RecyclerView.State(), 0);
                }
                });
            }
        }, 0, 5000);

        HomeClickAdapter2 mAdapter2 = new HomeClickAdapter2(HomeActivity.this, movies2);
        HomeClickAdapter2 mAdapter3 = new HomeClickAdapter2(HomeActivity.this, movies3);
        HomeClickAdapter2 mAdapter4 = new HomeClickAdapter2(HomeActivity.this, movies4);
        HomeClickAdapter2 mAdapter5 = new HomeClickAdapter2(HomeActivity.this, movies5);
        HomeClickAdapter2 mAdapter6 = new HomeClickAdapter2(HomeActivity.this, movies6);
        HomeClickAdapter2 mAdapter7 = new HomeClickAdapter2(HomeActivity.this, movies7);
        HomeClickAdapter2 mAdapter8 = new HomeClickAdapter2(HomeActivity.this, movies8);

        r2.setAdapter(mAdapter2);
        r3.setAdapter(mAdapter3);
        r4.setAdapter(mAdapter4);
        r5.setAdapter(mAdapter5);
        r6.setAdapter(mAdapter6);
        r7.setAdapter(mAdapter7);
        r8.setAdapter(mAdapter8);

    }

    @Override
    protected void onDestroy() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        super.onDestroy();
    }

    private boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = 0;
        if (Build.VERSION.SDK_INT >= 33) {
            FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), POST_NOTIFICATIONS);
        }
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]
                    {
                            POST_NOTIFICATIONS
                    }, 12);
        }
    }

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
