/*
 * Lists the signed-in user's subscriptions from a JSON file in the app's external files directory,
 * named after the uid held in shared preferences. Each value of the file's top-level object must
 * be an object with "name" and "id"; these become MovieAdapter entries shown through a
 * SubscriptionAdapter. A missing file or an empty object shows an empty-state image, a message and
 * a "now" view that opens the Subscription screen. onResume repeats onCreate's load, so the list
 * matches the file on every return to this screen.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubscriptions extends AppCompatActivity {
    private RecyclerView subscriptionList;
    /**
     * Visible only in the empty state; a tap opens the Subscription screen.
     */
    private TextView now;
    /**
     * Empty-state message; only the empty branch of onResume sets its text.
     */
    private TextView emptyMessage;
    private ImageView emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscriptions);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(MySubscriptions.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        now = findViewById(R.id.now);
        emptyMessage = findViewById(R.id.tt);
        emptyImage = findViewById(R.id.ii);
        subscriptionList = findViewById(R.id.r1);

        // Reverse layout with stack-from-end puts the first entry at the bottom and the last at
        // the top: entries A, B, C show C first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        subscriptionList.setLayoutManager(layoutManager);
        SharedPreferences sp = this.getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
        // With no stored uid the name becomes "RenneLixUserSubscriptionsNo name defined.json",
        // which normally doesn't exist, so the empty state shows.
        String id = sp.getString("uid", "No name defined");
        File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, "RenneLixUserSubscriptions" + id + ".json");
        if (file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                // A newline is appended after every line, including the last; the JSON parser
                // ignores that trailing whitespace.
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                String response = stringBuilder.toString();
                // Throws JSONException when the text is not a JSON object; the catch below only
                // prints it.
                JSONObject json = new JSONObject(response);
                Iterator<String> keysItr = json.keys();
                JSONArray array = new JSONArray();
                // Keeps only the values; keys are dropped, and list order follows the order
                // json.keys() returns.
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    array.put(json.get(key));
                }
                // Example: {"a":{"name":"X","id":"7"}} yields one entry, shows the list and hides
                // the image, message and "now".
                if (array.length() > 0) {
                    emptyImage.setVisibility(View.INVISIBLE);
                    emptyMessage.setText("");
                    List<MovieAdapter> movieAdapterList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A value that isn't an object, or lacks "name" or "id", throws; the list
                        // is then not replaced at all.
                        JSONObject obj = array.getJSONObject(i);
                        MovieAdapter movieAdapter = new MovieAdapter();
                        movieAdapter.name = obj.getString("name");
                        movieAdapter.id = obj.getString("id");
                        movieAdapterList.add(movieAdapter);
                    }
                    SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(this, movieAdapterList);
                    subscriptionList.setAdapter(subscriptionAdapter);
                    subscriptionList.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.INVISIBLE);
                    now.setVisibility(View.INVISIBLE);
                } else {
                    subscriptionList.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    now.setVisibility(View.VISIBLE);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No file yet: the empty state shows with whatever text the message view already
            // holds.
            now.setVisibility(View.VISIBLE);
            subscriptionList.setVisibility(View.INVISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
        now.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), Subscription.class));
        });
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on each return from another screen, reloading the file so
        // new subscriptions appear.
        super.onResume();
        SharedPreferences sp = this.getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
        String id = sp.getString("uid", "No name defined");
        File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, "RenneLixUserSubscriptions" + id + ".json");
        if (file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                String response = stringBuilder.toString();
                JSONObject json = new JSONObject(response);
                Iterator<String> keysItr = json.keys();
                JSONArray array = new JSONArray();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    array.put(json.get(key));
                }
                if (array.length() > 0) {
                    emptyImage.setVisibility(View.INVISIBLE);
                    emptyMessage.setText("");
                    List<MovieAdapter> movieAdapterList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MovieAdapter movieAdapter = new MovieAdapter();
                        movieAdapter.name = obj.getString("name");
                        movieAdapter.id = obj.getString("id");
                        movieAdapterList.add(movieAdapter);
                    }
                    SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(this, movieAdapterList);
                    subscriptionList.setAdapter(subscriptionAdapter);
                    subscriptionList.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.INVISIBLE);
                    now.setVisibility(View.INVISIBLE);
                } else {
                    subscriptionList.setVisibility(View.INVISIBLE);
                    emptyImage.setVisibility(View.VISIBLE);
                    // Sets the empty message here, unlike the matching branch of onCreate.
                    emptyMessage.setText("You Have No Subscriptions Yet");
                    emptyMessage.setVisibility(View.VISIBLE);
                    now.setVisibility(View.VISIBLE);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            now.setVisibility(View.VISIBLE);
            subscriptionList.setVisibility(View.INVISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same bit logic as LoginActivity.setWindowFlag: on ORs the bits into the flags, off clears
     * only those bits, and setAttributes applies the result.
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
