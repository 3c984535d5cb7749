/*
 * Drives the home screen under Robolectric against the local DynamoDB and the app's prefs. Each
 * test seeds a `users` row and the stored uid, then opens Home through open, which calls settle to
 * wait for the app's background threads and what they post. The tests then check prefs, DynamoDB
 * rows, files in the external files dir and the RecyclerView rows. The helpers share state only
 * through prefs: file builds its path from the "uid" that open stored, so it must run after that
 * uid is set. ids reads poster ids from either of the two adapter classes and sorts them, so the
 * checks don't depend on fill order.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivityTest extends Host {

    /** A signed-in person: their `users` row (with enddate if given) and stored uid, then Home as Start opens it. */
    static HomeActivity home(String uid, String enddate) {
        // The row holds only the hash key and, when given, enddate; a null enddate leaves the
        // attribute out, which is the "no end date" case of pastOrNoEndDateIsNoSubscription.
        Map<String, AttributeValue> user = new HashMap<>();
        user.put("details", new AttributeValue(uid));
        if (enddate != null) user.put("enddate", new AttributeValue(enddate));
        // Written before open so the row already exists when Home reads it on start.
        db().putItem("users", user);
        return open(uid).get();
    }

    /** Home as Start opens it for the stored uid, once it has what it fetches. */
    static ActivityController<HomeActivity> open(String uid) {
        // apply() updates the in-memory prefs at once, so Home sees this uid even though the disk
        // write is asynchronous.
        prefs().edit().putString("uid", uid).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("uid", uid);
        // setup() takes the activity through create, start, resume and visible; settle then waits
        // for the app's worker threads, so fetched rows are bound before get() hands the activity
        // back.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        settle();
        return home;
    }

    static File file(String name) {
        // The stored uid prefixes the name, e.g. uid "w8-home-5" and "Recents2.json" give
        // "w8-home-5Recents2.json".
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), prefs().getString("uid", "") + name);
    }

    static String read(File f) throws Exception {
        // Trimmed so a trailing newline in the written file doesn't break an exact check such as
        // "{}".
        return new String(Files.readAllBytes(f.toPath())).trim();
    }

    /** The id each poster of a row opens. */
    static List<String> ids(Activity activity, int row) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(row)).getAdapter();
        // Only these two adapter types are expected; both expose their items as data.
        List<MovieAdapter> items = adapter instanceof HomeClickAdapter ? ((HomeClickAdapter) adapter).data : ((HomeClickAdapter2) adapter).data;
        List<String> ids = new ArrayList<>();
        for (MovieAdapter item : items) ids.add(item.id);
        // Natural string order, e.g. "10" sorts before "2"; the expected lists below are written
        // already sorted.
        ids.sort(null);
        return ids;
    }

    @Test
    public void homeSyncsTheUserAndShowsTheRows() throws Exception {
        // The nanoTime suffix gives each run a fresh uid, so rows and files left in the shared
        // database and storage by earlier runs don't leak in.
        String uid = "w8-home-" + System.nanoTime();
        // Set before Home opens so the phone-number row checked below is written under uid +
        // "-no".
        prefs().edit().putString("usernumber", uid + "-no").apply();
        HomeActivity home = home(uid, "01-01-2099");

        // A future enddate is copied into the "subscription" pref unchanged.
        assertEquals("01-01-2099", prefs().getString("subscription", null));
        Map<String, AttributeValue> user = row("users", "details", uid);
        // Home writes the app and OS version strings back into the user's row while syncing.
        assertEquals("Android - 1", user.get("app_version").getS());
        assertEquals("Android - " + Build.VERSION.RELEASE, user.get("os_version").getS());
        assertEquals(uid, row("PhoneNumbers", "details", uid + "-no").get("uid").getS());

        // Sorted ids, so each check is about which titles a row holds, not their on-screen order.
        assertEquals(List.of("1", "3", "8"), ids(home, R.id.r1));
        assertEquals(List.of("1", "2", "3"), ids(home, R.id.r2));
        assertEquals(List.of("3", "4", "7"), ids(home, R.id.r3));
        assertEquals(List.of("1", "6", "8"), ids(home, R.id.r4));
        assertEquals(List.of("2", "4", "6"), ids(home, R.id.r5));
        assertEquals(List.of("2", "3", "8"), ids(home, R.id.r6));
        assertEquals(List.of("3", "5"), ids(home, R.id.r7));
        assertEquals(List.of("1", "7"), ids(home, R.id.r8));

        // a first visit: empty recents and favourites, no recents row
        assertEquals("{}", read(file("Recents2.json")));
        assertEquals("{}", read(file("Favourites2.json")));
        // With no recents both views stay GONE; recentsRowShowsTheRecentTitles covers the visible
        // case.
        assertEquals(View.GONE, home.findViewById(R.id.rrr).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cc).getVisibility());

        // Only the most recent permission request is checked.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // besides the permission request, nothing is started: Play answers "no update"
        shadowOf(home).getNextStartedActivity();
        // The call just above consumes one started intent; null here means no second one was
        // started.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Empty means every host the app reached during this start was reached off the main
        // thread.
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void pastOrNoEndDateIsNoSubscription() {
        // (a future one is kept: see above)
        for (String enddate : new String[] {"01-01-2020", null}) {
            // Cleared on each pass so the assertion sees what this start wrote, not the previous
            // iteration's value.
            prefs().edit().remove("subscription").apply();
            home("w8-sub-" + System.nanoTime(), enddate);
            // The enddate is the assertion message, so a failure names the case that broke ("null"
            // for the missing one).
            assertEquals(enddate, "nope", prefs().getString("subscription", null));
        }
        // a stored end date that has passed is dropped
        prefs().edit().putString("subscription", "01-01-2020").apply();
        // The new row has no enddate, so only the stale pref could keep a date; it must still turn
        // into "nope".
        home("w8-sub-" + System.nanoTime(), null);
        assertEquals("nope", prefs().getString("subscription", null));
        // no `users` row at all
        prefs().edit().remove("subscription").apply();
        // open without home writes no row, so Home finds nothing under this uid.
        open("w8-sub-" + System.nanoTime());
        assertEquals("nope", prefs().getString("subscription", null));
    }

    @Test
    public void bannerTimerEndsWithHome() {
        // java.util.Timer names its threads "Timer-" plus a number, so the difference counts the
        // timer Home starts.
        long before = timers();
        ActivityController<HomeActivity> home = open("w8-timer-" + System.nanoTime());
        assertEquals(before + 1, timers());
        // idleUntil polls because the timer thread ends on its own schedule after cancel; the test
        // fails after 20 s if it lingers.
        home.pause().stop().destroy();
        idleUntil(() -> timers() == before);
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void recentsRowShowsTheRecentTitles() throws Exception {
        String uid = "w8-recents-" + System.nanoTime();
        // Stored first because file builds the path from this uid, and the recents file must exist
        // before Home reads it on start.
        prefs().edit().putString("uid", uid).apply();
        // Two entries keyed by id: "2" and "5".
        Files.write(file("Recents2.json").toPath(),
                "{\"2\":{\"name\":\"Paper Kites\",\"image\":\"i\",\"id\":\"2\"},\"5\":{\"name\":\"E\",\"image\":\"i\",\"id\":\"5\"}}".getBytes());
        HomeActivity home = home(uid, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rrr).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cc).getVisibility());
        assertEquals(List.of("2", "5"), ids(home, R.id.rrr));
    }

    @Test
    public void postersAndIconsOpenTheirScreens() {
        HomeActivity home = home("w8-nav-" + System.nanoTime(), null);
        RecyclerView.ViewHolder poster = ((RecyclerView) home.findViewById(R.id.r3)).findViewHolderForAdapterPosition(0);
        poster.itemView.performClick();
        // A poster click starts Description carrying that item's id as the "id" extra.
        Intent description = shadowOf(home).getNextStartedActivity();
        assertEquals(Description.class.getName(), description.getComponent().getClassName());
        // r3 is backed by HomeClickAdapter2, so this cast holds.
        assertEquals(((HomeClickAdapter2) ((RecyclerView) home.findViewById(R.id.r3)).getAdapter()).data.get(0).id,
                description.getStringExtra("id"));

        // Search and favourites both open CategoriesActivity and differ by the "type" extra; for
        // favourites only that extra is checked.
        home.findViewById(R.id.search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Search Aaha Flix", search.getStringExtra("type"));
        home.findViewById(R.id.fav).performClick();
        assertEquals("My Favourites", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        home.findViewById(R.id.person).performClick();
        assertEquals(Profile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
