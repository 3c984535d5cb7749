/*
 * shows one title picked by the "id" extra: a worker thread fetches its item from the "content"
 * DynamoDB table, and the main thread fills in the text, banner, cast, language and episode lists
 * and plays chosen streams in an ExoPlayer with custom controls. Favourites and recently played
 * titles are JSON objects keyed by title id, kept in two per-user files under the app's external
 * files directory. onResume sets activeSubscription from a stored end date, and the episode click
 * handler reads it to either play or open the subscription screen. playVideo is the one place a
 * stream is added to the player; it attaches the state listener that drives the spinner, the end
 * time, the seek bar range and the next-episode button, while updateTimeTask ticks the elapsed
 * time once a second.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Description extends AppCompatActivity {

    /**
     * the activity's one player, built in onCreate and released in onBackPressed and onDestroy, so
     * nothing may touch it after those
     */
    private SimpleExoPlayer simpleExoPlayer;

    /**
     * playPause carries a tag, "pause" or "play", naming what the next tap will do; the click
     * handler branches on the tag, not on the player's state
     */
    private ImageView banner, playPause;

    /**
     * in-memory copies of the favourites and recents files; each key is a title id whose value
     * holds name, image and id, and every change rewrites the whole file from these objects
     */
    private JSONObject favObj,recents;
    /**
     * the title's episodes in database order; episodenumber indexes into this list, and so do the
     * next button and the end-of-playback check
     */
    List<MovieAdapter> data = new ArrayList<>();
    /**
     * activeSubscription is "yes" or "no", set in onResume; playertype stays "Trailer" until a
     * language or episode is played and then becomes "Movie", which turns on the end-of-episode
     * handling; image is the poster link saved with favourites and recents, set once the database
     * item arrives
     */
    private String activeSubscription,videoLink,playertype="Trailer",image;
    private TextView name,starttime,endtime,videoTitle;
    /**
     * zero-based index into data of the episode now playing, taken from the episode id minus one,
     * so id "3" gives 2
     */
    private int episodenumber;

    /**
     * created in onCreate on the main thread, so updateTimeTask runs on the main thread and may
     * touch views
     */
    private Handler timeHandler;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private Button next;
    /**
     * null until the database item arrives and the episode list is built; the next button reuses
     * it so that "next" plays exactly as a tap in the list would
     */
    private EpisodesAdapter.OnItemClickListener episodeClick;
    /**
     * kept so playVideo can remove the previous listener before adding a new one
     */
    private Player.Listener stateListener;

    private RelativeLayout controlView;
    private final static Handler handler = new Handler();



    /**
     * turns the player position into whole seconds and shows it as h:mm:ss, or as mm:ss under an
     * hour, e.g. 3725 s gives hours 1, remainder 125, mins 2, secs 5, so "1:02:05", and 125 s
     * gives "02:05"; the seek bar also counts in seconds, matching the seconds max set when the
     * stream is ready
     */
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            if(simpleExoPlayer != null) {
                int cpos = (int) simpleExoPlayer.getCurrentPosition() / 1000;
                int hours = cpos / 3600;
                int remainder = cpos - hours * 3600;
                int mins = remainder / 60;
                remainder = remainder - mins * 60;
                int secs = remainder;
                String start;
                if(hours > 0){
                    start = String.format(Locale.getDefault(),"%d:%02d:%02d", hours, mins, secs);
                }
                else {
                    start = String.format(Locale.getDefault(),"%02d:%02d", mins, secs);
                }
                starttime.setText(start);
                seekBar.setProgress((int) simpleExoPlayer.getCurrentPosition() / 1000);
                // reposting keeps the tick alive until removeCallbacks stops it, either while the
                // seek bar is dragged or in onDestroy
                timeHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        // lets the layout draw under the status bar; the translucent-status flag is cleared
        // because a status bar colour has no effect while it is set
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(Description.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays;
        // FLAG_KEEP_SCREEN_ON stops the screen from sleeping while this window shows
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
        // uid prefixes the names of the favourites and recents files; when no uid is stored, the
        // default string becomes the prefix
        String uid = sh.getString("uid", "No name defined");

        // permitAll lets the file reads and writes this activity does on the main thread run
        // without StrictMode penalties
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // throws if the activity is started with no extras; the id is the database key and also
        // the key in the favourites and recents objects
        String idfromintent = Objects.requireNonNull(getIntent().getExtras()).getString("id");

        timeHandler = new Handler();

        progressBar =findViewById(R.id.progress);
        RelativeLayout playerArea = findViewById(R.id.rel1);
        starttime = findViewById(R.id.starttime);
        episodenumber = 0;
        endtime = findViewById(R.id.endtime);
        seekBar = findViewById(R.id.seek);
        videoTitle = findViewById(R.id.videotitle);


        PlayerView playerView = findViewById(R.id.videoplayer);
        controlView=findViewById(R.id.controlsView);

        // one selector, shared with the quality buttons, which rebuild its parameters; it starts
        // from the defaults
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext());
        trackSelector.setParameters(
                trackSelector.buildUponParameters().build()
        );
        simpleExoPlayer = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        playerView.setPlayer(simpleExoPlayer);


        name = findViewById(R.id.name);
        Button b1 = findViewById(R.id.b1);
        Button b2 = findViewById(R.id.b2);
        RecyclerView moreLikeThis = findViewById(R.id.r3);
        RecyclerView languageRec = findViewById(R.id.langrec);
        next = findViewById(R.id.nextep);

        moreLikeThis.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        Button favouriteButton = findViewById(R.id.fav);


        playPause = findViewById(R.id.playpause);
        ImageButton languages =  findViewById(R.id.languages);
        ImageButton resolution =  findViewById(R.id.resolution);
        playPause.setTag("pause");

        TextView low = findViewById(R.id.low);
        TextView medium = findViewById(R.id.medium);
        TextView high = findViewById(R.id.high);
        RelativeLayout resolutionlayout= findViewById(R.id.resolrel);


        // each quality choice caps the video bitrate (1, 4 or 6 Mbit/s) and forces the highest
        // bitrate that meets the cap, so the selector locks onto that track instead of adapting;
        // it then marks the chosen label, resets the other two and hides the menu and controls
        low.setOnClickListener(view -> {
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(1000000)
                            .setForceHighestSupportedBitrate(true)
                            .build()
            );
            low.setTextColor(Color.parseColor("#FFC90C"));
            medium.setTextColor(Color.parseColor("#FFFFFF"));
            high.setTextColor(Color.parseColor("#FFFFFF"));
            resolutionlayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.INVISIBLE);
        });
        medium.setOnClickListener(view -> {
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(4000000)
                            .setForceHighestSupportedBitrate(true)
                            .build()
            );
            medium.setTextColor(Color.parseColor("#FFC90C"));
            low.setTextColor(Color.parseColor("#FFFFFF"));
            high.setTextColor(Color.parseColor("#FFFFFF"));
            resolutionlayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.INVISIBLE);
        });
        high.setOnClickListener(view -> {
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setMaxVideoBitrate(6000000)
                            .setForceHighestSupportedBitrate(true)
                            .build()
            );
            high.setTextColor(Color.parseColor("#FFC90C"));
            medium.setTextColor(Color.parseColor("#FFFFFF"));
            low.setTextColor(Color.parseColor("#FFFFFF"));
            resolutionlayout.setVisibility(View.INVISIBLE);
            controlView.setVisibility(View.INVISIBLE);
        });

        // hands the episode after the current one to the list's click handler; the state listener
        // shows this button only when data holds a later episode
        next.setOnClickListener(view -> {
            next.setVisibility(View.INVISIBLE);
            episodeClick.onItemClick(data.get(episodenumber + 1));
        });


        playPause.setOnClickListener(view -> {
            if(playPause.getTag().equals("pause")){
                playPause.setImageResource(R.drawable.ic_round_play_circle_outline_24);
                playPause.setTag("play");
                simpleExoPlayer.pause();
            }
            else{
                playPause.setImageResource(R.drawable.ic_round_pause_circle_outline_24);
                playPause.setTag("pause");
                simpleExoPlayer.play();
            }
        });

            // both start empty, and the empty object is also what gets written when the files are
            // made
            favObj = new JSONObject();
            recents = new JSONObject();
            File path = getApplicationContext().getExternalFilesDir(null);
            File f = new File(path,uid+"Favourites2.json" );
            File f2 = new File(path,uid+"Recents2.json" );

            // when the recents file is missing, both files are written as "{}" from the empty
            // favObj, so the favourites read below finds a file to parse
            if(!f2.exists()){
                try{
                    FileWriter writer = new FileWriter(f2);
                    writer.write(favObj.toString());
                    writer.close();
                    FileWriter writer2 = new FileWriter(f);
                    writer2.write(favObj.toString());
                    writer2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // reads the whole favourites file into favObj and sets the button's tag to "yes" or
            // "no" by whether this title's id is a key; the click handler depends on that tag
            try {
                FileReader reader = new FileReader(f);
                BufferedReader bufferedReader = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();

                String line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                favObj = new JSONObject(stringBuilder.toString());
                if(favObj.has(idfromintent)){
                    favouriteButton.setBackgroundResource(R.drawable.favfull);
                    favouriteButton.setTag("yes");
                }
                else{
                    favouriteButton.setBackgroundResource(R.drawable.sublineborder);
                    favouriteButton.setTag("no");
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // adding stores name, image and id under the title id; removing drops the key; either
            // way the full object is written back and the tag and background flip to match
            favouriteButton.setOnClickListener(view -> {
                if(favouriteButton.getTag().equals("no")){
                    JSONObject favourite = new JSONObject();
                    try {
                        favourite.put("name", name.getText().toString());
                        favourite.put("image", image);
                        favourite.put("id", idfromintent);
                        favObj.put(idfromintent, favourite);
                        FileWriter writer = new FileWriter(f);
                        writer.write(favObj.toString());
                        writer.close();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    favouriteButton.setBackgroundResource(R.drawable.favfull);
                    favouriteButton.setTag("yes");
                }
                else{
                    favObj.remove(idfromintent);
                    try {
                        FileWriter writer = new FileWriter(f);
                        writer.write(favObj.toString());
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    favouriteButton.setBackgroundResource(R.drawable.sublineborder);
                    favouriteButton.setTag("no");
                }
            });

        RelativeLayout langrel = findViewById(R.id.langrel);

        ImageView forward = findViewById(R.id.forward);
        ImageView backward = findViewById(R.id.rewind);

        // skip ten seconds forward or back by seeking from the current position in milliseconds
        forward.setOnClickListener(view -> simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition()+10000));
        backward.setOnClickListener(view -> simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition()-10000));

        // a tap on the video shows the controls; a tap on the controls hides them along with both
        // pop-up menus
        playerArea.setOnClickListener(view -> controlView.setVisibility(View.VISIBLE));
        controlView.setOnClickListener(view -> {
            controlView.setVisibility(View.INVISIBLE);
            langrel.setVisibility(View.INVISIBLE);
            resolutionlayout.setVisibility(View.INVISIBLE);
        });

        ImageButton fullsreen =  findViewById(R.id.fullsreen);

        RelativeLayout videorel = findViewById(R.id.videorel);

        // two tabs: b2 shows the more-like-this grid, b1 hides it, and each highlights itself
        // while clearing the other's background
        b1.setOnClickListener(view -> {
            b1.setBackgroundResource(R.drawable.favfull);
            b2.setBackgroundColor(0);
            moreLikeThis.setVisibility(View.INVISIBLE);
        });
        b2.setOnClickListener(view -> {
            b2.setBackgroundResource(R.drawable.favfull);
            b1.setBackgroundColor(0);
            moreLikeThis.setVisibility(View.VISIBLE);
        });



        languages.setOnClickListener(view -> {
            langrel.setVisibility(View.VISIBLE);
        });
        resolution.setOnClickListener(view -> {
            resolutionlayout.setVisibility(View.VISIBLE);
        });
        fullsreen.setTag("normal");
        // toggles by tag: "full" locks landscape, hides the status and navigation bars in sticky
        // immersive mode and lets the video container fill its parent; "normal" locks portrait and
        // sets the container to 240 dp in pixels, e.g. 720 px at density 3.0
        fullsreen.setOnClickListener(view -> {
            if(fullsreen.getTag().equals("normal")) {
                fullsreen.setTag("full");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                videorel.setLayoutParams(params);
            }
            else{
                fullsreen.setTag("normal");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                int fullscreen_height_px = (int) (240 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,fullscreen_height_px);
                videorel.setLayoutParams(params);
            }
        });

        banner=findViewById(R.id.banner);


        RecyclerView cast = findViewById(R.id.r1);
        // cast and episodes scroll sideways; the language menu is a vertical list
        cast.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        RecyclerView eps = findViewById(R.id.r2);
        eps.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));


        languageRec.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));


        // the database calls run off the main thread, which they would freeze; what they bring is shown on it
        new Thread(() -> {
        // blocking network calls, fetching the item whose hash key is the title id
        Table clients = Table.loadTable(HomeActivity.dbClient, "content");
        Document fromget = clients.getItem(new Primitive(idfromintent));

        // every attribute read with requireNonNull must be present on the item or this throws;
        // castimages is the only optional list
        runOnUiThread(() -> {
        String title =Objects.requireNonNull(fromget.get("name")).asString();
        // kept in a field because the favourites and recents entries store it later
        image =Objects.requireNonNull(fromget.get("image")).asString();
        String totaltime =Objects.requireNonNull(fromget.get("duration")).asString();
        String des =Objects.requireNonNull(fromget.get("des")).asString();
        String genre =Objects.requireNonNull(fromget.get("type")).asString();
        String lang =Objects.requireNonNull(fromget.get("languages")).asString();

        name.setText(title);
        TextView genretime =  findViewById(R.id.genretime);
        genretime.setText(genre+" | "+totaltime);
        TextView description =  findViewById(R.id.description);
        description.setText(des);
        TextView language =  findViewById(R.id.lang);
        language.setText(lang);
        // the spinner goes away once the details are on screen
        progressBar.setVisibility(View.INVISIBLE);

        String bannerImage =Objects.requireNonNull(fromget.get("banner")).asString();

        Glide.with(getApplicationContext()).load(bannerImage).into(banner);

        List<MovieAdapter> castimages = new ArrayList<>();

        // cast comes as two comma-separated strings read in parallel, so entry o of the names
        // pairs with entry o of the images, e.g. "a.jpg,b.jpg" and "Ann,Bo" give two members; the
        // count comes from the images, so the names need at least as many entries
        if(fromget.get("castimages")!=null) {

            String castimages2 = Objects.requireNonNull(fromget.get("castimages")).asString();
            String castnames = Objects.requireNonNull(fromget.get("castnames")).asString();


            String[] imagesarr = castimages2.split(",");
            String[] namesarr = castnames.split(",");

            List<String> imagesa = Arrays.asList(imagesarr);
            List<String> namesa = Arrays.asList(namesarr);

            for(int o=0;o<imagesa.size();o++){
                MovieAdapter member = new MovieAdapter();
                member.setImage(imagesa.get(o));
                member.setName(namesa.get(o));
                castimages.add(member);
            }
            CastAdapter castAdapter = new CastAdapter(Description.this, castimages);
            cast.setAdapter(castAdapter);
        }


        List<MovieAdapter> languages2 = new ArrayList<>();

        // languages are parallel comma-separated names and links; the count comes from the names
        String languagesnames = Objects.requireNonNull(fromget.get("langname")).asString();
        String languageslinks =Objects.requireNonNull(fromget.get("langlink")).asString();

        String[] languagesnames2 = languagesnames.split(",");
        String[] languageslinks2 = languageslinks.split(",");

        List<String> languagesnames3 = Arrays.asList(languagesnames2);
        List<String> languageslinks3 = Arrays.asList(languageslinks2);

        for(int o=0;o<languagesnames3.size();o++){
            MovieAdapter languageItem = new MovieAdapter();
            languageItem.setName(languagesnames3.get(o));
            languageItem.setLink(languageslinks3.get(o));
            languages2.add(languageItem);
        }
        // picking a language clears the player, stores the link, shows the language and quality
        // buttons and the spinner, switches playertype to "Movie" and hides the menu before
        // playVideo loads the stream
        LanguageAdapter languageAdapter = new LanguageAdapter(Description.this, languages2, item -> {
            simpleExoPlayer.pause();
            simpleExoPlayer.removeMediaItem(0);
            simpleExoPlayer.seekTo(0);
            videoLink = item.link;
            languages.setVisibility(View.VISIBLE);
            resolution.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            playertype="Movie";
            langrel.setVisibility(View.INVISIBLE);
            playVideo(videoLink);
        });
        languageRec.setAdapter(languageAdapter);





        // not a copy: episodes is the same list as data, so the adapter, the next button and the
        // state listener all see the same entries
        List<MovieAdapter> episodes = data;

        String epimages =Objects.requireNonNull(fromget.get("epimage")).asString();
        String epnames =Objects.requireNonNull(fromget.get("epname")).asString();
        String epids =Objects.requireNonNull(fromget.get("epid")).asString();
        String eplinks =Objects.requireNonNull(fromget.get("eplink")).asString();
        String epavailables =Objects.requireNonNull(fromget.get("epavailable")).asString();

        // five parallel lists, counted by the images; each id is read as a one-based position,
        // because episodenumber is id minus one and indexes data
        String[] epimages2 = epimages.split(",");
        String[] epnames2 = epnames.split(",");
        String[] epids2 = epids.split(",");
        String[] eplinks2 = eplinks.split(",");
        String[] epavailables2 = epavailables.split(",");

        List<String> epimages3 = Arrays.asList(epimages2);
        List<String> epnames3 = Arrays.asList(epnames2);
        List<String> epids3 = Arrays.asList(epids2);
        List<String> eplinks3 = Arrays.asList(eplinks2);
        List<String> epavailables3 = Arrays.asList(epavailables2);

        for(int o=0;o<epimages3.size();o++){
            MovieAdapter episode = new MovieAdapter();
            episode.setImage(epimages3.get(o));
            episode.setName(epnames3.get(o));
            episode.setId(epids3.get(o));
            episode.setLink(eplinks3.get(o));
            episode.setAvailable(epavailables3.get(o));
            episodes.add(episode);
        }

        // relies on activeSubscription, which onResume sets before any tap can land; subscribed
        // users get the player cleared and the episode's link, title and index stored, and
        // non-subscribers see the controls with a play icon while the subscription screen opens
        episodeClick = item -> {
            if(activeSubscription.equals("yes") ) {
                simpleExoPlayer.pause();
                simpleExoPlayer.removeMediaItem(0);
                simpleExoPlayer.seekTo(0);
                videoLink = item.link;
                videoTitle.setText(item.name);
                episodenumber = Integer.parseInt(item.id) - 1;
                // an episode marked unavailable only shows a toast, leaving the player already
                // emptied above
                if(item.available.equals("no")){
                    Toast.makeText(getApplicationContext(),"Coming Soon",Toast.LENGTH_LONG).show();
                }
                else {
                    languages.setVisibility(View.VISIBLE);
                    resolution.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    playertype = "Movie";
                    // the file is re-read on each play, and the title id is added only if it is
                    // absent, so the recents entry is per title rather than per episode and a
                    // series appears once
                    try {
                        FileReader reader2 = new FileReader(f2);
                        BufferedReader bufferedReader2 = new BufferedReader(reader2);
                        StringBuilder stringBuilder2 = new StringBuilder();
                        String line2 = bufferedReader2.readLine();
                        while (line2 != null) {
                            stringBuilder2.append(line2).append("\n");
                            line2 = bufferedReader2.readLine();
                        }
                        bufferedReader2.close();
                        recents = new JSONObject(stringBuilder2.toString());
                        if (!recents.has(idfromintent)) {
                            JSONObject recent = new JSONObject();
                            recent.put("name", name.getText().toString());
                            recent.put("image", image);
                            recent.put("id", idfromintent);


                            try {
                                recents.put(idfromintent, recent);
                                FileWriter writer2 = new FileWriter(f2);
                                writer2.write(recents.toString());
                                writer2.close();
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    playVideo(videoLink);
                }
            }
            else{
                controlView.setVisibility(View.VISIBLE);
                playPause.setTag("play");
                playPause.setImageResource(R.drawable.ic_round_play_circle_outline_24);
                startActivity(new Intent(getApplicationContext(),Subscription.class));
            }
        };
        EpisodesAdapter episodesAdapter = new EpisodesAdapter(Description.this, episodes, episodeClick);
        eps.setAdapter(episodesAdapter);
        });


        // builds the more-like-this grid from the items of a single scan call on the same table,
        // keeping only each item's image and id
        List<MovieAdapter> profilelist = new ArrayList<>();
        ScanRequest scanRequest = new ScanRequest().withTableName("content");
        ScanResult result =HomeActivity.dbClient.scan(scanRequest);

        for (Map<String, AttributeValue> item : result.getItems()){

            MovieAdapter movie = new MovieAdapter();

            // strip the "{S: ...,}" wrapper of AttributeValue.toString()
            String pimage =Objects.requireNonNull(item.get("image")).toString().replace("{S: ","").replace(",}","");
            // same unwrapping as the image, e.g. "{S: 42,}" becomes "42"
            String pid =Objects.requireNonNull(item.get("id")).toString().replace("{S: ","").replace(",}","");

            movie.setImage(pimage);
            movie.setId(pid);
            profilelist.add(movie);

        }
        // adapters must be set on the main thread, so the finished list is handed over here
        runOnUiThread(() -> {
            ProfileAdapter profileadapter= new ProfileAdapter(Description.this, profilelist);
            moreLikeThis.setAdapter(profileadapter);
        });
        }).start();


        // dragging pauses the tick so it cannot move the thumb under the finger; on release the
        // player seeks to the bar's seconds times 1000 ms and the tick restarts; onProgressChanged
        // stays empty, so a drag seeks only when it ends
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                timeHandler.removeCallbacks(updateTimeTask);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                timeHandler.removeCallbacks(updateTimeTask);
                simpleExoPlayer.seekTo(seekBar.getProgress() * 1000L);

                updateProgressBar();

            }
        });

    }


    /**
     * starts the tick after 100 ms instead of a full second, so the labels catch up quickly after
     * a seek or start
     */
    private void updateProgressBar() {
        timeHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * loads one stream and starts it; when the controls are showing, the player is stopped,
     * emptied and rewound first, otherwise the item is just appended; then it prepares, plays,
     * hides the controls and swaps in a fresh state listener
     */
    private void playVideo(String videolink) {

        controlView.setClickable(true);
        banner.setVisibility(View.INVISIBLE);

        Uri uri = Uri.parse(videolink);
        runOnUiThread(() -> {

            // a new stream hides any next button left from the last episode's end
            next.setVisibility(View.INVISIBLE);
            if(controlView.getVisibility()==View.VISIBLE){
                simpleExoPlayer.pause();
                simpleExoPlayer.removeMediaItem(0);
                simpleExoPlayer.seekTo(0);
                MediaItem mediaItem = MediaItem.fromUri(uri);
                simpleExoPlayer.addMediaItem(mediaItem);
            }
            else{
                MediaItem mediaItem = MediaItem.fromUri(uri);
                simpleExoPlayer.addMediaItem(mediaItem);
            }

                updateProgressBar();
                progressBar.setVisibility(View.INVISIBLE);
                simpleExoPlayer.prepare();
                simpleExoPlayer.play();
                controlView.setVisibility(View.INVISIBLE);
                // one listener at a time, or each start would handle each state change once more
                if (stateListener != null) {
                    simpleExoPlayer.removeListener(stateListener);
                }
                stateListener = new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // at the end of a non-trailer stream the next button shows only when a
                        // later episode exists, e.g. with 5 episodes index 3 shows it since 3 < 4,
                        // while index 4 hides it; a trailer end skips this, but every end shows
                        // the controls
                        if (playbackState == Player.STATE_ENDED) {
                            if (!playertype.equals("Trailer")) {
                                if(data.size()>1 && episodenumber<data.size()-1){
                                    next.setVisibility(View.VISIBLE);
                                    simpleExoPlayer.pause();
                                    simpleExoPlayer.removeMediaItem(0);
                                    simpleExoPlayer.seekTo(0);
                                }
                                else{
                                    next.setVisibility(View.INVISIBLE);
                                }
                            }
                            controlView.setVisibility(View.VISIBLE);
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (playbackState == Player.STATE_READY) {
                            progressBar.setVisibility(View.INVISIBLE);


                            // duration in ms turned into whole seconds for the seek bar max and
                            // the end label, e.g. 5400000 ms is 5400 s, giving hours 1, mins 30,
                            // secs 0, so "1:30:00"
                            int fullTime = (int) simpleExoPlayer.getDuration()/1000;
                            int hours = fullTime / 3600;
                            int remainder = fullTime - hours * 3600;
                            int mins = remainder / 60;
                            remainder = remainder - mins * 60;
                            int secs = remainder;

                            seekBar.setMax(fullTime);
                            updateProgressBar();


                            runOnUiThread(() -> {
                                String end;
                                if (hours > 0) {
                                    end = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, mins, secs);
                                } else {
                                    end = String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
                                }

                                endtime.setText(end);
                            });


                        } else if (playbackState == Player.STATE_IDLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        Player.Listener.super.onPlaybackStateChanged(playbackState);
                    }
                };
                simpleExoPlayer.addListener(stateListener);

        });

    }

    @Override
    public void onBackPressed() {
        // the player is freed before leaving so it does not keep decoding or holding the stream
        simpleExoPlayer.pause();
        simpleExoPlayer.release();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        simpleExoPlayer.pause();
        simpleExoPlayer.release();
        // stops the one-second tick, which would otherwise keep reposting against the released
        // player
        timeHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // only pauses; nothing in onResume restarts playback
        simpleExoPlayer.pause();
        super.onPause();
    }


    /**
     * re-checks the subscription on each return, e.g. coming back from the subscription screen; a
     * missing value or "nope" means "no", and any other value is parsed as a dd-MM-yyyy end date
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sh = getSharedPreferences("RenneLix", MODE_PRIVATE);
        String subscription = sh.getString("subscription", "No name defined");
        if(subscription.equals("No name defined") || subscription.equals("nope")){
            activeSubscription = "no";
        }
        else{
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date endDate = null;
            try {
                endDate = sdf.parse(subscription);
                long diffmilli = (Objects.requireNonNull(endDate).getTime() - currentTime.getTime());
                // the day count is truncated toward zero, and the end date parses to midnight at
                // its start, so 20 hours past that gives 0 days and stays "yes", while 30 hours
                // past gives -1 and expires
                long diff = TimeUnit.DAYS.convert(diffmilli, TimeUnit.MILLISECONDS);
                if(diff < 0) {
                    activeSubscription = "no";
                    // storing "nope" lets later checks skip parsing; if parsing fails,
                    // activeSubscription keeps whatever value it had
                    SharedPreferences settings = getSharedPreferences("RenneLix", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("subscription");
                    editor.putString("subscription", "nope");
                    editor.apply();
                }
                else{
                    activeSubscription = "yes";
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * sets or clears only the given bits in the window's flags and applies the result, e.g.
     * on=false with FLAG_TRANSLUCENT_STATUS clears that one flag and leaves the rest
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }
}
