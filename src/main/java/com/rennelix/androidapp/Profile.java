/*
 * Shows the signed-in user's name, email, sign-in method and subscription status, and the up to
 * four devices stored on their row of the "users" table. It also wires buttons that open outside
 * pages, a mail composer, other screens or a logout prompt. Everything starts from the "RenneLix"
 * preferences: uid keys the table reads and the logout update, deviceid picks which device
 * attribute logout removes, and "subscription" holds either "nope" or an end date in dd-MM-yyyy
 * form. onCreate and onResume turn that date into days left and store "nope" once the count drops
 * past their threshold. The refresh button re-reads the end date from the table and writes it
 * back, with table work on background threads and results applied through runOnUiThread.
 */
package com.rennelix.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Profile extends AppCompatActivity {

    /**
     * Kept as a field, unlike the other views, because onResume rewrites it too; onCreate assigns
     * it first, since the activity lifecycle runs onCreate before onResume.
     */
    private TextView noactive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Clearing the translucent-status flag while asking for a stable fullscreen layout lets
        // content draw under the status bar, which the next line makes transparent rather than
        // tinted.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        TextView name =findViewById(R.id.name);
        TextView email =findViewById(R.id.email);

        TextView phone = findViewById(R.id.phone);

        noactive =findViewById(R.id.noactive);

        ImageButton fb = findViewById(R.id.fb);

        ImageButton insta = findViewById(R.id.insta);

        ImageButton yt = findViewById(R.id.yt);

        ImageButton lin = findViewById(R.id.link);

        ImageButton twit  = findViewById(R.id.twit);

        // Every key falls back to "No name defined", so a missing name or email shows that text on
        // screen, and a missing "subscription" is treated exactly like "nope".
        SharedPreferences pref = getSharedPreferences("RenneLix",MODE_PRIVATE);
        String uid = pref.getString("uid", "No name defined");//"No name defined" is the default value.
        String deviceid = pref.getString("deviceid", "No name defined");
        String username = pref.getString("username","No name defined");
        String useremail = pref.getString("useremail", "No name defined");
        String loggedVia = pref.getString("via","No name defined");
        String sub = pref.getString("subscription","No name defined");

        if(sub.equals("nope") || sub.equals("No name defined")){
            noactive.setText("You Do Not Have Any Active Subscription Plan");
        }else{
            // The stored end date is parsed as midnight at the start of that day in the default
            // time zone.
            SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy");
            Date c = Calendar.getInstance().getTime();
            Date endDate = null;

            try {
                endDate = Objects.requireNonNull(dates.parse(sub));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, endDate is still null and requireNonNull throws a
            // NullPointerException here, so a malformed stored date ends onCreate at this point.
            long difference = Objects.requireNonNull(endDate).getTime() - c.getTime();
            // DAYS.convert truncates toward zero. An end date of the 10th seen at noon on the 8th
            // is 1.5 days away and shows as 1. Seen at noon on the 9th it is 0.5 days away,
            // becomes 0 and counts as expired below.
            long daysBetween = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

            // Zero or less is treated as over, and "nope" is stored so later visits skip the date
            // parsing until refresh finds a new end date.
            if(daysBetween <=0)
            {
                noactive.setText("You Do Not Have Any Active Subscription Plan");
                SharedPreferences pref2 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref2.edit();
                editor1.remove("subscription");
                editor1.putString("subscription","nope");
                editor1.apply();
            }else{
                noactive.setText(daysBetween+" days left");
            }
        }

        name.setText(username);
        email.setText(useremail);
        // The view named phone shows the sign-in method from the "via" key, not a number.
        phone.setText("Created Using "+loggedVia);

        CardView mail = findViewById(R.id.mail);

        TextView t1 = findViewById(R.id.t1);
        TextView t2 = findViewById(R.id.t2);
        TextView t3 = findViewById(R.id.t3);
        TextView t4 = findViewById(R.id.t4);

        ImageView i1 = findViewById(R.id.i1);
        ImageView i2 = findViewById(R.id.i2);
        ImageView i3 = findViewById(R.id.i3);
        ImageView i4 = findViewById(R.id.i4);

        CardView log = findViewById(R.id.log);
        CardView rate = findViewById(R.id.rate);
        CardView terms = findViewById(R.id.terms);
        CardView pri = findViewById(R.id.privacy);

        ImageView refresh = findViewById(R.id.refresh);

        // Loaded once and shared by every refresh click; the rotation keeps going until a result
        // path calls clearAnimation.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate);

        // the database calls run off the main thread, which they would freeze; what they bring is shown on it
        new Thread(() -> {
        // getItem looks the row up by uid alone, the same value the logout request sends as the
        // "details" key.
        Table users = Table.loadTable(HomeActivity.dbClient,"users");
        Document current_user = users.getItem(new Primitive(uid));

        runOnUiThread(() -> {
        // no `users` row: no devices to show
        if (current_user == null) {
            return;
        }
        // Each deviceN attribute is a "label,type" string. The label goes to the matching tN view,
        // and a type of exactly "phone" picks the phone icon while anything else picks the laptop
        // icon; for "Living room,phone", t1 reads "Living room". A value with no comma splits into
        // one element, so items.get(1) throws. Slots without an attribute keep their layout text.
        if(current_user.get("device1")!=null){
            List<String> items = Arrays.asList(Objects.requireNonNull(current_user.get("device1")).asString().split(","));
            t1.setText(items.get(0));
            if(items.get(1).equals("phone")){
                Glide.with(getApplicationContext()).load(R.drawable.phone).into(i1);
            }else{
                Glide.with(getApplicationContext()).load(R.drawable.laptop).into(i1);
            }
        }

        // Same parsing as device1, for the second slot.
        if(current_user.get("device2")!=null){
            List<String> items = Arrays.asList(Objects.requireNonNull(current_user.get("device2")).asString().split(","));
            t2.setText(items.get(0));
            if(items.get(1).equals("phone")){
                Glide.with(getApplicationContext()).load(R.drawable.phone).into(i2);
            }else{
                Glide.with(getApplicationContext()).load(R.drawable.laptop).into(i2);
            }
        }

        // Same parsing as device1, for the third slot.
        if(current_user.get("device3")!=null){
            List<String> items = Arrays.asList(Objects.requireNonNull(current_user.get("device3")).asString().split(","));
            t3.setText(items.get(0));
            if(items.get(1).equals("phone")){
                Glide.with(getApplicationContext()).load(R.drawable.phone).into(i3);
            }else{
                Glide.with(getApplicationContext()).load(R.drawable.laptop).into(i3);
            }
        }

        // Same parsing as device1, for the fourth slot.
        if(current_user.get("device4")!=null){
            List<String> items = Arrays.asList(Objects.requireNonNull(current_user.get("device4")).asString().split(","));
            t4.setText(items.get(0));
            if(items.get(1).equals("phone")){
                Glide.with(getApplicationContext()).load(R.drawable.phone).into(i4);
            }else{
                Glide.with(getApplicationContext()).load(R.drawable.laptop).into(i4);
            }
        }
        });
        }).start();

        // The table is read only when preferences say there is no active plan. Otherwise the click
        // just shows a toast, so a plan that ended remotely is not noticed here while a local end
        // date is stored.
        refresh.setOnClickListener(view -> {
            refresh.startAnimation(animation);
            SharedPreferences pref1 = getSharedPreferences("RenneLix",MODE_PRIVATE);
            String subs = pref1.getString("subscription","No name defined");
            // The single | evaluates both equals calls, giving the same result as ||.
            if(subs.equals("nope")|subs.equals("No name defined")){
                new Thread(() -> {
                Document user = Table.loadTable(HomeActivity.dbClient,"users").getItem(new Primitive(uid));
                runOnUiThread(() -> {
                // A missing row or a missing "enddate" attribute is handled like an expired plan
                // in the else branch.
                if(user != null && user.get("enddate")!=null){
                    String enddate = Objects.requireNonNull(user.get("enddate")).asString();
                    Date d1 = Calendar.getInstance().getTime();
                    // Locale.ENGLISH keeps dd-MM-yyyy parsing independent of the device's locale.
                    SimpleDateFormat dates1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date endDate = null;
                    try {
                        endDate = Objects.requireNonNull(dates1.parse(enddate));
                        long difference1 = endDate.getTime() - d1.getTime();
                        long daysBetween1 = TimeUnit.DAYS.convert(difference1, TimeUnit.MILLISECONDS);

                        // Same truncated day count and zero-or-less rule as onCreate.
                        if(daysBetween1 <=0)
                        {
                            Toast.makeText(getApplicationContext(),"No Active Subscription Found",Toast.LENGTH_SHORT).show();
                            noactive.setText("You Do Not Have Any Active Subscription Plan");
                            refresh.clearAnimation();
                            SharedPreferences pref2 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = pref2.edit();
                            editor1.remove("subscription");
                            editor1.putString("subscription","nope");
                            editor1.apply();
                        }else{
                            // The fetched end date is stored so onCreate and onResume can count
                            // days locally on later visits.
                            SharedPreferences pref2 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = pref2.edit();
                            editor1.remove("subscription");
                            editor1.putString("subscription",enddate);
                            editor1.apply();
                            noactive.setText(daysBetween1+" days left");
                            refresh.clearAnimation();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"No Active Subscription Found",Toast.LENGTH_SHORT).show();
                    noactive.setText("You Do Not Have Any Active Subscription Plan");
                    refresh.clearAnimation();
                    SharedPreferences pref2 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = pref2.edit();
                    editor1.remove("subscription");
                    editor1.putString("subscription","nope");
                    editor1.apply();
                }
                });
                }).start();
            }else{
                Toast.makeText(getApplicationContext(),"You Have An Active Subscription Plan",Toast.LENGTH_SHORT).show();
                refresh.clearAnimation();
            }
        });

        // Each social button opens its page with a plain ACTION_VIEW intent, handled by whatever
        // browser or app takes that link.
        fb.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.facebook.com/profile.php?id=100000000000000");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        insta.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.instagram.com/examplestream/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        lin.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.linkedin.com/in/example-media/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        twit.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://x.com/examplestream");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        yt.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });



        // Terms and privacy open web pages the same way, while the card held in rate opens the
        // AboutUs screen.
        terms.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://examplestream.example/terms");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        pri.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://examplestream.example/privacy-policy");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });

        rate.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(),AboutUs.class);
            startActivity(intent);
        });

        // ACTION_SENDTO with a mailto URI limits choices to mail apps. createChooser shows the
        // picker on every tap, and ActivityNotFoundException is caught for when no app can take
        // the intent.
        mail.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:contact@examplestream.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android App Support");

            try {
                startActivity(Intent.createChooser(intent, "Send Mail Via"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no email app installed.", Toast.LENGTH_SHORT).show();
            }
        });


        // Logout asks for confirmation first; "No" only dismisses the dialog.
        log.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setMessage("Logout?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    // Deletes the "device"+deviceid attribute from the user's row, so deviceid "3"
                    // removes device3, the slot shown in t3. The request is built before
                    // preferences are cleared, so the thread keeps the uid and deviceid captured
                    // here.
                    UpdateItemRequest logoutRequest = new UpdateItemRequest()
                            .withTableName("users")
                            .addKeyEntry("details",new AttributeValue(uid))
                            .addAttributeUpdatesEntry("device"+deviceid, new AttributeValueUpdate()
                                    .withAction(AttributeAction.DELETE));

                    // The update runs in the background and is not awaited; its result is only
                    // printed.
                    new Thread(() -> {
                    UpdateItemResult result = HomeActivity.dbClient.updateItem(logoutRequest);
                    System.out.println(result);
                    }).start();

                    // Clearing every preference drops uid, subscription and the rest, so the next
                    // screen starts without any stored user.
                    SharedPreferences pref1 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref1.edit();
                    editor.clear();
                    editor.apply();

                    FirebaseAuth.getInstance().signOut();
                    Intent splash = new Intent(getApplicationContext(),SplashScreen.class);
                    // NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back
                    // from the splash screen cannot return to this profile.
                    splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(splash);
                    finish();
                })
                .setNegativeButton("No", null)
                .show());

        TextView viewplan = findViewById(R.id.viewsubs);
        viewplan.setOnClickListener(view -> {
            Intent viewplans = new Intent(getApplicationContext(),MySubscriptions.class);
            startActivity(viewplans);
        });

    }

    /**
     * Repeats the subscription check from onCreate, so coming back to this screen shows a fresh
     * count. Here only a negative day count stores "nope", so a count of 0 shows "0 days left".
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("RenneLix",MODE_PRIVATE);
        String sub = pref.getString("subscription","No name defined");
        if(sub.equals("nope") || sub.equals("No name defined")){
            noactive.setText("You Do Not Have Any Active Subscription Plan");
        }else{
            SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy");
            Date c = Calendar.getInstance().getTime();
            Date endDate = null;

            try {
                endDate = Objects.requireNonNull(dates.parse(sub));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long difference = Objects.requireNonNull(endDate).getTime() - c.getTime();
            long daysBetween = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

            if(daysBetween <0)
            {
                noactive.setText("You Do Not Have Any Active Subscription Plan");
                SharedPreferences pref2 = getSharedPreferences("RenneLix",MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref2.edit();
                editor1.remove("subscription");
                editor1.putString("subscription","nope");
                editor1.apply();
            }else{
                noactive.setText(daysBetween+" days left");
            }
        }
    }

    /**
     * Sets the given bits in the window's layout flags when on is true and clears them otherwise,
     * then reapplies the attributes. For example, flags 0b0110 with bits 0b0100 and on false
     * becomes 0b0010.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on)
    {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
