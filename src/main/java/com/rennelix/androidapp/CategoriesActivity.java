/*
 * Lists titles by name in a grid and opens Description for a tapped one. titles holds every
 * candidate; show(query) rebuilds shown and the grid adapter together from it, so a grid position
 * is also an index into shown. In search mode titles is filled once in onCreate from a scan of the
 * content table; in favourites mode onResume fills it from the per-user JSON file each time the
 * screen returns. The empty-state label appears whenever nothing matches.
 */
package com.rennelix.androidapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists titles by name: "My Favourites" lists the favourites file that Description keeps, and
 * "Search Aaha Flix" lists the titles of the content table whose name holds the typed text. A tap
 * opens Description with the title's id.
 */
public class CategoriesActivity extends AppCompatActivity {

    /**
     * Every title this screen can list, before any filter.
     */
    private final List<MovieAdapter> titles = new ArrayList<>();
    /**
     * The titles now in the grid, in grid order; kept parallel to adapter so a click position
     * picks the right id.
     */
    private final List<MovieAdapter> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;
    /**
     * The heading text from the caller; it also picks the mode, since only the exact text "My
     * Favourites" switches to the file-backed list.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        HomeActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Throws if the intent carries no extras; a missing "type" key leaves type null, which
        // falls through to search mode.
        type = Objects.requireNonNull(getIntent().getExtras()).getString("type");
        TextView heading = findViewById(R.id.t1);
        heading.setText(type);
        EditText search = findViewById(R.id.search);
        empty = findViewById(R.id.tt);
        GridView grid = findViewById(R.id.r1);

        // Each cell inflates R.layout.grid and writes its string into that layout's R.id.name
        // view.
        adapter = new ArrayAdapter<>(this, R.layout.grid, R.id.name, new ArrayList<>());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), Description.class);
            // Reads shown, not titles: with query "kite" over [Alpha, Paper Kites], position 0 is
            // Paper Kites, the first match.
            intent.putExtra("id", shown.get(position).id);
            startActivity(intent);
        });

        // Favourites mode stops here; onResume, which runs after onCreate, loads and shows the
        // list.
        if ("My Favourites".equals(type)) {
            search.setVisibility(View.GONE);
            return;
        }

        // database calls below run on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ScanResult result = HomeActivity.dbClient.scan(new ScanRequest().withTableName("content"));
        for (Map<String, AttributeValue> item : result.getItems()) {
            // Items lacking a name or id attribute are skipped, so each listed title has both;
            // their values are read as strings with getS.
            if (item.get("name") == null || item.get("id") == null) {
                continue;
            }
            MovieAdapter title = new MovieAdapter();
            title.setName(item.get("name").getS());
            title.setId(item.get("id").getS());
            titles.add(title);
        }
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again from the full titles list on every edit, so deleting characters
                // widens the results.
                show(s.toString());
            }
        });
        // Shows every title at first, since every name contains the empty string.
        show("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Description may have changed the favourites while this screen was behind it.
        if ("My Favourites".equals(type)) {
            // Cleared first so repeated resumes do not stack duplicate copies of the favourites.
            titles.clear();
            SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
            // The stored user id prefixes the file name; with no stored id the fallback text
            // becomes the prefix.
            String uid = sh.getString("uid", "No name defined");
            // The file lives in the app-specific external files directory; if it is absent the
            // list stays empty.
            File f = new File(getApplicationContext().getExternalFilesDir(null), uid + "Favourites2.json");
            if (f.exists()) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = bufferedReader.readLine();
                    while (line != null) {
                        stringBuilder.append(line).append("\n");
                        line = bufferedReader.readLine();
                    }
                    bufferedReader.close();
                    // The file is one JSON object keyed by title id, each value holding at least
                    // name and id, for example {"7":{"name":"...","id":"7"}}.
                    JSONObject favourites = new JSONObject(stringBuilder.toString());
                    Iterator<String> keys = favourites.keys();
                    while (keys.hasNext()) {
                        JSONObject favourite = favourites.getJSONObject(keys.next());
                        MovieAdapter title = new MovieAdapter();
                        title.setName(favourite.getString("name"));
                        title.setId(favourite.getString("id"));
                        titles.add(title);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when the file is absent, so the grid clears and the empty label shows.
            show("");
        }
    }

    private void show(String query) {
        shown.clear();
        adapter.clear();
        // The query is trimmed and both sides are lower-cased with Locale.ROOT, so " KITE "
        // matches "Paper Kites".
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (MovieAdapter title : titles) {
            if (title.name.toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(title);
                adapter.add(title.name);
            }
        }
        empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
