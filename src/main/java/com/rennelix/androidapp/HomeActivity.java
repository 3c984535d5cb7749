/*
 * Builds the home screen. It reads the user's uid from the RenneLix preferences, creates a
 * DynamoDB client kept in a static field, and then splits work between two background threads and
 * the main thread. One thread refreshes the cached subscription state and writes app and OS
 * version details to the users and PhoneNumbers tables. The other thread scans eight content
 * tables and passes the lists to setupRows on the main thread, which fills the rows and starts the
 * banner timer that onDestroy cancels. Meanwhile the main thread sets the row layouts, asks for an
 * in-app update and the notification permission, and fills the recents row from a per-user JSON
 * file.
 */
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

    /**
     * Assigned in every onCreate and replaced each time a Home screen is created. Both background
     * threads started there use it.
     */
    public static AmazonDynamoDBClient dbClient;

    private ProgressBar progressBar;

    /**
     * Created in setupRows once the rows arrive and cancelled in onDestroy. It stays null if the
     * activity is destroyed before setupRows runs.
     */
    private Timer bannerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // LAYOUT_FULLSCREEN lets the content draw behind the status bar. LAYOUT_STABLE keeps the
        // insets the layout sees fixed while the system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The translucent-status flag is cleared first because a window with that flag ignores
        // setStatusBarColor, so the transparent colour on the next line would not take effect.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        SharedPreferences pref1 = getSharedPreferences("RenneLix", MODE_PRIVATE);

        // When no uid is stored, this literal default becomes both the DynamoDB key and part of
        // the recents and favourites file names, e.g. No name definedRecents2.json.
        String uid = pref1.getString("uid", "No name defined");

        progressBar = findViewById(R.id.progress);

        RecyclerView r1 = findViewById(R.id.r1);
        RecyclerView r2 = findViewById(R.id.r2);
        RecyclerView r3 = findViewById(R.id.r3);
        RecyclerView r4 = findViewById(R.id.r4);
        RecyclerView r5 = findViewById(R.id.r5);
        RecyclerView r6 = findViewById(R.id.r6);
        RecyclerView r7 = findViewById(R.id.r7);
        RecyclerView r8 = findViewById(R.id.r8);
        RecyclerView recentsRow = findViewById(R.id.rrr);

        SharedPreferences.Editor editor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();

        // The access and secret key strings come from string resources and are copied into the
        // shared preferences, then read back below to build the credentials.
        String skey = getApplicationContext().getString(R.string.skey);
        String akey = getApplicationContext().getString(R.string.akey);

        editor.putString("skey", skey);
        editor.putString("akey", akey);

        editor.apply();

        SharedPreferences sharedPreferences = getSharedPreferences("RenneLix", MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk later, so these
        // reads already see the values put just above. No is returned only if a key is absent.
        String keyID = sharedPreferences.getString("akey", "No");
        String keySECRET = sharedPreferences.getString("skey", "No");
        BasicAWSCredentials credentials = new BasicAWSCredentials(keyID, keySECRET);

        dbClient = new AmazonDynamoDBClient(credentials);
        // The client is bound to the AP_SOUTH_1 region, so every table named in this class is
        // looked up there.
        dbClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));

        // permitAll turns off StrictMode's thread checks for the calling thread, here the main
        // thread, so blocking disk or network work on it is neither reported nor stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // the database calls run off the main thread, which they would freeze
        new Thread(() -> {

        // The value is the marker nope, the missing-key default, or a cached dd-MM-yyyy end date.
        // Only the first two lead to a lookup in the users table; a cached date is checked
        // locally.
        String savedSub = sharedPreferences.getString("subscription", "No name defined");

        if (savedSub.equals("nope") | savedSub.equals("No name defined")) {

            Table users = Table.loadTable(dbClient, "users");
            // The item is fetched with the uid as its key. A missing item or a missing enddate
            // attribute both fall through to the nope branch further down.
            Document user = users.getItem(new Primitive(uid));

            if (user != null && user.get("enddate") != null) {
                String enddate = Objects.requireNonNull(user.get("enddate")).asString();

                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

                long diff;
                long diffDays;
                try {
                    // The end date parses to midnight at the start of that day, and DAYS.convert
                    // truncates toward zero. An end 36 hours ahead gives 129,600,000 ms, which is
                    // 1 day, so the date is stored. An end 20 hours ahead gives 0 days and is
                    // marked nope.
                    diff = Objects.requireNonNull(df.parse(enddate)).getTime() - c.getTime();
                    diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                    if (diffDays > 0) {
                        //still valid
                        SharedPreferences.Editor subscriptionEditor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                        subscriptionEditor.remove("subscription");
                        // Caching the end date makes later launches take the local branch below
                        // and skip the table lookup until the date lapses.
                        subscriptionEditor.putString("subscription", enddate);
                        subscriptionEditor.apply();


                    } else {
                        //no longer valid
                        SharedPreferences.Editor subscriptionEditor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                        subscriptionEditor.remove("subscription");
                        subscriptionEditor.putString("subscription", "nope");
                        subscriptionEditor.apply();

                    }
                } catch (ParseException e) {
                    // An enddate that is not in dd-MM-yyyy form leaves the saved subscription
                    // value unchanged.
                    e.printStackTrace();
                }
            } else {

                // No user item or no enddate attribute: the user is recorded as unsubscribed.
                SharedPreferences.Editor subscriptionEditor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                subscriptionEditor.remove("subscription");
                subscriptionEditor.putString("subscription", "nope");
                subscriptionEditor.apply();

            }

        } else {

            Date c  = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");


            long diff;
            long diffDays;
            try {
                diff = Objects.requireNonNull(df.parse(savedSub)).getTime() - c.getTime();
                diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                // Only a negative whole-day count clears the cache, so a date less than a full day
                // past (20 hours gives 0 days after truncation) is still kept.
                if (diffDays < 0) {
                    //no longer valid
                    SharedPreferences.Editor subscriptionEditor = getSharedPreferences("RenneLix", MODE_PRIVATE).edit();
                    subscriptionEditor.remove("subscription");
                    subscriptionEditor.putString("subscription", "nope");
                    subscriptionEditor.apply();
                }
            } catch (ParseException e) {
                // A cached value that does not parse stays in place, so this branch runs again on
                // every launch.
                e.printStackTrace();
            }

        }

        try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionCode is the integer build number, and it is written below as, for
                // example, Android - 42.
                String version = String.valueOf(pInfo.versionCode);

            // The users item is keyed by the details attribute holding the uid. With no action
            // set, each AttributeValueUpdate replaces that attribute's value.
            UpdateItemRequest updateItemRequest = new UpdateItemRequest()
                        .withTableName("users")
                        .addKeyEntry("details", new AttributeValue().withS(sharedPreferences.getString("uid", "no")))
                        .addAttributeUpdatesEntry("app_version", new AttributeValueUpdate()
                                .withValue(new AttributeValue().withS("Android - " + version)))
                        .addAttributeUpdatesEntry("os_version", new AttributeValueUpdate()
                                .withValue(new AttributeValue().withS("Android - " + Build.VERSION.RELEASE)));

            UpdateItemResult updateresult = dbClient.updateItem(updateItemRequest);

            System.out.println(updateresult);

            // Links the saved phone number to the uid in PhoneNumbers. With no saved usernumber,
            // the key becomes the string no.
            UpdateItemRequest updateItemRequest1 = new UpdateItemRequest()
                    .withTableName("PhoneNumbers")
                    .addKeyEntry("details", new AttributeValue().withS(sharedPreferences.getString("usernumber", "no")))
                    .addAttributeUpdatesEntry("uid", new AttributeValueUpdate()
                            .withValue(new AttributeValue().withS(sharedPreferences.getString("uid", "no"))));

            UpdateItemResult updateresult1 = dbClient.updateItem(updateItemRequest1);

            System.out.println(updateresult1);


        } catch (PackageManager.NameNotFoundException e) {
            // Only getPackageInfo throws this checked exception, and it does so before either
            // update request is built, so neither table is written in that case.
            e.printStackTrace();
        }
        }).start();


        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // The Play update check is asynchronous, and this listener runs only when the query
        // succeeds.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // An IMMEDIATE flow takes over the screen until the update finishes. The
                    // result comes back with request code 2.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, 2);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });


        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!notificationPermissionGranted())
            {
                //Calling method to give permission to Action
                requestNotificationPermission();
            }
        }

        SnapHelper snapHelper = new PagerSnapHelper();
        // PagerSnapHelper makes each fling in the banner row stop on a single item, and the timer
        // in setupRows then advances one item at a time.
        snapHelper.attachToRecyclerView(r1);

        // Kept in a local so that setupRows and its timer can read the banner row's visible
        // positions.
        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        r1.setLayoutManager(bannerLayoutManager);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        // reverseLayout lays items out in reverse adapter order. The same setup repeats for r4,
        // r5, r6 and the recents row, while r3, r7 and r8 keep normal order.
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
        recentsRow.setLayoutManager(layoutManagerRecents);

        new Thread(() -> {
        // The scans run one after another on this thread, and all rows are handed over together
        // after the last scan finishes.
        List<MovieAdapter> movList = new ArrayList<>();

        ScanRequest scanRequest = new ScanRequest().withTableName("banners");

        // Each scan is a single call, so the rows hold the items of the first page DynamoDB
        // returns, which is at most 1 MB.
        ScanResult result = dbClient.scan(scanRequest);

        for (Map<String, AttributeValue> item : result.getItems()){

            MovieAdapter list = new MovieAdapter();
            // AttributeValue.toString renders a string attribute as {S: value,}, and stripping
            // those pieces leaves the bare value, e.g. {S: abc.jpg,} becomes abc.jpg. Banners read
            // image2 while the other tables read image. An item lacking the image attribute or id
            // makes requireNonNull throw on this thread.
            String image = Objects.requireNonNull(item.get("image2")).toString().replace("{S: ", "").replace(",}", "");
            String id = Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image);
            list.setId(id);

            movList.add(list);

        }

        List<MovieAdapter> movies2 = new ArrayList<>();

        // Latest fills r2. The later scans fill r3 to r8 in this order: Trending, Most,
        // Collection, Originals, Horror, Specials.
        ScanRequest scanRequest2 = new ScanRequest().withTableName("Latest");

        ScanResult result2 = dbClient.scan(scanRequest2);


        for (Map<String, AttributeValue> item : result2.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image2 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id2= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image2);
            list.setId(id2);

            movies2.add(list);


        }

        List<MovieAdapter> movies3 = new ArrayList<>();

        ScanRequest scanRequest3 = new ScanRequest().withTableName("Trending");

        ScanResult result3 = dbClient.scan(scanRequest3);


        for (Map<String, AttributeValue> item : result3.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image3 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id3= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image3);
            list.setId(id3);

            movies3.add(list);


        }

        List<MovieAdapter> movies4 = new ArrayList<>();

        ScanRequest scanRequest4 = new ScanRequest().withTableName("Most");

        ScanResult result4 = dbClient.scan(scanRequest4);


        for (Map<String, AttributeValue> item : result4.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image4 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id4= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image4);
            list.setId(id4);

            movies4.add(list);


        }

        List<MovieAdapter> movies5 = new ArrayList<>();

        ScanRequest scanRequest5 = new ScanRequest().withTableName("Collection");

        ScanResult result5 = dbClient.scan(scanRequest5);


        for (Map<String, AttributeValue> item : result5.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image5 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id5= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image5);
            list.setId(id5);

            movies5.add(list);


        }

        List<MovieAdapter> movies6 = new ArrayList<>();

        ScanRequest scanRequest6 = new ScanRequest().withTableName("Originals");

        ScanResult result6 = dbClient.scan(scanRequest6);


        for (Map<String, AttributeValue> item : result6.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image6 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id6= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image6);
            list.setId(id6);

            movies6.add(list);


        }

        List<MovieAdapter> movies7 = new ArrayList<>();

        ScanRequest scanRequest7 = new ScanRequest().withTableName("Horror");

        ScanResult result7 = dbClient.scan(scanRequest7);


        for (Map<String, AttributeValue> item : result7.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image7 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id7= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image7);
            list.setId(id7);

            movies7.add(list);


        }

        List<MovieAdapter> movies8 = new ArrayList<>();

        ScanRequest scanRequest8 = new ScanRequest().withTableName("Specials");

        ScanResult result8 = dbClient.scan(scanRequest8);


        for (Map<String, AttributeValue> item : result8.getItems()){

            MovieAdapter list = new MovieAdapter();
            String image8 = Objects.requireNonNull(item.get("image")).toString().replace("{S: ", "").replace(",}", "");
            String id8= Objects.requireNonNull(item.get("id")).toString().replace("{S: ", "").replace(",}", "");
            list.setImage(image8);
            list.setId(id8);

            movies8.add(list);


        }

        // Adapters must be attached on the main thread, so the eight lists cross over here
        // together with the views and the banner layout manager.
        runOnUiThread(() -> setupRows(movList, r1, bannerLayoutManager, movies2, movies3, movies4, movies5,
                movies6, movies7, movies8, r2, r3, r4, r5, r6,r7,r8));
        }).start();

        // The title view cc is shown together with the recents row rrr.
        TextView recentsTitle = findViewById(R.id.cc);

        // Both files live in the app's external files directory and are named by uid, so each uid
        // on the device gets its own recents and favourites.
        File recents = new File(getApplicationContext().getExternalFilesDir(null), uid  + "Recents2.json");
        File favs = new File(getApplicationContext().getExternalFilesDir(null), uid + "Favourites2.json");

        // An empty object, which serializes as {}, used only to seed new files.
        JSONObject jsonObject = new JSONObject();

        if (recents.exists()) {
            try {

                FileReader fileReader = new FileReader(recents);

                BufferedReader reader = new BufferedReader(fileReader);
                StringBuilder builder = new StringBuilder();
                // The whole file is read line by line into one string before parsing. The added
                // newlines are only whitespace to the JSON parser.
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line).append("\n");
                    line = reader.readLine();
                }
                reader.close();

                String result1 = builder.toString();

                JSONObject jo = new JSONObject(result1);

                // The file is an object whose values are the recent items. Keys are ignored, and
                // values are taken in the order keys() returns them.
                Iterator<String> stringIterator = jo.keys();
                JSONArray recentItems = new JSONArray();

                while (stringIterator.hasNext()) {
                    String s = stringIterator.next();

                    recentItems.put(jo.get(s));

                }

                // An empty {} file leaves the recents row and its title as the layout defines
                // them.
                if(recentItems.length() > 0) {

                    recentsRow.setVisibility(View.VISIBLE);
                    recentsTitle.setVisibility(View.VISIBLE);

                    List<MovieAdapter> movies = new ArrayList<>();
                    for(int loop = 0; loop < recentItems.length(); loop++) {
                        // Each value must be an object with image and id strings. Anything else
                        // throws JSONException, which is caught below after the row was already
                        // made visible but before its adapter is set.
                        JSONObject jo2 = recentItems.getJSONObject(loop);
                        MovieAdapter movie = new MovieAdapter();
                        movie.image = jo2.getString("image");
                        movie.id = jo2.getString("id");
                        movies.add(movie);
                    }

                    recentsRow.setAdapter(new HomeClickAdapter2(HomeActivity.this,  movies));

                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        } else {

            try {
                // When there is no recents file for this uid, both files are written holding {},
                // so the next launch finds an empty recents object.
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

        ImageView search = findViewById(R.id.search);
        ImageView favourites = findViewById(R.id.fav);
        ImageView person = findViewById(R.id.person);

        search.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            // CategoriesActivity serves both search and favourites, and this type extra is the
            // string that selects which one.
            intent.putExtra("type", "Search Aaha Flix");
            startActivity(intent);
        });

        person.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), Profile.class);
            startActivity(intent);
        });

        favourites.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            intent.putExtra("type", "My Favourites");
            startActivity(intent);
        });

    }

    /**
     * Runs on the main thread once all eight scans finish. The banner list goes to r1, and movies2
     * to movies8 go to r2 to r8 in that order.
     */
    private void setupRows(List<MovieAdapter> movies, RecyclerView r1, LinearLayoutManager bannerLayoutManager, List<MovieAdapter> movies2,
                           List<MovieAdapter> movies3, List<MovieAdapter> movies4, List<MovieAdapter> movies5,
                           List<MovieAdapter> movies6, List<MovieAdapter> movies7, List<MovieAdapter> movies8, RecyclerView r2,
                           RecyclerView r3, RecyclerView r4, RecyclerView r5, RecyclerView r6, RecyclerView r7, RecyclerView r8) {

        // a Home closed before its rows arrived starts no timer that nothing would cancel
        if (isDestroyed()) {
            return;
        }

        // Kept as a local so that the timer task can read the banner count on each tick.
        HomeClickAdapter mAdapter = new HomeClickAdapter(HomeActivity.this, movies);
        r1.setAdapter(mAdapter);

        // A Timer runs its task on its own background thread. Delay 0 makes the first tick run at
        // once, with later ticks every 5000 ms.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // the banner row is scrolled on the main thread
                runOnUiThread(() -> {
                // Example with 4 banners: when the last fully visible position is 1, the row
                // scrolls to 2; when it is 3, which equals count-1, the row wraps to 0. While no
                // item is fully visible the position is -1 (NO_POSITION), which is below count-1,
                // so the row scrolls to -1+1 = 0.
                if (bannerLayoutManager.findLastCompletelyVisibleItemPosition() < (mAdapter.getItemCount() - 1)) {
                    bannerLayoutManager.smoothScrollToPosition(r1, new RecyclerView.State(), bannerLayoutManager.findLastCompletelyVisibleItemPosition() + 1);
                } else if (bannerLayoutManager.findLastCompletelyVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
                    bannerLayoutManager.smoothScrollToPosition(r1, new RecyclerView.State(), 0);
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
        // Cancelling stops further ticks from scrolling a row whose activity is gone.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        super.onDestroy();
    }

    private boolean notificationPermissionGranted() {
        // Starts as granted, so below API 33, where this permission is not requested at runtime,
        // the method returns true.
        int permissionResult = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), POST_NOTIFICATIONS);
        }
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestNotificationPermission() {
        // Creating String Array with Permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 12 is the request code returned to the permission result callback. The request is
            // asynchronous and does not block onCreate.
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]
                    {
                            POST_NOTIFICATIONS
                    }, 12);
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags and reapplies them. For example,
     * flags 0b1100 with bits 0b0100 and on set to false give 0b1000, and other flags keep their
     * values.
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
